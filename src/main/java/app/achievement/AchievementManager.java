/*
 * Loads achievement rules from the game config and checks each player move against them, reporting
 * every matching rule. load must run before onPlayerMove, since the list starts empty.
 */
package app.achievement;

import java.util.ArrayList;

import game.GameManager;
import game.actions.Flag;
import p1.b0_2;

import y0.i_2;
import y0.p_2;

public class AchievementManager {
	private final ArrayList<Achievement> achievements = new ArrayList<>();
	private p_2 store;

	public void onPlayerMove(Flag flag) {
		// One move can satisfy several achievements, and each match is reported separately.
		for (Achievement achievement : achievements) {
			if (achievement.matches(flag.reaction, flag.species))
				GameManager.errorHandler.onAchievement(achievement);
		}
	}

	public void load() {
		store = i_2.a.w("achievements");
		// Clearing first lets load run again without duplicating entries.
		achievements.clear();
		b0_2.a_2 achievementConfig = GameManager.gameConfig.g("achievements");
		for (int i = 0; i < achievementConfig.h(); i++) {
			b0_2.a_2 achievementEntry = achievementConfig.f(i);
			achievements.add(new Achievement(achievementEntry));
		}
	}
}
