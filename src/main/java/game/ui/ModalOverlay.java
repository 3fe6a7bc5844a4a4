package game.ui;

import app.render.UiAssets;

/**
 * Base class for modal dialogs.
 * A darkened background that hides the dialog when clicked,
 * with a content table on top.
 */
public class ModalOverlay extends l1.e_2 {
    private final n1.h_2 content;

    public ModalOverlay(float w, float h) {
        G0(w, h);
        K0(false);
        // Darkened background
        n1.d_2 bg = new n1.d_2(UiAssets.whiteTexture);
        bg.v0(0, 0, 0, 0.5f);
        bg.S0(true);
        // A click on the background calls hide, so subclasses that override hide also change what
        // this click does.
        bg.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                hide();
            }
        });
        Q0(bg);

        content = new n1.h_2();
        content.m1(true);
        Q0(content);
    }

    /** Hides the dialog. */
    public void hide() {
        K0(false);
    }
}
