/*
 * Asks the server, through message 29, to apply the modifier entity given at construction to the
 * prepared target.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.types.Action;

public class ModifyAction extends PlayerAction {

	private Drawable icon;
	private Modify modify = new Modify();
	
	private final Entity modifier;

	public ModifyAction(Entity modifier) {
		this.modifier = modifier;
		isItem = true;
	}

	@Override
	public void execute() {
		modify.id = C.playerId;
		modify.modifierId = modifier.id;
		modify.targetId = target.id;
		C.messenger.send(29, modify);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public boolean isSame(PlayerAction action) {
		// Two modify actions count as the same only when they hold the identical modifier entity,
		// compared by reference.
		return super.isSame(action) && modifier == ((ModifyAction) action).modifier;
	}
	
	@Override
	public void prepare(Entity entity) {

		// Targets whose actions include flag 32 show their own icon; otherwise the player as
		// modifier gets the generic modify icon and any item shows its own.
		if (Action.match(entity.dnaState.dna.actions, 32))
			icon = C.context.getEntityIcon(entity);
		else if (modifier == C.player)
			icon = HudAssets.iconModifyAction;
		else
			icon = C.context.getEntityIcon(modifier);
			
		super.prepare(entity);
	}
}
