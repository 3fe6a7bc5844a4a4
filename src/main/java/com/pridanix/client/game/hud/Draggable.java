/*
 * Marks a HUD item that can be dragged, supplying the drawable shown while it is dragged.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface Draggable {

    Drawable dragIcon();
}
