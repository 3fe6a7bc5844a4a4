/*
 * Button with a multiplayer icon whose click switches the HUD to HOST mode through the UI manager.
 */
package app.host;

import game.ui.HudScreen;

import app.render.UiAssets;

import feedback.UiFeedback;

import game.GameManager;

import p1.s_2;

public class HostButton extends n1.a_2 {
    public HostButton() {
        super(UiAssets.circleUpIcon, UiAssets.circleDownIcon);
        G0(60, 60);

        D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                GameManager.uiManager.toggleMode(HudScreen.Mode.HOST);
                UiFeedback.buttonClicked();
            }
        });

        n1.d_2 img = new n1.d_2(UiAssets.multiplayerIcon);
        img.V0(s_2.c);
        n1(img).y(30).a();
    }

    @Override
    public void A(float delta) {
        super.A(delta);

        // Recomputed on every A update, so the value passed to K0 follows online readiness, game
        // type 7, a pending input and an active scene as they change.
        K0(GameManager.isOnlineReady()
                && !GameManager.isGameType((byte) 7)
                && GameManager.inputController.pending == null && GameManager.activeScene == null);
    }
}
