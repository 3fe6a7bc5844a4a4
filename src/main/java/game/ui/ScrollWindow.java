/*
 * Lays out a window from a background, a header image, a close image, a title, and a scroll pane
 * wrapping the content group. Both the close image and the title call goBack. addRows fills
 * content, which follows the pane's b0(). Width changes go through the L0 override so the pane,
 * content, background and title all follow. O() and w0 act on the background instead of the
 * window.
 */
package game.ui;

import app.render.UiAssets;
import game.GameManager;

public class ScrollWindow extends l1.e_2 {
    public l1.e_2 content;
    n1.f_2 scrollPane;
    private final n1.e_2 titleLabel;
    private final n1.d_2 background;
    private final n1.d_2 contentArea;

    public ScrollWindow(float w, float h) {
        // super.L0 is used because the override dereferences scrollPane, which is still null at
        // this point in the constructor.
        super.L0(w);
        super.y0(h);
        K0(false);
        // Background texture
        background = new n1.d_2(UiAssets.skinWindow);
        background.L0(b0());
        background.y0(Q());
        Q0(background);

        // Header icon at top-left
        contentArea = new n1.d_2();
        contentArea.L0(50);
        contentArea.y0(50);
        contentArea.M0(10);
        contentArea.N0(Q() - contentArea.Q());
        Q0(contentArea);

        // Close button at top-right
        final l1.b_2 closeBtn = new n1.d_2(UiAssets.closeIcon);
        closeBtn.G0(15, 15);
        closeBtn.C0(w - closeBtn.b0() - 18, Q() - closeBtn.Q() - 18);
        closeBtn.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                goBack();
            }
        });
        Q0(closeBtn);

        // Title label (also clickable to go back)
        titleLabel = new n1.e_2("", UiAssets.labelStyle);
        titleLabel.y0(22);
        titleLabel.M0(0);
        titleLabel.L0(b0());
        titleLabel.N0(Q() - titleLabel.Q() - 14);
        titleLabel.Y0(1, 1);
        titleLabel.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                goBack();
            }
        });
        Q0(titleLabel);

        // Scrollable content area below title
        final float titleH = titleLabel.e0() - titleLabel.Q() - 5;
        content = new l1.e_2();
        scrollPane = new n1.f_2(content);
        scrollPane.N0(10);
        scrollPane.M0(10);
        scrollPane.L0(b0() - 20);
        scrollPane.y0(titleH);
        Q0(scrollPane);
        content.L0(scrollPane.b0());
        content.y0(scrollPane.Q());
    }

    @Override
    public void L0(float width) {
        super.L0(width);
        // The pane stays 20 narrower than the window: a width of 400 gives a pane of 380, which
        // content then matches.
        scrollPane.L0(b0() - 20);
        content.L0(scrollPane.b0());
        scrollPane.l1();
        background.L0(width);
        titleLabel.L0(width);
    }

    @Override
    public d1.b_2 O() {
        return background.O();
    }

    /** Adds rows to the scrollable content area. */
    public void addRows(l1.b_2... rows) {
        content.F();
        for (l1.b_2 row : rows) {
            content.Q0(row);
            // Rows take content's b0(). A later L0 call resizes content but not rows that were
            // already added.
            row.L0(content.b0());
        }
    }

    public float getPaneHeight() {return scrollPane.Q();}

    public float getContentWidth() {return content.b0();}

    protected void goBack() {
        HudScreen h = GameManager.uiManager;
        // Without a uiManager the window calls K0(false) itself; otherwise it leaves that to
        // setMode(HudScreen.Mode.NONE).
        if (h == null) {K0(false);} else {
            h.setMode(HudScreen.Mode.NONE);
        }
    }

    public void setBackgroundColor(float v, float v1, float v2) {
        background.v0(v, v1, v2, 1);
    }

    public void setBackgroundDrawable(o1.g_2 o) {
        contentArea.U0(o);
    }

    public void setTitle(String level) {
        titleLabel.c1(level);
    }

    @Override
    public void w0(d1.b_2 background1) {
        background.w0(background1);
    }
}
