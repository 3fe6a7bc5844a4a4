/*
 * Optional interface that supplies usage and description text for command listings and parameter
 * errors.
 */
package app.command;

public interface CommandHelp {
    String getUsage();
    String getDescription();
}
