/*
 * Collects log lines in a short in-memory list, each prefixed with a severity tag ([E], [V] or
 * [I], or none for print). Every line is also echoed to standard output and raises a flag that a
 * reader can poll.
 */
package app.console;

import java.util.ArrayList;

public class BufferedLogger implements logging.Logger {

	public final ArrayList<String> messages = new ArrayList<>();
	public boolean hasNewMessages;


	@Override
	public void error(String msg) {
		append("[E] " + msg);
	}

	@Override
	public void verbose(String msg) {
		append("[V] " + msg);
	}

	@Override
	public void exception(String msg, Throwable e) {
		msg = "[E] " + msg + " " + e.getClass().getSimpleName() + ": " + e.getMessage();
		append(msg);
	}

	@Override
	public void print(String msg) {
		append(msg);
	}

	@Override
	public void info(String msg) {
		append("[I] " + msg);
	}

	public void append(String msg) {
		// Old entries are dropped while more than 20 remain, before the new line is added, so the
		// list holds at most 21 lines, oldest first.
		while (messages.size() > 20) {
			messages.remove(0);
		}
		messages.add(msg);
		// Stays true until a reader clears it. Appends made after that set it again.
		hasNewMessages = true;
		System.out.println(msg);
	}
}
