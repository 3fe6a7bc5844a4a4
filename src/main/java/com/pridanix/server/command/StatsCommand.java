/*
 * Drives stats generation through ServerStats and can log a table of active entities per DNA.
 * execute sets S.statsInterval and generates once; the game loop then calls S.stats.generate()
 * each time that many seconds have passed, and 0 stops the repeats. dnas() lists each DNA's share
 * of entities in two columns, largest share first.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.stats.ServerStats;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsCommand extends Command {
	class Stat {
		Dna dna;
		int amount;
		float percent;
	}

	void dnas() {
		Map<Dna, Stat> map = new HashMap<Dna, Stat>();

		// s counts all slots, including inactive ones, so a share is taken of all slots: 30 active
		// wolves in 200 slots gives 15.00%. With s at 0 the loop is skipped and the final
		// percentage is NaN.
		int s = S.world.entities.size;
		int count = 0;
		for (int i = 0; i < s; i++) {
			Entity entity = S.world.entities.items[i];
			if (entity.active) {
				Stat stat = map.get(entity.dnaState.dna);
				if (stat == null) {
					stat = new Stat();
					map.put(entity.dnaState.dna, stat);
				}
				stat.dna = entity.dnaState.dna;
				stat.amount++;
				// The share is recomputed on each count, so it ends as the final amount times 100
				// divided by s.
				stat.percent = (stat.amount * 100f / s);

			} else {
				// Inactive slots are counted separately and reported as unused ids.
				count += 1;
			}
		}

		List<Stat> sortedList = new ArrayList<Stat>(map.values());
		Collections.sort(sortedList, new Comparator<Stat>() {
			@Override
			public int compare(Stat o1, Stat o2) {
				// The arguments are swapped, so the largest share sorts first.
				return Float.compare(o2.percent, o1.percent);
			}
		});

		StringBuilder b = new StringBuilder();
		int linePos = 1;
		for (Stat stat : sortedList) {
			Dna dna = stat.dna;

			int startIndex = b.length();
			b.append(dna.name).append(" ");
			// The name is padded with dots to 18 characters, then the whole cell is padded with
			// spaces to 35 so that the columns line up.
			while (b.length() - startIndex < 18) {
				b.append(".");
			}
			b.append(" ");
			b.append(String.format("%.2f", stat.percent)).append("% (").append(stat.amount).append(")");
			while (b.length() - startIndex < 35) {
				b.append(" ");
			}

			// linePos starts at 1, so a newline follows every second entry: the first entry raises
			// it to 2, and the second resets it to 0 and then raises it to 1.
			if (linePos >= 2) {
				linePos = 0;
				b.append("\n");
			}
			linePos++;
		}

		Ge.log.s(b.toString());
		Ge.log.s(String.format("Total entities: %d | Unused ids %d (%.2f", s, count, (count * 100f / s)) + "%)");
	}

	@Override
	protected void execute(String[] args) throws CommandException {
		if (S.world == null) throw new CommandException("World not initialized");

		if (S.stats == null) {
			S.stats = new ServerStats();
		}

		// For example, "s 30" generates now and again every 30 seconds, while a plain "s"
		// generates once and stops the repeats.
		if (args.length > 1) {
			S.statsInterval = getInt(args, 1);
			S.stats.generate();
			Ge.log.s("Generating stats every " + S.statsInterval + " seconds");

		} else {
			S.statsInterval = 0;
			S.stats.generate();
			Ge.log.s("Generated stats (stopped auto-generation)");
		}
	}
}
