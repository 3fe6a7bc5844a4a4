/*
 * Works locally without sending anything: it clears the hovered entity and makes the unit
 * GameManager.activeScene. The click position is unused.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;

public class TakeControlAction extends UnitAction {

	public TakeControlAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.uiManager.clearHoveredEntity();
		GameManager.activeScene = unit;
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionDragIcon;
	}

}
