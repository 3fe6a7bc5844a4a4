/*
 * A checked exception that carries a message and, in the two-argument form, the cause of the
 * failure.
 */
package fabrica.ge.command;

/**
 * Thrown when a command is unknown or its parameters are invalid.
 */
public class CommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandException(String message) {
		super(message);
	}

	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
