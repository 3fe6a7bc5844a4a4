/*
 * Optional help text that Commander shows in command listings and in parameter errors.
 */
package fabrica.ge.command;

public interface CommandHelper {
    String getUsageHelp();
	String getParamsHelp();
}
