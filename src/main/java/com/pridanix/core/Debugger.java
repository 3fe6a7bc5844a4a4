/*
 * Holds one mutable static render debug level that starts at 0.
 */
package com.pridanix.core;

/**
 * Debugging settings.
 */
public class Debugger {
    public static int DEBUG_RENDER_LEVEL = 0;
}
