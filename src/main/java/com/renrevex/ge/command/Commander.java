/*
 * Maps command names to Command objects and runs them from one line of text. execute looks up the
 * first token and wraps every failure in a CommandException. listCommands prints the names in
 * sorted order, with help text from CommandHelper commands.
 */
package com.renrevex.ge.command;

import com.renrevex.ge.Ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** A group of {@link Command}, that this can execute. */
public class Commander {
	private Map<String, Command> commandList = new HashMap();

	/** Adds a {@link Command} with a unique name. */
	public <T extends Command> void addCommand (String name, T cmd) {
		// A second command under the same name replaces the first.
		commandList.put(name, cmd);
	}

	/** Executes a {@link Command} by name. */
	public void execute (String input) throws CommandException {
		if (input == null || input.trim().length() == 0) return;

		Command cmd = null;
		// Splitting on single spaces keeps the name at args[0], so "spawn 3" gives {"spawn","3"}
		// and the command reads its first parameter at index 1; doubled spaces give empty tokens.
		String[] split = input.split(" ");
		String cmdName = split[0];
		try {
			cmd = commandList.get(cmdName);
			if (cmd == null) {
				throw new CommandException("Command not found: " + input);
			}

			cmd.execute(split);
		} catch (CommandException e) {
			throw e;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Reading past the end of args means too few parameters were given, so CommandHelper
			// commands add their usage text to the message.
			if (cmd != null && cmd instanceof CommandHelper) {
				CommandHelper helper = (CommandHelper)cmd;
				throw new CommandException("Invalid parameters. Try this: " + cmdName + " " + helper.getParamsHelp() + " - "
					+ helper.getUsageHelp());
			} else {
				throw new CommandException("Invalid parameters: " + input);
			}
		} catch (Throwable t) {
			throw new CommandException("Invalid command: " + input + " (" + t.getClass().getSimpleName() + ")", t);
		}
	}

	public void listCommands () {
		Ge.log.s("Command list:");
		List<String> cmds = new LinkedList(commandList.keySet());
		Collections.sort(cmds);
		for (String key : cmds) {
			Command c = commandList.get(key);
			if (c instanceof CommandHelper) {
				CommandHelper helper = (CommandHelper)c;
				Ge.log.s(key + " " + helper.getParamsHelp() + " - " + helper.getUsageHelp());
			} else {
				Ge.log.s(key + " No description");
			}
		}
	}
}
