/*
 * Displays the player's icon with a health bar above a stamina bar to its right, each drawn as a
 * fill image over a half-transparent background. The layout is fixed in the constructor. act polls
 * C.player every frame and sets the fill widths from current-to-maximum ratios taken from the
 * player's life state and DNA.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;

public class PlayerStatsButton extends Group {

    private long lastModified;

    private Image icon;

    /**
     * Full bar length: the group width minus the 50-unit icon and a 5-unit gap, so width 200 gives
     * 145.
     */
    private float barWidth;

    private Image lifeIcon;
    private Image lifeBarBg;
    private Image lifeBar;

    private Image staminaIcon;
    private Image staminaBarBg;
    private Image staminaBar;

    public PlayerStatsButton(float width, float height) {

        setSize(width, height);
        setTouchable(Touchable.enabled);

        icon = new Image();
        icon.setBounds(0, height - 50, 50, 50);
        addActor(icon);

        barWidth = width - icon.getX() - icon.getWidth() - 5;

        float barX = icon.getX() + icon.getWidth() + 5;
        float barHeight = 22.5f;

        lifeIcon = new Image(HudAssets.iconHealth);
        // The health row is pinned to the top edge and the stamina row to the bottom, each 22.5
        // high, with each row's icon sitting at the bar's left end.
        lifeIcon.setBounds(barX, height - barHeight, barHeight, barHeight);

        lifeBarBg = new Image(HudAssets.white);
        lifeBarBg.setBounds(barX, lifeIcon.getY(), barWidth, barHeight);
        lifeBarBg.setColor(0, 0, 0, 0.5f);

        lifeBar = new Image(HudAssets.white);
        lifeBar.setBounds(barX, lifeIcon.getY(), 0, barHeight);
        lifeBar.setColor(0.8f, 0.2f, 0.2f, 0.9f);

        // Add order sets draw order: background, then fill, then the icon on top of both.
        addActor(lifeBarBg);
        addActor(lifeBar);
        addActor(lifeIcon);

        staminaIcon = new Image(HudAssets.iconStamina);
        staminaIcon.setBounds(barX, 0, barHeight, barHeight);

        staminaBarBg = new Image(HudAssets.white);
        staminaBarBg.setBounds(barX, staminaIcon.getY(), barWidth, barHeight);
        staminaBarBg.setColor(0, 0, 0, 0.5f);

        staminaBar = new Image(HudAssets.white);
        staminaBar.setBounds(barX, staminaIcon.getY(), 0, barHeight);
        staminaBar.setColor(0.3f, 0.5f, 0.9f, 0.9f);

        addActor(staminaBarBg);
        addActor(staminaBar);
        addActor(staminaIcon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // With no player, the bars and icon keep whatever they last showed.
        if (C.player != null) {
            Entity entity = C.player;

            if (lastModified != entity.statesLastModified) {
                lastModified = entity.statesLastModified;
            }

            // The icon is refreshed every frame, not only on a state change.
            icon.setDrawable(C.context.getEntityIcon(entity));

            Dna entityDna = entity.dnaState.dna;

            if (entity.lifeState != null) {
                // The cast forces floating-point division; with health 30 and maxHealth 120 the
                // ratio is 0.25, and a 145-wide bar fills 36.25.
                float healthRatio = (float) entity.lifeState.health / entityDna.maxHealth;
                lifeBar.setWidth(barWidth * healthRatio);

                float staminaRatio = (float) entity.lifeState.stamina / entityDna.maxStamina;
                staminaBar.setWidth(barWidth * staminaRatio);
            } else {
                // Without a life state, both bars are drawn full.
                lifeBar.setWidth(barWidth);
                staminaBar.setWidth(barWidth);
            }
        }
    }
}
