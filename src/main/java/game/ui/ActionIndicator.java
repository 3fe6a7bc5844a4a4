/*
 * Each frame this reads the drag state from GameManager.inputController and shows the drag
 * source's icon and count only for a non-MOVE drag that has no enabled drop target. In every other
 * case it calls K0(false). The icon and area are copied from the source only when the source
 * object changes, and the count label only when the count changes. The position comes from the
 * coordinates converted through Y().k0. A vertical offset eases toward 40, and the scale pulses
 * while any target is set.
 */
package game.ui;

import app.drag.DragController;
import app.drag.DragMode;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.render.UiAssets;
import game.GameManager;

public class ActionIndicator extends l1.e_2 {
    private DragSource shown;
    private final n1.d_2 icon;
    private final n1.e_2 countLabel;
    private final h1.k_2 tmpVector = new h1.k_2();
    private int lastCount;
    private float bobTime;
    private float offsetY;

    public ActionIndicator() {
        super();
        icon = new n1.d_2();
        icon.I0(l1.i_2.disabled);
        countLabel = new n1.e_2("", UiAssets.labelStyle);
        countLabel.X0(1);
        countLabel.I0(l1.i_2.disabled);
        I0(l1.i_2.disabled);
        Q0(icon);
        Q0(countLabel);
        K0(false);
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        DragController dragController = GameManager.inputController;
        DragSource src = dragController.source;
        // With no drag, offsetY and lastCount reset, so the next drag eases in from 0 and rewrites
        // its label even if its count matches the previous drag's.
        if (src == null) {
            offsetY = 0;
            lastCount = 0;
            return;
        }
        if (dragController.mode == DragMode.MOVE) {
            K0(false);
            return;
        }
        DropTarget target = dragController.target;
        if (target != null && target.isEnabled()) {
            K0(false);
            return;
        }
        K0(true);
        if (shown != src) {
            shown = src;
            icon.U0(src.getIcon());
            icon.w0(src.getArea());
            countLabel.C0(50, 50);
            G0(50, 50);
            G();
        }
        int count = src.getCount();
        // lastCount starts at 0 after each reset, so a count of 0 never rewrites the label. A
        // count of 1 writes "1" but passes false to K0; only counts above 1 pass true.
        if (lastCount != count) {
            lastCount = count;
            countLabel.K0(count > 1);
            countLabel.c1(count + "");
        }
        // Follow the pointer, pulsing while over a drop target
        tmpVector.v(y0.i_2.d.r(), y0.i_2.d.t());
        h1.k_2 tmp = Y().k0(tmpVector);
        float scale = 1.25f;
        if (target != null) {
            // bobTime grows only while a target is set and drops to 0 otherwise, so the
            // 0.2-weighted term restarts from the same phase each time a target appears.
            scale += h1.f_2.p((bobTime += delta) * 3.1415927f * 5.0f) * 0.2f;
            O().d = 0.9f;
        } else {
            O().d = 0.75f;
            bobTime = 0;
        }
        F0(scale);
        // At the base scale of 1.25 this gives 62.5 by 62.5.
        float size = 50 * scale;
        G0(size, size);
        // Each frame closes delta*10 of the gap to 40. At delta 0.016, offsetY goes 0, then 6.4,
        // then 11.78.
        offsetY += (40 - offsetY) * delta * 10f;
        icon.G0(b0(), Q());
        // Half of b0() and Q() is subtracted after G0(size, size), so the offset uses this frame's
        // size.
        M0(tmp.m - b0() / 2);
        N0(tmp.n - Q() / 2 + offsetY);
    }

    public void bounce() {
        B(m1.a_2.p(m1.a_2.f(0.5f), m1.a_2.g()));
    }
}
