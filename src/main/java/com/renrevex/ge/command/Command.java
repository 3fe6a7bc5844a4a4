package com.renrevex.ge.command;

/** Class used in a {@link Commander} to execute a specific action. */
abstract public class Command {
	/**
	 * args is the whole split input, so args[0] is the command name and parameters start at 1.
	 */
	abstract protected void execute (String[] args) throws CommandException;

	protected String getString (String[] args, int i) {
		return args[i];
	}

	/**
	 * A missing index or an unparsable number propagates, and Commander turns it into a usage
	 * message.
	 */
	protected int getInt (String[] args, int i) {
		return Integer.parseInt(args[i]);
	}

	protected float getFloat (String[] args, int i) {
		return Float.parseFloat(args[i]);
	}
}
