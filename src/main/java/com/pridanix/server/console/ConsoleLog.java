/*
 * Log that writes every message to standard output with a level prefix and then redraws the "> "
 * prompt. Each print sets showInputLine. A background thread started in the constructor checks
 * that flag every 500 ms while Ge.running holds, so a burst of output is followed by a single
 * blank line and prompt.
 */
package com.pridanix.server.console;

import fabrica.ge.Ge;
import fabrica.ge.utils.Log;

public class ConsoleLog implements Log {
	boolean showInputLine;
	private long threadId = Thread.currentThread().getId();

	public ConsoleLog() {
		// Reprints the input prompt after output has been written
		new Thread() {
			@Override
			public void run() {
				while (Ge.running) {
					if (showInputLine) {
						showInputLine = false;
						System.out.println();
						System.out.print("> ");
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}
				}

			}
		}.start();
	}

	private void println(String text) {
		System.out.println(text);
		showInputLine = true;

		// Compares against the id of the thread that constructed this log.
		if (Thread.currentThread().getId() != threadId) {

		}
	}

	@Override
	public void e(String text) {
		println("[E]:" + text);
	}

	@Override
	public void e(String text, Throwable throwable) {
		println("[E]:" + text + " (" + throwable.getClass() + " " + throwable.getMessage() + ")");
	}

	@Override
	public void i(String info) {
		println("[I]: " + info);
	}

	@Override
	public void s(String message) {
		println(message);
	}

	@Override
	public void v(String verbose) {
		println("[V]: " + verbose);
	}

}
