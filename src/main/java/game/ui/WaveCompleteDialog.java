package game.ui;

import app.render.UiAssets;
import app.util.AppLog;
import game.GameManager;

/**
 * Overlay shown after a wave offering to continue with an ad or to skip ads.
 */
public class WaveCompleteDialog extends l1.e_2 {
    private final n1.a_2 continueAdButton;
    private final n1.h_2 content;
    private final n1.a_2 skipAdButton;
    private final n1.d_2 adIcon;
    private final n1.e_2 continueLabel;
    public WaveCompleteDialog(float w, float h) {
        G0(w, h);
        K0(false);
        // Darkened background
        n1.d_2 bg = new n1.d_2(UiAssets.whiteTexture);
        bg.v0(0, 0, 0, 0.5f);
        bg.S0(true);
        Q0(bg);

        // ── "Continue with ad" button ─────────────────────────────
        continueAdButton = new n1.a_2(UiAssets.skinButtonUp, UiAssets.skinButtonDown);
        continueAdButton.v0(0.3f, 0.3f, 0.3f, 1f);

        adIcon = new n1.d_2(UiAssets.videoTicketIcon);
        continueLabel = new n1.e_2(AppLog.translate("store.ContinueWithAd"), UiAssets.labelStyle);
        continueAdButton.n1(adIcon).y(30).G(10);
        continueAdButton.n1(continueLabel).l();
        continueAdButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // The event is tracked on the click, before the ad has run or finished.
                GameManager.analytics.trackEvent("wave_complete_ad");
                GameManager.inputManager.showAd(new Runnable() {
                    @Override
                    public void run() {
                        // slideOut runs only from the ad callback, so a click that never leads to
                        // a completed ad leaves the dialog in place.
                        y0.i_2.a.y(new Runnable() {
                            @Override
                            public void run() {
                                slideOut();
                            }
                        });
                    }
                });
            }
        });

        skipAdButton = new n1.a_2(UiAssets.skinButtonUp, UiAssets.skinButtonDown);
        skipAdButton.v0(0.3f, 0.3f, 0.3f, 1f);
        skipAdButton.n1(new n1.d_2(UiAssets.premiumIcon)).y(30).G(10);
        skipAdButton.n1(new n1.e_2(AppLog.translate("store.SkipAds"), UiAssets.labelStyle)).l();
        skipAdButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Skipping only shows the message; this handler does not close the dialog.
                GameManager.uiManager.showMessage("wave_complete");
            }
        });

        content = new n1.h_2();
        content.m1(true);
        Q0(content);
    }

    public void onShow() {
    }

    /** Animates the content away, then hides the dialog. */
    public void slideOut() {
        content.B(m1.a_2.p(
            m1.a_2.k(0, -Y().e0(), 0.5f),
            m1.a_2.o(new java.lang.Runnable() {
                @Override
                public void run() {
                    K0(false);
                }
            })
        ));
    }
}
