/*
 * Shows the player's credit balance under a gem icon in the top right corner, with a wrapped "not
 * enough credits" box hanging below the button. act rewrites the balance text only when the
 * balance changes. It keeps the warning box visible while the timer set by showWarning is
 * positive. Clicking anywhere in the group toggles the store window.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class CreditsButton extends Group {
    private float showWarningTimer;
    private final float spacing = 10;
    /**
     * Starts at -1, so the first act writes the text unless the balance is itself -1.
     */
    private int lastCredits = -1;
    public final Image icon;
    private final Label label;
    private Group warningGroup;

    public CreditsButton(float width, float height) {
        setSize(width, height);

        icon = new Image(HudAssets.iconGem);
        icon.setSize(50, 50);
        icon.setPosition(width - icon.getWidth(), height - icon.getHeight());

        label = new Label("", HudAssets.labelSmallLightStyle);
        label.setAlignment(Align.center);
        // A strip spacing pixels tall directly beneath the icon.
        label.setBounds(icon.getX(), icon.getY() - spacing, icon.getWidth(), spacing);

        addActor(icon);
        addActor(label);

        warningGroup = new Group();
        warningGroup.setVisible(false);
        // 200 px wide, right-aligned with the button and placed one button height below it.
        warningGroup.setBounds(-200 + width, -height, 200, height);
        addActor(warningGroup);

        Image bg = new Image(HudAssets.white);
        bg.setColor(0.5f, 0.1f, 0.4f, 0.5f);
        bg.setSize(warningGroup.getWidth(), warningGroup.getHeight());
        warningGroup.addActor(bg);

        Label warningLabel = new Label(Ge.translate("hud.NotEnoughCredits"), HudAssets.labelLightStyle);
        warningLabel.setAlignment(Align.center, Align.center);
        warningLabel.setWrap(true);
        warningLabel.setBounds(spacing, spacing, warningGroup.getWidth() - spacing * 2, warningGroup.getHeight() - spacing * 2);
        warningGroup.addActor(warningLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.hud.toggleWindowState(Hud.WindowState.STORE);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(lastCredits != C.credits.balance()) {
            lastCredits = C.credits.balance();
            label.setText(lastCredits + " x");
        }

        // The timer counts down by frame time, so the box shows for about 5 seconds after
        // showWarning; calling it again while the box is shown restarts the full 5 seconds.
        if(showWarningTimer > 0) {
            showWarningTimer -= delta;
            warningGroup.setVisible(true);
        } else {
            warningGroup.setVisible(false);
        }
    }

    public void showWarning() {
        showWarningTimer = 5;
    }
}
