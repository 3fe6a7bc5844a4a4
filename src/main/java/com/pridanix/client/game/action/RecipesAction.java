/*
 * Requests a crafter's recipe list as message 22 and flags the HUD to show recipes once ready;
 * with no prepared target execute does nothing.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.player.Recipes;

public class RecipesAction extends PlayerAction {

	private Drawable icon;
	
	Recipes recipes = new Recipes();
	
	@Override
	public void execute() {
		if (target != null) {
			C.hud.showRecipesWhenReady = true;
			recipes.id = C.playerId;
			recipes.crafterId = target.id;
			C.messenger.send(22, recipes);
			
			String got = "";
			for (short d : recipes.dnas)
				got += " " + d;
		}
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
	
	@Override
	public void prepare(Entity target) {
		// A null target gets the generic craft icon; otherwise the target's controller supplies
		// its craft icon.
		icon = target == null
				? HudAssets.iconCraftAction
				: C.context.getEntityController(target).craftIcon();
		super.prepare(target);
	}

}
