/*
 * Builds the panel for the banned state: a background image, the localized "error.Banned" label,
 * and a quit button below it. Clicking the button calls GameManager.exitGame(true, false), which
 * is the panel's only reaction to input.
 */
package game.ui;

import app.render.UiAssets;
import game.GameManager;
import text.AppLog;

public class BannedPanel extends n1.h_2 {

    public BannedPanel() {
        super();
        I0(l1.i_2.enabled);
        K0(false);
        n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
        background.S0(true);
        background.v0(0.6f, 0f, 0f, 0.9f);
        Q0(background);
        n1.h_2 container = new n1.h_2();
        n1(container);
        n1.e_2 label = new n1.e_2(AppLog.get("error.Banned"), UiAssets.labelStyle);
        label.X0(1);
        container.n1(label).o(8);
        container.P1();
        l1.b_2 whiteButton = new n1.i_2(AppLog.get("options.Quit"), UiAssets.checkBoxStyleLight);
        whiteButton.v0(0.2f, 0.2f, 0.2f, 1.0f);
        whiteButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                GameManager.exitGame(true, false);
            }
        });
        container.n1(whiteButton).j(70).H(30);
    }
}
