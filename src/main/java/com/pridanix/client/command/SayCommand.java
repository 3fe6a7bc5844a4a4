/*
 * Sends a chat message from the local player whose text is every argument after the command word,
 * joined by single spaces.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.client.C;

public class SayCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] request) throws CommandException {
		if (C.messenger == null)
			throw new CommandException("Start the game before calling: " + request[0]);

		final StringBuilder sb = new StringBuilder();
		// Index 0 is the command word, so joining starts at 1; e.g. {say, hi, all} gives "hi all",
		// and a bare "say" sends empty text.
		for (int i = 1; i < request.length; i++) {
			// A space goes only between words, so the text has no leading or trailing space.
			if (i > 1)
				sb.append(" ");
			sb.append(request[i]);
		}
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.id = C.playerId;
		chatMessage.text = sb.toString();
		C.messenger.send(4, chatMessage);
	}

	@Override
	public String getParamsHelp() {
		return "Your message";
	}

	@Override
	public String getUsageHelp() {
		return "Sends a message to everyone in the chat";
	}

}
