/*
 * Sends action 4 for its unit and is not repeatable. The icon is resolved once at construction by
 * looking up the definition's spriteId in DefinitionRegistry.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import definitions.DefinitionRegistry;

public class RepairAction extends UnitAction {

	private final Icon icon;

	protected RepairAction(GameEntity unit) {
		super(unit);
		icon = GameManager.sessionInfo.getIconFor(DefinitionRegistry.lookup(unit.definition.spriteId));
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 4, unit.id);
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
