/*
 * Maps command names to Command handlers and runs them from a typed query. dispatch strips a
 * slash, splits on spaces, looks up args[0] and passes the whole array to execute. Every failure
 * leaves as a CommandException, thrown without a checks clause through SneakyThrows. listCommands
 * logs all names in sorted order with help text when the handler implements CommandHelp.
 */
package app.command;

import app.common.AppLog;

import fabrica.ge.command.CommandException;

import lombok.SneakyThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommandRegistry {
    private Map<String, Command> commands = new HashMap<String, Command>();

    /**
     * A second registration under the same name replaces the earlier handler.
     */
    public <T extends Command> void register(String name, T command) {
        commands.put(name, command);
    }

    @SneakyThrows
    public void dispatch(final String query) {
        if (query == null || query.trim().length() == 0) return;

        // Removes the first slash wherever it occurs, so "/help" becomes "help".
        final String cleaned = query.replaceFirst("/", "");
        // Splitting on a single space keeps empty entries between doubled spaces, so "give  5"
        // yields ["give", "", "5"] and shifts parameter indexes.
        final String args[] = cleaned.split(" ");
        final String command = args[0];

        Command handler = null;
        try {
            handler = commands.get(command);

            if (handler != null) {
                handler.execute(args);
            } else {
                throw new CommandException("Command not found: " + cleaned);
            }
        } catch (CommandException e) {
            throw e;
        } catch (ArrayIndexOutOfBoundsException e) {
            // a command read past the arguments it was given
            if (handler instanceof CommandHelp) {
                final CommandHelp help = (CommandHelp) handler;
                throw new CommandException("Invalid parameters. Try this: " + command + " " + help.getUsage() + " - " + help.getDescription());
            } else {
                throw new CommandException("Invalid parameters: " + cleaned);
            }
        } catch (Throwable t) {
            throw new CommandException("Invalid command: " + cleaned + " (" + t.getClass().getSimpleName() + ")", t);
        }
    }

    public void listCommands() {
        AppLog.log.info("Command list:");
        // The keys are copied into a list and sorted because HashMap iteration order is
        // unspecified.
        final List<String> sorted = new LinkedList<String>(commands.keySet());
        Collections.sort(sorted);

        for (String commandName : sorted) {
            Command command = commands.get(commandName);

            if (command instanceof CommandHelp) {
                final CommandHelp cmdHelp = (CommandHelp) command;
                AppLog.log.info(commandName + " " + cmdHelp.getUsage() + " - " + cmdHelp.getDescription());
            } else {
                AppLog.log.info(commandName + " No description");
            }
        }
    }
}
