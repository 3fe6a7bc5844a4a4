/*
 * Shows a HUD strip with the day, clock time, coin count and a level line. The labels are
 * refreshed at most once per second from the current game's cursor snapshot and cachedWorld's
 * inventory.
 */
package game.ui;

import app.render.UiAssets;
import text.AppLog;
import game.GameManager;
import world.WorldSnapshot;

public class StatusClock extends n1.h_2 {
    private final n1.e_2 timeLabel;
    private final n1.e_2 goldLabel;
    private final n1.e_2 dayLabel;
    private final n1.e_2 levelLabel;
    /**
     * Starts at 0, so the first frame with a running game refreshes the labels at once.
     */
    private float refreshTimer;

    public StatusClock() {
        s1();
        J1(5);
        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.S0(true);
        background.v0(0.0f, 0.0f, 0.0f, 0.7f);
        Q0(background);
        timeLabel = new n1.e_2("00:00", UiAssets.smallFont);
        timeLabel.Y0(1, 2);
        goldLabel = new n1.e_2("0 C", UiAssets.smallFont);
        goldLabel.Y0(1, 2);
        dayLabel = new n1.e_2("", UiAssets.smallFont);
        dayLabel.X0(1);
        levelLabel = new n1.e_2("", UiAssets.smallFont);
        levelLabel.Z0(0.6f);
        n1(dayLabel).J(50f).j(25f);
        n1(timeLabel).J(50f).j(25f);
        n1(goldLabel).J(50f).j(25f);
        P1();
        n1(levelLabel).c(3).j(18).s(10);
    }

    @Override
    public void A(float dt) {
        super.A(dt);
        if (GameManager.currentGame == null) {
            return;
        }
        WorldSnapshot entity = GameManager.currentGame.cursor;
        // Counts down by frame time and refreshes when it reaches zero. The timer resets to 1, not
        // by adding 1, so leftover overshoot is dropped.
        refreshTimer -= dt;
        if (refreshTimer <= 0) {
            refreshTimer = 1f;
            timeLabel.c1(entity.getTimeText());
            goldLabel.c1(AppLog.numbers.format(GameManager.cachedWorld.inventory.coins));
            dayLabel.c1(AppLog.format("hud.Clock.Day", GameManager.currentGame.cursor.getDay()));
            // Game type 7 always shows the plain level number. Other types use the "X of Y" form
            // when levelCount is positive and levelIndex has not passed it, for example index 3 of
            // 5. Otherwise they fall back to the plain number.
            byte maxLevel = GameManager.sessionHandler.config.levelCount;

            if (GameManager.isGameType((byte) 7)) {
                levelLabel.c1(AppLog.format("hud.Level", entity.getLevelNumber()));
            } else if (maxLevel > 0 && entity.levelIndex <= maxLevel) {
                levelLabel.c1(AppLog.format("hud.LevelXofY", entity.getLevelNumber(), (int) maxLevel));
            } else {
                levelLabel.c1(AppLog.format("hud.Level", entity.getLevelNumber()));
            }

        }
    }
}
