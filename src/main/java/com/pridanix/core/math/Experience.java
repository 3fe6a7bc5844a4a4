/*
 * Derives a level, its xp bounds and a 0..1 progress fraction from a raw xp total, with level
 * starts spaced by powers of four. update recomputes only when the total changes, and reports
 * level rises and falls to analytics after a first call that only records the starting level.
 */
package com.pridanix.core.math;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;

import fabrica.ge.Ge;

public class Experience {

  public static final int MAX_LEVEL = 99;                      // maximum level

  /**
   * Starts at -1 so the first update, even with 0 xp, is never skipped.
   */
  public int xp = -1;                              // current xp
  public int requiredXp;                                       // xp required to reach the next level
  public int level;                                            // current level
  public float progress;                                       // level progress (0..1)
  private int lastLevel = -1;                                  // previous level

  public Experience() {}


  public Experience(int xp) {
    update(xp);
  }


  public void update(int xp) {

    if (this.xp != xp) {
      this.xp = xp;

      // level n starts at 4^(n-1) xp
      if (xp == 0) level = 1;
      else level = (int)MathUtils.log2(xp) / 2+1;

      int requiredXpPreviousLevel = 0;

      if (level < MAX_LEVEL) {
        requiredXpPreviousLevel = xpForLevel(level-1);
        requiredXp = xpForLevel(level);
      } else {
        level = MAX_LEVEL;
        requiredXp = 0;
      }

      progress = (float)(xp-requiredXpPreviousLevel) / Math.max(1, requiredXp-requiredXpPreviousLevel);

      Ge.log.v("XP updated xp:" + xp + " lvl:" + level + " previous:" + requiredXpPreviousLevel + " next:" + requiredXp);

      if (lastLevel == -1) {
        lastLevel = level;
      } else {

        if (level > lastLevel) {
          C.analytics.trackLevelUp(level);
        } else if (level < lastLevel) {
          C.analytics.trackLevelDown(level);
        }
        lastLevel = level;
      }

    }
  }


  public static int xpForLevel(int level) {
    return level == 0 ? 0 : (int)Math.pow(2, level * 2);
  }
}
