/*
 * Requests extraction from the prepared target at the player's rounded position, sent as message
 * 28.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.player.Drop;

public class ExtractAction extends PlayerAction {
	
	private Drawable icon;
	
	private final Drop extract = new Drop();
	
	public ExtractAction() {
	}

	@Override
	public void execute() {
		extract.id = C.playerId;
		extract.targetId = target.id;
		extract.x = MathUtils.round(C.player.pos.x);
		extract.y = MathUtils.round(C.player.pos.y);
		C.messenger.send(28, extract);
	}
	
	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public void prepare(Entity entity) {
		
		// When the player has something equipped, the target becomes that equipped entity, and the
		// icon comes from its container controller's full icon or else from the controller of the
		// DNA it extracts; for any other entity the icon keeps its last value, null at first.
		if (entity == C.player && C.player.equipped != null) {
			entity = C.player.equipped;
			
			EntityController ctrl = C.context.getEntityController(entity);
			
			if (ctrl instanceof ContainerController)
				icon = ((ContainerController) ctrl).iconFull();
			else
				icon = C.context.entitiyControllers[entity.dnaState.dna.extract.dna]
						.icon(null);
			
		}
		
		super.prepare(entity);
	}
}
