/*
 * Interface for HUD targets that decide whether to take a Draggable and receive it when dropped.
 */
package com.pridanix.client.game.hud;

public interface Droppable {
    boolean accept(Draggable draggable);
    void dropped(Draggable draggable);
}
