/*
 * Declares an empty scene2d Group subclass, so it behaves exactly like a plain Group.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;

public class InventoryPanel extends Group {
}
