/*
 * Holds one global, mutable int level that starts at zero.
 */
package com.pridanix;

public class Debugger {
	public static int DEBUG_RENDER_LEVEL = 0;
}
