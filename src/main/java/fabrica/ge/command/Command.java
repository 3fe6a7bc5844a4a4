/*
 * Base for console commands; the getters read params by index, so a missing argument or a
 * malformed number throws, and Commander turns that into a message.
 */
package fabrica.ge.command;

public abstract class Command {
	protected abstract void execute(String[] params) throws CommandException;

	protected float getFloat(String params[], int i){
		return Float.parseFloat(params[i]);
	}

	protected int getInt(String params[], int i){
		return Integer.parseInt(params[i]);
	}

	protected String getString(String params[], int i){
		return params[i];
	}
}
