/*
 * Runs the interactive server console. It installs ConsoleLog as the global log, then reads lines
 * from standard input and passes each one to the global commander until Ge.running turns false or
 * input ends.
 */
package com.pridanix.server.console;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Console {

	public static void init() {
		Ge.log = new ConsoleLog();
		Ge.log.s("Castaway console");
		Ge.log.s("Type 'help' for the command list");

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		while (Ge.running) {

			try {
				String input = reader.readLine();
				// End of input closes the console.
				if (input == null) break;
				Ge.commander.execute(input);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (CommandException e) {
				Ge.log.s(e.getMessage());
				if (e.getCause() != null)
					e.getCause().printStackTrace();
			}
		}

		System.out.println();
		System.out.println("Castaway exited");
	}
}
