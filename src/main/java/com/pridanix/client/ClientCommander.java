package game;

import app.command.CommandRegistry;

import commands.ActionCommand;
import commands.CraftCommand;
import commands.EquipCommand;
import commands.ExitCommand;
import commands.HelpCommand;
import commands.MoveCommand;
import commands.QuitCommand;
import commands.SayCommand;

import packets.TextMessage;

/**
 * Lines starting with "/" go to the fallback handler; everything else goes through the registered
 * commands.
 */
public class ChatCommandHandler extends CommandRegistry {
   final CommandRegistry fallbackHandler;

   public ChatCommandHandler() {
      // The default fallback sends the text as a type-2 TextMessage with id 100, so messageSender
      // must be set first.
      this(new CommandRegistry() {
         @Override
         public void dispatch(String text) {
            TextMessage message = new TextMessage();
            message.senderId = GameManager.sessionId;
            message.text = text;
            message.type = 2;
            GameManager.messageSender.send(100, message);
         }
      });
   }

   @Override
   public void dispatch(String input) {
      if (input.startsWith("/")) {
         // Removes only the first slash, e.g. "/hi" becomes "hi".
         String command = input.replaceFirst("/", "");
         this.fallbackHandler.dispatch(command);
      } else {
         super.dispatch(input);
      }

   }

   public ChatCommandHandler(CommandRegistry fallbackHandler) {
      this.fallbackHandler = fallbackHandler;
      this.register("help", new HelpCommand());
      this.register("exit", new ExitCommand());
      this.register("quit", new QuitCommand());
      this.register("say", new SayCommand());
      this.register("move", new MoveCommand());
      // Each action command takes a distinct single-bit code: 2, 4, 8 and 16.
      this.register("view", new ActionCommand((short)8));
      this.register("pick", new ActionCommand((short)2));
      this.register("switch", new ActionCommand((short)4));
      this.register("rotate", new ActionCommand((short)16));
      this.register("equip", new EquipCommand());
      this.register("craft", new CraftCommand());
   }
}
