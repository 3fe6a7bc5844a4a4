/*
 * Builds a button for one ShootAction whose target count sets its look. A nonzero count adds a
 * count badge, a bluer tint and a full-opacity icon; otherwise the icon is dimmed to 0.5. As a
 * DragSource, it reports pulseCount, a GameEntity carrying the target's character definition, the
 * unit's cooldown and the icon. The listener's e callback begins a CRAFT drag when the target is
 * unlocked. Its h callback, when no drag source exists, arms a countdown that A(delta) runs down.
 * pulse then sends the unit and queues one drawDragged animation per pulse.
 */
package game.ui;

import app.action.ShootAction;
import app.drag.DragMode;
import app.drag.DragSource;
import app.render.UiAssets;
import app.util.AppLog;
import game.GameManager;
import game.entities.GameEntity;

/**
 * A single DNA action button.
 *
 * Displays:
 *   - The action icon tinted with the DNA color
 *   - A count badge if the action has a count
 *   - The localized DNA name
 */
public class DnaButton extends n1.a_2 implements DragSource {
    final n1.d_2 icon;
    private final GameEntity item;
    private final ShootAction unit;
    private float countdown;

    public DnaButton(final ShootAction unit, float size) {
        super(UiAssets.skinButtonUp, UiAssets.skinButtonDown);
        I0(l1.i_2.enabled);
        this.unit = unit;
        // This entity holds only the target's character definition, and getAction returns this
        // same object every time.
        this.item = new GameEntity();
        this.item.definition = unit.target.character;

        G0(size, size);
        I0(l1.i_2.enabled);

        // Action icon tinted with the DNA color
        icon = new n1.d_2();
        Q0(icon);
        icon.I0(l1.i_2.disabled);
        icon.U0(unit.getIcon());
        icon.w0(new d1.b_2(unit.target.character.style.color));
        icon.G0(50, 50);
        icon.A0(25, 25);
        icon.C0((size - icon.b0()) / 2, (size - icon.Q()) / 2);
        int n = unit.target.count;
        // pulseCount starts at 1 when the target has any count, else 0, so a drag begun before any
        // h callback reports at most 1.
        int amount = n > 0 ? 1 : 0;
        this.pulseCount = amount;
        float zoom;
        if (this.pulseCount != 0) {
            v0(0.5f, 0.6f, 1f, 1f); // highlight for count > 0
            zoom = 0.9f;
            final l1.e_2 badge = new l1.e_2();
            badge.I0(l1.i_2.disabled);
            badge.u0(0, 8, size, 24);
            Q0(badge);

            final n1.e_2 badgeT = new n1.e_2("", UiAssets.soundOnStyle);
            badgeT.I0(l1.i_2.disabled);
            badgeT.S0(true);
            badgeT.Y0(1, 1);
            badgeT.c1(n + "");
            badge.Q0(badgeT);
            icon.O().d = 1f;
        } else {
            zoom = 1f;
            v0(0.6f, 0.75f, 1f, 1f);
            icon.O().d = 0.5f;
        }
        // Scale is size/120, times 0.9 when the badge is shown. At size 96 that gives 0.8, or 0.72
        // with the badge.
        icon.F0(size / 120 * zoom);

        n1.e_2 label = new n1.e_2(AppLog.bundle.get("dna." + unit.target.character.name), UiAssets.soundOnStyle);
        label.I0(l1.i_2.disabled);
        label.X0(1);
        label.A0(size / 2, 20);
        label.Z0(size / 160);
        label.e1(true);
        label.u0(0, size - 25, size, 25);
        Q0(label);

        C(new o1.a_2() {
            @Override
            public void e(l1.f_2 event, float x, float y, float pointer, float button) {
                if (!unit.target.locked) {
                    // Start drag mode
                    GameManager.inputController.begin(DnaButton.this, DragMode.CRAFT);
                }
            }

            @Override
            public void h(l1.f_2 event, float x, float y, int pointer, int button) {
                // While any drag source is set, h arms nothing, so no send follows.
                if (GameManager.inputController.source != null) {
                    return;
                }
                // Pointer 1 sends a single unit after 0.2 s. Any other pointer sends the target's
                // full count after 0.01 s. A second h before expiry resets both values, so only
                // the last one sends.
                if (pointer == 1) {
                    countdown = 0.2f;
                    pulseCount = 1;
                } else {
                    countdown = 0.01f;
                    pulseCount = unit.target.count;
                }
            }
        });
    }

    /**
     * One value serves as the drag count, the delay passed to the unit and the number of
     * animations in pulse. It is declared here but assigned in the constructor.
     */
    private int pulseCount;

    @Override
    public int getCount() {
        return pulseCount;
    }

    @Override
    public GameEntity getAction() {
        return item;
    }

    public ShootAction getUnit() {return unit;}

    @Override
    public d1.b_2 getArea() {
        return unit.getCooldown();
    }

    @Override
    public o1.g_2 getIcon() {
        return icon.T0();
    }

    private void pulse() {
        // The callback reads pulseCount when it runs, not when it is set, so a later h that
        // changes pulseCount also changes how many animations play.
        unit.setOnSent(new java.lang.Runnable() {
            @Override
            public void run() {
                if (unit.target.cancelled) {
                    return;
                }
                float delay = 0.1f;
                // Animations are spaced 0.1 s apart: for pulseCount 3, their delays are 0.1, 0.2
                // and 0.3.
                for (int i = 0; i < pulseCount; i++) {
                    GameManager.uiManager.drawDragged(
                        icon.T0(), icon, GameManager.uiManager.inventoryButton,
                        30, 30, delay);
                    delay += 0.1f;
                }
            }
        });
        unit.setDelay(pulseCount);
        unit.run();
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        // Send the action once the countdown runs out
        if (countdown > 0) {
            countdown -= delta;
            // Fires once per arming: after countdown crosses zero it stays at or below zero until
            // h arms it again.
            if (countdown <= 0) {
                pulse();
            }
        }
    }

}
