/*
 * Holds a craft request built at construction from the DNA, recipe, position and amount; execute
 * completes it with the prepared target as crafter and the current credit balance, then sends it
 * as message 23.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Craft;

public class CraftAction extends PlayerAction {

	Craft craft = new Craft();
	private Drawable icon;
	
	public CraftAction(Dna dna, int recipe, float x, float y, boolean pick, int amount) {
		craft.id = C.playerId;
		// Positions are rounded, so 3.6 becomes 4.
		craft.x = MathUtils.round(x);
		craft.y = MathUtils.round(y);
		craft.pick = pick;
		craft.dnaToCraftId = (short) dna.id;
		craft.amount = (short) amount;
		craft.recipe = recipe;
		
		isItem = true;
		
		icon = C.context.entitiyControllers[dna.id]
				.icon(null);
	}

	@Override
	public void execute() {
		craft.crafterId = target.id;
		craft.credits = C.credits.balance();
		C.messenger.send(23, craft);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

}
