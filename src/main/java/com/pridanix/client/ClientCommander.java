/*
 * Routes console input. A line that begins with "/" is wrapped in a ChatMessage with the player's
 * id and sent through C.messenger; any other line, including null, goes to the Commander base
 * class. The constructor registers the client commands, and view, pick, switch and rotate all
 * share ActCommand with different action codes.
 */
package com.pridanix.client;

import com.pridanix.client.command.ActCommand;
import com.pridanix.client.command.CraftCommand;
import com.pridanix.client.command.EquipCommand;
import com.pridanix.client.command.ExitCommand;
import com.pridanix.client.command.HelpCommand;
import com.pridanix.client.command.JoinCommand;
import com.pridanix.client.command.LeaveCommand;
import com.pridanix.client.command.MoveCommand;
import com.pridanix.client.command.NickCommand;
import com.pridanix.client.command.QueryCommand;
import com.pridanix.client.command.QuitCommand;
import com.pridanix.client.command.SayCommand;
import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.command.CommandException;
import fabrica.ge.command.Commander;

/**
 * Lines starting with "/" go to the server as a sudo message; everything else goes through the
 * registered commands.
 */
public class ClientCommander extends Commander {

   @Override
   public void execute(String input) throws CommandException {
      if (input != null && input.startsWith("/")) {
         // The server's sudo dispatcher removes the slash and runs the rest as a server command.
         ChatMessage message = new ChatMessage();
         // This path needs a running session, because C.messenger is null before startSession and
         // after onSessionStopped.
         message.id = C.playerId;
         message.text = input;
         C.messenger.send(100, message);
      } else {
         // A null input fails the slash check and reaches the base class unchanged.
         super.execute(input);
      }

   }

   public ClientCommander() {
      // These names are the words the console matches; two entries share a name only if one
      // replaces the other.
      this.addCommand("help", new HelpCommand());
      this.addCommand("exit", new ExitCommand());
      this.addCommand("quit", new QuitCommand());
      this.addCommand("join", new JoinCommand());
      this.addCommand("leave", new LeaveCommand());
      this.addCommand("say", new SayCommand());
      this.addCommand("nick", new NickCommand());
      this.addCommand("move", new MoveCommand());
      this.addCommand("query", new QueryCommand());
      // Each action command takes a distinct single-bit code: 2, 4, 8 and 16.
      this.addCommand("view", new ActCommand((byte)8));
      this.addCommand("pick", new ActCommand((byte)2));
      this.addCommand("switch", new ActCommand((byte)4));
      this.addCommand("rotate", new ActCommand((byte)16));
      this.addCommand("equip", new EquipCommand());
      this.addCommand("craft", new CraftCommand());
   }
}
