/*
 * Opens craft mode for the unit by storing it as GameManager.loadingScene and toggling the HUD to
 * CRAFT. buildSelectionActions then returns shoot choices only for that stored entity. For any
 * unit other than the cached world, it also sets the loading flag and sends message 20 with the
 * unit's position.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import game.ui.HudScreen;
import icons.Icon;
import net.NetMessage;
import app.render.UiAssets;

public class EnterCraftAction extends UnitAction {

	public EnterCraftAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.loadingScene = unit;
		GameManager.uiManager.toggleMode(HudScreen.Mode.CRAFT);
		if(unit != GameManager.cachedWorld) {
			GameManager.isLoading = true;
			NetMessage worldRequest = new NetMessage();
			worldRequest.sessionId = GameManager.sessionId;
			worldRequest.x = unit.getX();
			worldRequest.y = unit.getY();
			GameManager.messageSender.send(20, worldRequest);
		}
	}

	@Override
	public Icon getIcon() {
		// The icon follows the same split: the craft icon for the world itself, and the
		// definition's held icon for any other unit.
		if(unit == GameManager.cachedWorld) {
			return UiAssets.actionCraftIcon;
		} else {
			return UiAssets.getHeldIcon(unit.definition);
		}
	}
}
