/*
 * Draws a paper-backed panel describing one entity: its icon and name along the top, then a row of
 * icon-and-number badges. It starts hidden, and resize should run before show because show places
 * things from the current width and height. show hides the panel for a null entity or missing
 * context. Otherwise it lays badges out left to right for the container amount, the health
 * modifier and a positive stamina modifier, shifting 55 units after each of the first two and
 * hiding any badge that does not apply.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;

public class InventoryFooter extends Group {
    private final Image bg = new Image(HudAssets.skinPaper);
    public final Image icon;
    private final Image amountIcon;
    private final Image healthIcon;
    private final Image staminaIcon;

    private final Label nameLabel;
    private final Label amountLabel;
    private final Label healthLabel;
    private final Label staminaLabel;

    public InventoryFooter() {
        bg.setColor(0.99609375f, 0.9375f, 0.703125f, 1);
        addActor(bg);

        icon = new Image();
        addActor(icon);

        amountIcon = new Image(HudAssets.iconAmount);
        addActor(amountIcon);

        healthIcon = new Image();
        addActor(healthIcon);

        staminaIcon = new Image();
        addActor(staminaIcon);

        nameLabel = new Label("", HudAssets.labelSmallDarkStyle);
        addActor(nameLabel);

        amountLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(amountLabel);

        healthLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(healthLabel);

        staminaLabel = new Label("1", HudAssets.labelSmallDarkStyle);
        addActor(staminaLabel);

        setVisible(false);
    }

    private void hideIcon(Label label, Image iconActor) {
        label.setVisible(false);
        iconActor.setVisible(false);
    }

    /**
     * Places a badge at (x, y), with a 25 by 25 icon and its label starting 25 units to the right,
     * and makes both visible; hideIcon is the counterpart for badges that do not apply.
     */
    private void positionIcon(float x, float y, String text, Label label, Image iconActor) {
        label.setHeight(20);
        label.setX(x + 25);
        label.setY(y);
        label.setText(text);

        iconActor.setX(x);
        iconActor.setY(y);
        iconActor.setWidth(25);
        iconActor.setHeight(25);

        label.setVisible(true);
        iconActor.setVisible(true);
    }

    public void resize(float width, float height) {
        setSize(width, height);
        bg.setSize(width, height);
    }

    public void show(Entity e) {
        if (e == null || C.context == null) {
            setVisible(false);
        } else {
            setVisible(true);

            Dna dna = e.dna;

            // The name sits 70 units from the left, clear of the 50-unit icon placed at x 15, and
            // 10 units below the top edge.
            nameLabel.setWidth(getWidth() - 70);
            nameLabel.setHeight(15);
            nameLabel.setX(70);
            nameLabel.setY(getHeight() - nameLabel.getHeight() - 10);
            icon.setWidth(50);
            icon.setHeight(50);
            icon.setX(15);
            icon.setY((getHeight() - icon.getHeight()) / 2);
            icon.setDrawable(C.context.getEntityIcon(e));

            if (dna.modifyHealth != 0) {
                // A positive health modifier uses the health icon and a negative one the strength
                // icon. The number is shown later as an absolute value, so only the icon carries
                // the sign.
                healthIcon.setDrawable(dna.modifyHealth >= 0 ? HudAssets.iconHealth : HudAssets.iconStrength);
            }

            if (dna.modifyStamina != 0) {
                staminaIcon.setDrawable(HudAssets.iconStamina);
            }

            staminaIcon.setVisible(dna.modifyStamina != 0);
            staminaLabel.setVisible(staminaIcon.isVisible());

            nameLabel.setText(e.name);

            float x = nameLabel.getX();
            // Badges sit one row below the name, with another 10-unit gap.
            float y = nameLabel.getY() - nameLabel.getHeight() - 10;
            // The amount badge depends on the entity's state dna having a container and shows the
            // lifeState container value cast to int.
            if (e.dnaState.dna.container != null) {
                positionIcon(x, y, ((int)e.lifeState.container) + "", amountLabel, amountIcon);
                // For example, with both the amount and health badges present, the amount starts
                // at x 70 and health at x 125.
                x += 55;
            } else {
                hideIcon(amountLabel, amountIcon);
            }

            if (dna.modifyHealth != 0) {
                positionIcon(x, y, Math.abs(dna.modifyHealth) + "", healthLabel, healthIcon);
                x += 55;
            } else {
                hideIcon(healthLabel, healthIcon);
            }

            // Unlike health, only a positive stamina modifier gets a badge; zero or a negative
            // value hides it.
            if (dna.modifyStamina > 0) {
                positionIcon(x, y, ((int)dna.modifyStamina) + "", staminaLabel, staminaIcon);
            } else {
                hideIcon(staminaLabel, staminaIcon);
            }
        }
    }
}
