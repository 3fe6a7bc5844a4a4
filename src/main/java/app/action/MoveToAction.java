/*
 * Moves the unit to a point. Running it sets GameManager.volume from the definition's baseHealth,
 * sets the loading flag and sends a Portal with the unit id and the given coordinates as message
 * 28.
 */
package app.action;

import app.model2.Character;
import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.Portal;
import app.render.UiAssets;

public class MoveToAction extends UnitAction {

	private final Icon icon;

	public MoveToAction(GameEntity unit) {
		super(unit);
		Character definition = unit.definition;
		// The icon is chosen once here: the full-progress icon (1.0) when the definition has an
		// appearance, otherwise the held icon.
		if(definition.appearance != null) {
			this.icon = UiAssets.getIconAtProgress(definition, 1.0f);
		} else {
			this.icon = UiAssets.getHeldIcon(definition);
		}
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.volume = unit.definition.baseHealth;

		Portal portal = new Portal();
		portal.sessionId = GameManager.sessionId;
		portal.unitId = unit.id;
		portal.x = x;
		portal.y = y;
		GameManager.isLoading = true;

		GameManager.messageSender.send(28, portal);
	}

	@Override
	public Icon getIcon() {
		return icon;
	}
}
