/*
 * Logs the id and name of every DNA in DnaMap, one per line.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class ListDnaCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) {
		// Only a running game counts here; without one, the command logs a hint and lists nothing.
		if (S.game == null) {
			Ge.log.s("Start game before calling this");
		} else {
			for (Dna dna : DnaMap.listAll()) {
				Ge.log.s(dna.id + " " + dna.name);
			}
		}
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "List all dnas";
	}
}
