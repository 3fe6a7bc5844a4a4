/*
 * Declares two help-text accessors, one for usage and one for parameters.
 */
package com.renrevex.ge.command;

public interface CommandHelper {
    String getUsageHelp();

    String getParamsHelp();
}
