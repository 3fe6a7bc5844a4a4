/*
 * Shows the current level as centred, translated text over the meter's area, taking the level from
 * C.vision.worldState and rebuilding the text only when that level changes.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class XpMeter extends Group {

    private float progress;
    private float progressWidth;

    /**
     * The value -1 makes the first act write the label for any other level value.
     */
    private int lastLevel = -1;

    private float barWidth;

    private Image xpBarBg;
    private Image xpBar;
    private Label xpLabel;

    public XpMeter(float barWidth, float height) {
        setSize(barWidth, height);

        this.barWidth = barWidth;

        xpBarBg = new Image(HudAssets.white);
        xpBarBg.setBounds(0, 0, barWidth, height);
        xpBarBg.setColor(0, 0, 0, 0.5f);

        xpBar = new Image(HudAssets.white);
        xpBar.setBounds(0, 0, 0, height);
        xpBar.setColor(0.9f, 0.9f, 0.9f, 0.9f);

        xpLabel = new Label("", HudAssets.labelSmallLightStyle);
        xpLabel.setBounds(0, 0, barWidth, height);
        // 1 = center alignment
        xpLabel.setAlignment(1, 1);
        addActor(xpLabel);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Comparing first avoids translating and setting the label text again every frame.
        if (C.vision.worldState.level != lastLevel) {
            lastLevel = C.vision.worldState.level;

            xpLabel.setText(Ge.translateFormat("hud.Level", C.vision.worldState.level));
        }
    }
}
