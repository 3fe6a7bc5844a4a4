/*
 * Shows a 60×60 round button that switches the HUD to EDITOR mode and opens ScreenRouter when
 * clicked. Each frame, A(delta) passes K0 a flag computed from the game's current state.
 */
package app.ui;

import app.nav.ScreenRouter;
import app.render.UiAssets;
import game.GameManager;
import game.ui.HudScreen;
import n1.a_2;
import p1.s_2;

public class EditorEntryButton extends a_2 {

    public EditorEntryButton() {
        super(UiAssets.circleUpIcon, UiAssets.circleDownIcon);
        this.G0(60, 60);
        this.D(new o1.d_2() {

            @Override
            public void l(l1.f_2 event, float x, float y) {
                // The HUD mode is switched before ScreenRouter.open() runs.
                GameManager.uiManager.setMode(HudScreen.Mode.EDITOR);
                ScreenRouter.open();
            }
        });

        n1.d_2 img = new n1.d_2(UiAssets.createIcon);
        img.V0(s_2.c);
        this.n1(img).y(30).a();
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        // The flag is true only when the game type is not 7, a session is active, no drag is in
        // progress and activeScene is null.
        this.K0(!GameManager.isGameType((byte) 7) && GameManager.isSessionActive()
                && GameManager.inputController.activeDrag == null && GameManager.activeScene == null);
    }
}
