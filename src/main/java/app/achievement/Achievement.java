/*
 * Builds one achievement rule from a config entry and tests game reactions against it. The
 * constructor reads the ids and a step count. It resolves an optional space-separated list of DNA
 * names to species numbers and takes the required reaction from the "on" attribute. matches then
 * compares an incoming reaction and species against those values.
 */
package app.achievement;

import java.util.ArrayList;
import java.util.Arrays;

import game.dna.DefinitionRegistry;
import game.flags.ActionCodes;
import p1.b0_2;

public class Achievement {
	public final String achievementId;
	public final String googleId;
	public final int steps;

	/**
	 * An empty array means any species matches; it is replaced only when the "dnas" attribute is
	 * non-empty.
	 */
	public short[] dnas = new short[0];

	public final byte expectedReaction;

	public Achievement(b0_2.a_2 config) {
		achievementId = config.c("id");
		googleId = config.c("googleId");

		steps = config.n("steps", 0);

		String dnaStr = config.d("dnas", null);
		if (dnaStr != null && dnaStr.length() > 0) {
			// Names are lowercased before registry lookup, so "Wolf Bear" looks up "wolf" and
			// "bear".
			String[] dnaArr = dnaStr.toLowerCase().split(" ");
			dnas = new short[dnaArr.length];

			for (int i = 0; i < dnaArr.length; i++)
				dnas[i] = (short) DefinitionRegistry.get(dnaArr[i]).species;
		}

		String reactionStr = config.d("on", "None");
		ArrayList<Byte> reactions = ActionCodes.parseActionCodes(reactionStr);
		// Only the first parsed code is kept. An "on" value that yields no codes throws here, so
		// one bad entry stops the whole load.
		if (reactions.isEmpty()) throw new IllegalStateException("Invalid reaction value for attribute 'on=\"" + reactionStr + "\"");
		expectedReaction = reactions.get(0);
	}

	public boolean matches(int reaction, short species) {
		if (reaction != expectedReaction) return false;
		// With no species filter, the reaction alone decides.
		if (dnas.length == 0) return true;
		for (short dna : dnas) {
			if (dna == species) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return "Achievement{" +
		       "id='" + achievementId + '\'' +
		       ", googleId='" + googleId + '\'' +
		       ", steps=" + steps +
		       ", dnas=" + Arrays.toString(dnas) +
		       ", expectedReaction=" + expectedReaction +
		       '}';
	}
}
