/*
 * Base for console commands; subclasses implement execute with the whole split query, where
 * args[0] is the command name and parameters start at index 1.
 */
package app.command;

import fabrica.ge.command.CommandException;

public abstract class Command {
    protected abstract void execute(String[] args) throws CommandException;

    protected int parseIntArg(String[] args, int index) {
        return Integer.parseInt(args[index]);
    }

    protected String parseStringArg(String[] args, int index) {
        return args[index];
    }
}
