/*
 * A win/lose overlay driven by the game cursor's state byte. When that state changes, it sets the
 * icon, message, button label and the public visible flag that HudScreen reads. GameState.hasAny
 * with 1 selects the win branch and with 2 the loss branch, while a state matching
 * isWinningAndLosing hides the overlay. The button clears visible after a win. After a loss it
 * passes the localized reset prompt to clearCaches with a Runnable that logs a restart and stops
 * the session through y0.i_2.a.
 */
package app.hud2;

import app.render.UiAssets;
import game.GameManager;
import app.game.GameScene;
import game.flags.GameState;
import i18n.Strings;
import n1.e_2;
import n1.i_2;

public class ResultOverlay extends n1.h_2 {
    public boolean visible = false;
    private final n1.d_2 title;
    private final e_2 message;
    private final i_2 button;

    /**
     * This starts at 0, so the first frame whose cursor state differs from 0 refreshes the
     * display.
     */
    private byte lastState;

    public ResultOverlay() {
        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.S0(true);
        background.v0(0f, 0f, 0f, 0.6f);
        Q0(background);

        title = new n1.d_2();
        title.U0(UiAssets.waveCounterIcon);

        n1(title).y(30).t(10).s(10).G(10);

        message = new e_2("", UiAssets.soundOnStyle);
        message.e1(true);
        n1(message).e().g();

        button = new i_2("OK", UiAssets.checkBoxStyleLight);
        button.v0(0.1f, 0.1f, 0.1f, 1f);
        button.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Both checks use the state seen at the last refresh, not the live cursor state.
                // After a win, only visible is cleared, and HudScreen's next pass then hides the
                // overlay.
                if (GameState.hasAny(lastState, 1)) visible = false;
                if (GameState.hasAny(lastState, 2)) {
                    GameManager.errorHandler.clearCaches(Strings.get("main.ResetGame.Confirm"), new Runnable() {
                        @Override
                        public void run() {
                            y0.i_2.a.y(new Runnable() {
                                @Override
                                public void run() {
                                    GameManager.analytics.track("end_game_restart");

                                    GameManager.stopSession(false, true);
                                }
                            });
                        }
                    });
                }
            }
        });
        n1(button).j(50);
    }

    @Override
    public void A(float delta) {
        super.A(delta);

        GameScene game = GameManager.currentGame;
        if (game == null) return;
        // Only state changes refresh the content, so visible cleared by the button stays false
        // until the state changes again.
        if (lastState == game.cursor.state) return;
        lastState = game.cursor.state;

        // This is tested before the single-outcome branches, so a state that matches both outcomes
        // hides the overlay instead of showing the win.
        if (GameState.isWinningAndLosing(lastState)) {
            visible = false;
        } else if (GameState.hasAny(lastState, 1)) {
            title.U0(UiAssets.loadingTerrainIcon);
            message.c1(Strings.get("message.Win"));
            button.g2("OK");
            // The button is hidden whenever the game type is 7, in both the win and the loss
            // branch.
            button.K0(!GameManager.isGameType((byte) 7));
            visible = true;
        } else if (GameState.hasAny(lastState, 2)) {
            title.U0(UiAssets.waveCounterIcon);
            message.c1(Strings.get("message.Lose"));
            button.g2(Strings.get("main.ResetGame"));
            button.K0(!GameManager.isGameType((byte) 7));
            visible = true;
        } else {
            visible = false;
        }
    }
}
