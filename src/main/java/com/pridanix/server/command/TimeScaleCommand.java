/*
 * Sets the world's time scale from the first argument, or back to 1 when none is given, so "ts 4"
 * sets 4 and a plain "ts" returns to normal speed.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class TimeScaleCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) {
		int amount = args.length > 1 ? getInt(args, 1) : 1;
		S.world.timeScale = amount;
		Ge.log.s("Time scale: " + amount);
	}

	@Override
	public String getParamsHelp() {
		return "[times] (1 is normal)";
	}

	@Override
	public String getUsageHelp() {
		return "Evolves the world [times] faster/slower";
	}
}
