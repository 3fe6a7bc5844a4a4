/*
 * Builds a square button for one UnitAction. The background colour separates ShootAction entries
 * from the rest, an icon at 60% of the button size sits centred, and cancelable actions get a
 * small corner badge. A click is refused while GameManager.volume is above zero. Otherwise the
 * click sets volume to 1, then either opens a popup for cancelable actions or performs the action
 * at GameManager.drawBuffer, and finally asks the item panel to play its activation animation.
 */
package game.ui;

import app.action.UnitAction;
import app.render.UiAssets;
import app.ui2.UiPalette;
import audio.SoundEffects;
import game.GameManager;
import app.action.ShootAction;

public class ItemButton extends n1.a_2 {
    public final UnitAction item;

    public ItemButton(final UnitAction action, float size) {
        super(UiAssets.checkBoxStyleLight);
        item = action;
        G0(size, size);
        float alpha = 1.0f;
        // A ShootAction whose target has no remaining count (0 or below) gets alpha .75 instead of
        // 1, which is applied to the icon further down.
        if (action instanceof ShootAction) {
            if (((ShootAction) action).target.remaining <= 0) {
                alpha = .75f;
            }
            w0(UiPalette.BLUE);
        } else {
            w0(UiPalette.SHADE_20);
        }

        // The icon's size, origin and position all come from the button size. For example, size 60
        // gives a 36-unit icon with its origin at 18,18.
        float iconSize = size * .6f;
        n1.d_2 icon = new n1.d_2(action.getIcon());
        icon.I0(l1.i_2.disabled);
        icon.V0(p1.s_2.b);
        icon.G0(iconSize, iconSize);
        icon.A0(iconSize / 2f, iconSize / 2f);
        icon.C0((size - icon.b0()) / 2f, (size - icon.Q()) / 2f);
        icon.O().i(action.getCooldown());
        icon.O().d = alpha;
        Q0(icon);
        // The badge is a fixed 25 by 25 whatever the button size, set 3 and 2 units in from the
        // far corner.
        if (action.isCancelable()) {
            l1.b_2 premiumIcon = new n1.d_2(UiAssets.premiumIcon);
            premiumIcon.I0(l1.i_2.disabled);
            premiumIcon.G0(25f, 25f);
            premiumIcon.C0(size - premiumIcon.b0() - 3f, size - premiumIcon.Q() - 2f);
            Q0(premiumIcon);
        }
        D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                ItemButton.this.Z1(false);
                // GameManager.volume works as a shared gate. Any value above zero makes this click
                // play the denied sound and stop. A passing click sets it to 1, so every
                // ItemButton refuses clicks while it stays above zero.
                if (GameManager.volume > 0f) {
                    SoundEffects.playDenied();
                    return;
                }
                GameManager.volume = 1f;
                if (action.isCancelable()) {
                    // The popup key comes from the action's lower-cased simple class name, so
                    // ShootAction opens "action_shootaction".
                    GameManager.uiManager.showPopup("action_" + action.getClass().getSimpleName().toLowerCase());
                } else {
                    h1.k_2 pos = GameManager.drawBuffer;
                    action.performAt(pos.m, pos.n);
                }
                GameManager.uiManager.itemPanel.playActivation(ItemButton.this);
            }
        });
    }

    /**
     * Delegates to the wrapped action; ItemPanel checks this when an activation animation ends.
     */
    public boolean isAvailable() {
        return item.isAvailable();
    }
}
