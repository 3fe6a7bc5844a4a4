/*
 * select stores a recipe and its crafter and shows the recipe's icon. A touch starts a HUD drag
 * while the recipe still has an amount. craft sends a CraftAction to the crafter at a world point
 * and then clears the selection. getCrafting builds a local Entity from the recipe's DNA when
 * first asked, and select resets that cache.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.types.Action;

/**
 * The drop panel's build source. It shows the recipe last selected in the build window; dragging
 * it onto the world builds that recipe there, and a pickable recipe can also go to the backpack.
 */
public class BuildButton extends Button implements Draggable {

	public final Image icon;
	public RecipeHolder recipeHolder;
	/**
	 * The entity that executes the CraftAction in craft.
	 */
	private Entity crafter;
	/**
	 * Cache behind getCrafting; select always resets it to null.
	 */
	private Entity crafting;

	public BuildButton(Drawable background, float size) {
		super(background);
		setSize(size, size);

		icon = new Image();
		// Not touchable, so touches on the icon reach the button.
		icon.setTouchable(Touchable.disabled);
		// The icon is inset by 20% on each side and takes 60% of the button: for size 100 it spans
		// 20 to 80 on both axes.
		icon.setBounds(size * 0.2f, size * 0.2f, size * 0.6f, size * 0.6f);
		addActor(icon);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only a selected recipe that can be made starts a drag; the touch is left to the
				// button's click.
				if (recipeHolder != null && recipeHolder.amount > 0) {
					C.hud.drag(BuildButton.this);
				}
				return false;
			}
		});
	}

	/**
	 * The crafter is the entity whose recipes the build window lists. A null recipe clears the
	 * icon.
	 */
	public void select(RecipeHolder recipeHolder, Entity crafter) {
		this.recipeHolder = recipeHolder;
		this.crafter = crafter;
		crafting = null;
		// C.context must be set whenever a non-null recipe is selected.
		icon.setDrawable(recipeHolder == null ? null : C.context.getEntityIcon(recipeHolder.dna));
	}

	/**
	 * Sends the craft at the given world point. With action bit 2 the item is pickable, and a long
	 * press crafts the whole available amount; otherwise one is crafted.
	 */
	public void craft(float x, float y) {
		Hud hud = C.hud;
		// While a tutorial helper is active, the craft and action-recipe hints are switched off
		// for this DNA only.
		if(hud.helper != null){
			// recipeHolder must be non-null, since craft reads its dna and amounts directly.
			hud.helperOff(Helper.CRAFT, recipeHolder.dna);
			hud.helperOff(Helper.ACTION_RECIPES, recipeHolder.dna);
		}

		boolean pick = Action.match(recipeHolder.dna.actions, 2);
		int amount = 1;
		if(pick)
			amount = hud.isLongPress() ? recipeHolder.amount : 1;

		new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, x, y, pick, amount).execute(crafter);

		// The amount is stale once the ingredients are used, so each build needs a new selection.
		select(null, null);
	}

	@Override
	public Drawable dragIcon() {
		// The drag shows whatever the icon holds now, which is null once the selection is cleared.
		return icon.getDrawable();
	}

	/**
	 * Created on first use from the recipe's DNA and cached until another recipe is selected.
	 */
	public Entity getCrafting() {
		// Requires a selected recipe; with recipeHolder null this throws on recipeHolder.dna.
		if(crafting == null){
			crafting = new Entity();
			crafting.setupDnaLocally(recipeHolder.dna);
		}

		return crafting;
	}
}
