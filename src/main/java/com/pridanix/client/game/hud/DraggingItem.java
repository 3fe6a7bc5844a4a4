/*
 * Wraps a world entity as a draggable, using the context's icon for that entity as its drag image.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class DraggingItem implements Draggable {
    public Entity entity;

    @Override
    public Drawable dragIcon() {
        return C.context.getEntityIcon(entity);
    }
}
