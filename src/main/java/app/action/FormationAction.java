/*
 * Fills one FormationPacket in the constructor and resends that same object on every run, so the
 * click position is ignored. The action's own unit is the target, while the packet's unitId is the
 * sender. index, groupIndex and unitIndex become formationType, slot and index.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.FormationPacket;
import app.render.UiAssets;

public class FormationAction extends UnitAction {

	final FormationPacket formation = new FormationPacket();

	public FormationAction(GameEntity sender, byte index, GameEntity target, byte groupIndex, int unitIndex) {
		super(target);
		formation.sessionId = GameManager.sessionId;
		formation.unitId = sender.id;
		formation.targetId = target.id;
		formation.formationType = index;
		formation.slot = groupIndex;
		formation.index = unitIndex;
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.messageSender.send(27, formation);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionPickIcon;
	}

}
