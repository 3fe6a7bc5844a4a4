/*
 * Sends action code 4 for the prepared target through the shared act message.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;

import fabrica.ge.Ge;

public class SwitchAction extends PlayerAction {

	private Drawable icon;

	@Override
	public void execute() {
		send(4, target.id);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public void prepare(Entity target) {
		// The icon previews the entity the target switches to; a missing controller is logged and
		// the fallback controller's icon is used instead.
		EntityController ctrl = C.context.entitiyControllers[target.dnaState.dna.switchTo];
		if (ctrl == null) {
			Ge.log.e("(SwitchAction) Unable to find controller for DNA " + (int) target.dnaState.dna.switchTo);
			icon = C.context.fallbackController.icon(null);
		} else {
			icon = ctrl.icon(null);
		}
		super.prepare(target);
	}
}
