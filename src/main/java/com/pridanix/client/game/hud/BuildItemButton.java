/*
 * Shows one recipe as a clickable tile, with its icon, its translated name, its ingredient icons
 * and a footer. The footer shows a required level, a remaining amount or a price. In build mode a
 * click selects the recipe in the HUD. Otherwise each click adds one unit to amount, up to
 * maxAmount, and restarts the waiting countdown. When act counts waiting below zero, it sends one
 * CraftAction for the whole batch and resets amount.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.types.Action;

import fabrica.ge.Ge;

public class BuildItemButton extends Button {

	/**
	 * Seconds left before the batched craft is sent; only a counted click makes it positive, and
	 * act counts it down.
	 */
	private float waiting;
	private float spacing = 10;
	private float top = 0;
	private float left = spacing;
	private float bottom = spacing;
	private float iconSize = 40;
	private float labelSize = 20;
	private final RecipeHolder recipeHolder;
	private final Entity crafter;
	private float contentWidth;
	private final Image icon;
	private final Group footer;
	private Label amountLabel;
	private int amount;
	private int maxAmount;

	public BuildItemButton(float width, float height, RecipeHolder recipeHolder, final Entity crafter, boolean isBuildType) {

		super(HudAssets.skinPaper, HudAssets.skinPaperActive);

		this.recipeHolder = recipeHolder;
		this.crafter = crafter;

		setColor(.6f, .75f, 1f, 1);
		setSize(width, height);

		// Width left for centred content after one spacing on each side, used by the name label.
		contentWidth = width - 2 * spacing;

		Dna dna = recipeHolder.dna;

		icon = new Image(C.context.getEntityIcon(dna));
		// Centres the icon horizontally with two spacings above it; with height 180 it sits at y =
		// 180 - 20 - 40 = 120, and the name label below lands at 120 - 10 - 20 = 90.
		icon.setBounds((width - iconSize) / 2, height - spacing * 2 - iconSize, iconSize, iconSize);
		addActor(icon);

		// alignment 1 = center
		Label nameLabel = new Label(Ge.translate("dna." + dna.name), HudAssets.labelSmallLightStyle);
		nameLabel.setAlignment(1);
		nameLabel.setBounds(left, icon.getY() - spacing - labelSize, contentWidth, labelSize);
		addActor(nameLabel);

		footer  = new Group();
		// The footer is inset by half a spacing on every side and is 35 high; the level, amount
		// and price views all draw inside it.
		footer.setBounds(spacing/2, spacing/2, getWidth() - spacing, 35);
		addActor(footer);

		Image footerbg = new Image(HudAssets.white);
		footerbg.setColor(0, 0, 0, 0.25f);
		footerbg.setBounds(0, 0, footer.getWidth(), footer.getHeight());
		footer.addActor(footerbg);
		
		amountLabel = new Label("", HudAssets.labelSmallLightStyle);
		amountLabel.setVisible(false);
		amountLabel.setAlignment(1);
		amountLabel.setBounds(0, 0, footer.getWidth(), footer.getHeight());
		footer.addActor(amountLabel);
		
		// A recipe above the world's current level gets only the level footer and no click
		// listener, so clicking it does nothing.
		if(dna.level > C.vision.worldState.level) {
			setupRequiredLevel();
		} else {
			setupIngredients();
			amount = 0;
			maxAmount = recipeHolder.amount;
			// Recipes without a positive amount are priced instead, and setupPrice then sets
			// maxAmount from the credit balance.
			if(recipeHolder.amount <= 0){
				setupPrice();
			}

			addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {

					if(isBuildType) {
						C.hud.selectRecipe(recipeHolder);
						C.hud.flyingIcon(
								icon.getDrawable(), 
								icon,
								C.hud.craftButton.icon);
					}
					else {
						// Counts clicks so that several can be sent as one craft; amount and
						// waiting are shared with act, which sends the batch.
						if(amount < maxAmount) {
							
							// With maxAmount 3, the first click sees remaining 3, waits 0.5 s and
							// shows "3"; the third sees remaining 1, so the craft goes out almost
							// at once.
							int remaining = maxAmount - amount;
							if(remaining > 1) {
								waiting = 0.5f;
							}
							else {
								waiting = 0.01f;
							}
							
							amount++;
							
							if(remaining > 0) {
								amountLabel.setText("" + remaining);
								amountLabel.setVisible(true);
							} else {
								amountLabel.setVisible(false);
							}
						}
						else {
							// Reached when the limit is used up, or when maxAmount is zero or
							// less, as with an unaffordable price; the window closes and the
							// credits warning is shown.
							C.hud.setWindowState(Hud.WindowState.NONE);
							C.hud.creditsButton.showWarning();
						}
					}

				}
			});
		}

	}

	/**
	 * Lays out one small icon per unit of each ingredient in a centred group and shows the recipe
	 * amount in the footer when it is positive.
	 */
	private void setupIngredients() {
		Recipe recipe = recipeHolder.recipe;
		int itemCount = 0;
		// The ingredients array holds pairs of count and type id; a count of 0 is treated as 1,
		// and a trailing unpaired element is skipped.
		for (int i = 0; i < recipe.ingredients.length-1; i+=2) {
			short ammount = recipe.ingredients[i];
			if(ammount == 0) {
				ammount = 1;
			}
			itemCount+=ammount;
		}
		float size = 25;
		float padding = size * 0.25f;

		float totalHeight = size * 2;
		// Icons go in the upper half of a two-icon-high group, at y = 50 - 25 = 25.
		float w = 0, x = 0, y = totalHeight - size;
		Group pad = new Group();

		addActor(pad);

		for (int i = 0; i < recipe.ingredients.length-1; i+=2) {
			short ammount = recipe.ingredients[i];
			short typeId = recipe.ingredients[i+1];
			if(ammount == 0) {
				ammount = 1;
			}
			
			Drawable icon = C.context.entitiyControllers[typeId].icon(null);
			for (int j = 0; j < ammount; j++) {
				Image ingredient = new Image(icon);
				ingredient.setBounds(x, y, size, size);
				// Copies of one ingredient overlap by stepping only 6.25, and the next ingredient
				// starts a full 25 later; counts 2 and 1 put icons at x 0, 6.25 and 31.25, giving
				// w = 56.25.
				w = Math.max(x + size, w);
				pad.addActor(ingredient);
				// icons of the same ingredient overlap
				if(j < ammount - 1)
					x += padding;
				else 
					x += size;
			}
		}
		// Centres the group horizontally, 30 above the tile's bottom, using the width measured in
		// the loop.
		pad.setBounds((getWidth()-w)/2, bottom+spacing+spacing, w, totalHeight);
		
		this.amount = 0;
		this.maxAmount = recipeHolder.amount;
		if(recipeHolder.amount > 0) {
			amountLabel.setVisible(true);
			amountLabel.setText("" + recipeHolder.amount);
		}
	}

	private void setupPrice() {
		// A non-positive price adds nothing to the footer and leaves maxAmount at the recipe
		// amount.
		if(recipeHolder.recipe.price <= 0) return;
		
		// One purchase is allowed only if the balance covers the price; otherwise maxAmount 0
		// sends every click to the warning branch.
		if(C.credits.balance() >= recipeHolder.recipe.price)
			maxAmount = 1;
		else maxAmount = 0;
		
		Label priceLabel = new Label("" + (int)recipeHolder.recipe.price, HudAssets.labelSmallLightStyle);
		if(C.credits.balance() >= recipeHolder.recipe.price)
			priceLabel.setColor(1f, .7f, 1f, 1f);
		else priceLabel.setColor(1f, 0.5f, 0.5f, 1f);
		priceLabel.setAlignment(1, 1);
		priceLabel.setBounds(10, 0, footer.getWidth() - 10, footer.getHeight());
		footer.addActor(priceLabel);

		Image gemIcon = new Image(HudAssets.iconGem);
		// The 20 px gem sits 15 left of the footer's centre, beside the centred price text.
		gemIcon.setBounds((footer.getWidth() - 20)/2 -15, (footer.getHeight() - 20)/2, 20, 20);
		footer.addActor(gemIcon);
	}

	private void setupRequiredLevel() {
		// Dims the whole tile to mark a recipe that is still locked.
		setColor(.5f, .65f, .9f, .75f);
		Label levelLabel = new Label(Ge.translateFormat("hud.Level",recipeHolder.dna.level), HudAssets.labelSmallLightStyle);
		levelLabel.setColor(1, .6f, .6f, 1);
		levelLabel.setAlignment(1);
		levelLabel.setBounds(0, 0, footer.getWidth(), footer.getHeight());
		footer.addActor(levelLabel);

	}

	/**
	 * Sends the batched craft once the countdown set by the click listener has passed.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(waiting > 0) {
			waiting -= delta;
			// The craft fires only after waiting drops below zero, so the clicks made during the
			// delay add to one action.
			if(waiting < 0) {
				// The match result is passed as the pick flag of the craft.
				boolean pick = Action.match(recipeHolder.dna.actions, Action.PICK);
				// The craft uses the crafter's current position and the number of units counted
				// since the last send.
				CraftAction action = new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, crafter.posX, crafter.posY, pick, amount);
				action.execute(crafter);
				for (int i = 0; i < amount; i++) {
					C.hud.flyingIcon(
							icon.getDrawable(), 
							icon,
							C.hud.backPackButton, 30, 30, i*0.1f);
				}
				// Starts a new batch; maxAmount is not changed here.
				amount = 0;
			}
		}
	}
}
