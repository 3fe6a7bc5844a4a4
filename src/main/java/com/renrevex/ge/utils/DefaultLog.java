/*
 * Console Log implementation: e writes to stderr and i and v write to stdout, each prefixed with
 * Ge.TAG; s prints a status line without the tag.
 */
package com.renrevex.ge.utils;

import com.renrevex.ge.Ge;

public class DefaultLog implements Log {
	
	public void e(String message) {
		System.err.println(Ge.TAG + " - " + message);
	}

	public void e(String message, Throwable e) {
		System.err.println(Ge.TAG + " - " + message + ": " + e.getMessage());
	}

	public void i(String message) {
		System.out.println(Ge.TAG + " - " + message);
	}

	public void s(String message) {
		System.out.println("Status: " + message);
	}
	
	public void v(String message) {
		System.out.println(Ge.TAG + " - " + message);
	}

}
