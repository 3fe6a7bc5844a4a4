/*
 * Collects level-tagged log messages into a short in-memory buffer, echoes each one to standard
 * output, and sets a changed flag. A display polls and clears that flag to know when to redraw the
 * buffer.
 */
package com.pridanix.client.console;

import fabrica.ge.utils.Log;

import java.util.ArrayList;

public class Console implements Log {

	public boolean changed;

	public final ArrayList<String> log = new ArrayList<String>();
	
	public Console() {
	}

	@Override
	public void e(String str) {
		print("[E] " + str);
	}

	@Override
	public void e(String str, Throwable t) {
		print("[E] " + str + " " + t.getClass().getSimpleName() + ": " + t.getMessage());
	}

	@Override
	public void i(String str) {
		print("[I] " + str);
	}

	/** The server and network threads log here too, so the buffer is changed under this lock. */
	public synchronized void print(String str) {
		// Trimming happens before the add, so the buffer holds at most 21 entries: with 21 present
		// it drops to 20, then the new line makes 21 again.
		while (log.size() > 20) {
			log.remove(0);
		}
		log.add(str);
		changed = true;
		System.out.println(str);
	}

	@Override
	public void s(String str) {
		print(str);
	}

	@Override
	public void v(String str) {
		print("[V] " + str);
	}
}
