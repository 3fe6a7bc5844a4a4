/*
 * Supplies the icon, action, area and count of a dragged item.
 */
package app.drag;

import game.entities.GameEntity;
import graphics.Icon;
import model.Area;

public interface DragSource {
    Icon       getIcon();
    GameEntity getAction();
    Area getArea();
    int getCount();
}
