/*
 * Draws a map overlay, rotated 45 degrees about its centre, that shows a terrain texture and up to
 * 64 markers for the entities in the vision's mapped list. show picks a size and mode and flags
 * the terrain for loading. act then, each frame while visible, applies the terrain texture once it
 * exists and places one marker per mapped entity, hiding the rest. LARGE mode draws each entity's
 * icon, while SMALL mode draws plain dots tinted with a per-dna colour that is computed once and
 * cached in colors.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.DnaUtils;
import com.pridanix.core.api.dna.Dna;

import java.util.HashMap;
import java.util.Map;

public class MiniMap extends Group {
    private float itemSize;
    private float itemHalfSize;
    private final Image bg;
    private Image terrainBg;
    private final Image[] items;
    private boolean updateTerrain;

    private Map<Dna, Color> colors = new HashMap<>();
    private Mode mode = Mode.LARGE;

    public MiniMap() {
        setRotation(45);

        bg = new Image(HudAssets.buttonMap, Scaling.stretch);
        addActor(bg);

        terrainBg = new Image();
        terrainBg.getColor().a = 0.75f;
        addActor(terrainBg);

        // A fixed pool of 64 markers, so mapped entities past the 64th are not drawn. Each marker
        // is counter-rotated so it stays upright while the group is turned.
        items = new Image[64];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Image(HudAssets.dot);
            items[i].setVisible(false);
            items[i].setRotation(-45);
            addActor(items[i]);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (isVisible() && C.vision != null) {

            // The terrain is applied only after show and once the texture region exists, so it is
            // retried each frame until then.
            if (updateTerrain && MiniMapTexture.textureRegion != null) {
                updateTerrain = false;
                terrainBg.setDrawable(MiniMapTexture.textureRegion);
            }

            for (int i = 0; i < items.length; i++) {
                Image item = items[i];

                if (i < C.vision.mappedEntities.count) {
                    Entity e = C.vision.mappedEntities.entities[i];

                    if (mode == Mode.LARGE) {
                        item.setDrawable(C.context.getEntityIcon(e));
                        item.setColor(Color.WHITE);
                    } else {
                        // Each dna's colour is computed once through DnaUtils and cached, so every
                        // entity sharing that dna reuses the same Color object.
                        Color color = colors.get(e.dnaState.dna);
                        if (color == null){
                            color = DnaUtils.color(e.dnaState.dna, new Color());
                            colors.put(e.dnaState.dna, color);
                        }
                        item.setColor(color);
                    }

                    // Positions scale world coordinates by the vision size to the map's width and
                    // height, with y flipped. For example, on a 200-wide map with size 100, x 50
                    // maps to 100 minus the half marker size.
                    item.setX((e.pos.x / C.vision.size) * getWidth() - itemHalfSize);
                    item.setY(getHeight() - (e.pos.y / C.vision.size) * getHeight() - itemHalfSize);
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * LARGE is a centred square of the stage's shorter side minus 50. SMALL is 100x100 near the top right.
     */
    public void show(Mode mode) {
        setVisible(true);

        updateTerrain = true;
        this.mode = mode;

        if (mode == Mode.LARGE) {
            itemSize = 32;
            itemHalfSize = itemSize / 2;

            // For example, an 800 by 600 stage gives a 550 square at x 125, y 25.
            float size = Math.min(C.hud.stage.getWidth(), C.hud.stage.getHeight()) - 50;
            setSize(size, size);
            setX((C.hud.stage.getWidth() - getWidth()) / 2);
            setY((C.hud.stage.getHeight() - getHeight()) / 2);

            for (int i = 0; i < items.length; i++) {
                items[i].setSize(itemSize, itemSize);
                items[i].setOrigin(itemHalfSize, itemHalfSize);
            }
        } else {
            setSize(100, 100);
            setX((C.hud.stage.getWidth() - getWidth()) - 10);
            setY(C.hud.stage.getHeight() - getHeight() - 20);

            itemSize = 8;
            itemHalfSize = itemSize / 2;

            for (int i = 0; i < items.length; i++) {
                // SMALL mode resets every marker to the dot drawable, since LARGE mode may have
                // replaced them with entity icons.
                items[i].setDrawable(HudAssets.dot);
                items[i].setSize(itemSize, itemSize);
                items[i].setOrigin(itemHalfSize, itemHalfSize);
            }
        }

        // The origin is at the centre so the 45-degree rotation turns the map in place.
        setOrigin(getWidth() / 2, getHeight() / 2);

        // The frame extends 5 units beyond the map on every side.
        bg.setBounds(-5, -5, getWidth() + 10, getHeight() + 10);
        bg.layout();

        terrainBg.setSize(getWidth(), getHeight());
        terrainBg.layout();
    }

    public enum Mode {
        LARGE, SMALL
    }
}
