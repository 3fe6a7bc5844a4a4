/*
 * HUD list entry for one craftable recipe. It shows the result's icon and translated name, one
 * small icon per required ingredient unit and, when the recipe can be made directly, a tinted
 * craft button showing the available amount. Touching an entry whose amount is above zero starts a
 * hud drag and selects its recipe. With zero amount the touch only enlarges the ingredient row,
 * and releasing plays a denial sound. craft turns off the tutorial helpers, disables the entry and
 * executes a CraftAction for the crafter. position lays out the children and must run before the
 * entry is shown correctly.
 */
package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import fabrica.ge.Ge;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.types.Action;

public class CraftButton extends Button implements Draggable {

	private Label nameLabel;
	private Image icon;
	private Group ingredients;
	private final Hud hud;
	public final Entity crafter;
	public final RecipeHolder recipeHolder;
	/**
	 * Set by setup: true when any recipe of the result lists the crafter's own dna id with a
	 * positive amount.
	 */
	public boolean consumeCrafter;
	private Entity crafting;
	private Group craftButton;
	/**
	 * Fixed at construction; decides whether a clickable craft button or a plain group is built.
	 */
	private boolean canPickOrMorph;

	public CraftButton(final Hud hud, final Entity crafter, final RecipeHolder recipeHolder, Drawable icon){
		super(HudAssets.skinPaper, HudAssets.skinPaper, HudAssets.skinPaperActive);
		this.hud = hud;
		this.crafter = crafter;
		this.recipeHolder = recipeHolder;
		
		Dna dna = recipeHolder.dna;
		
		// Must run before canPickOrMorph is computed below, because that reads consumeCrafter.
		setup();
		
		this.icon = new Image(icon);
		this.icon.setTouchable(Touchable.disabled);
		addActor(this.icon);

		ingredients = new Group();
		
		Recipe r = recipeHolder.recipe;
		float bx = 0, amount = 1;
		// Ingredients come in (amount, id) pairs, and an amount of 0 counts as 1. For example, {2,
		// 5, 0, 7} adds two icons for id 5 and one for id 7, at x 0, 22 and 44.
		for(int i=0; i<r.ingredients.length-1; i+=2){
			amount = r.ingredients[i];
			if(amount == 0) amount = 1;
			short id = r.ingredients[i+1];
			// Reuses the icon parameter, which the main Image has already taken.
			icon = C.context.entitiyControllers[id].icon(null);
			
			for(int j=0; j<amount; j++) {
				Image image = new Image(icon);
				image.setBounds(bx, 0, 22, 22);
				bx += 22;
				ingredients.addActor(image);
			}
		}
		
		
		
		nameLabel = new Label(Ge.translate("dna."+dna.name), HudAssets.labelLightStyle);

		// actions bit 2 lets the crafted item be made in place
		canPickOrMorph = recipeHolder.amount > 0 && (consumeCrafter || (recipeHolder.dna.actions & 2) == 2);
		
		// Only the Button variant gets a click listener, so a plain group shows the count but
		// cannot craft.
		craftButton = canPickOrMorph ? 
				new Button(new TextureRegionDrawable(HudAssets.buttonUp), new TextureRegionDrawable(HudAssets.buttonDown)) :
				new Group();
				
		craftButton.setSize(50, 48);
		
		
		if(canPickOrMorph) {
			craftButton.setColor(.75f, .9f, 1, 1);
			craftButton.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					// Checked again at click time because disable() may have turned touch off
					// since construction.
					if(recipeHolder.amount > 0 && canPickOrMorph && isTouchable()) {
						craft(C.player.pos.x, C.player.pos.y, (recipeHolder.dna.actions & 2) == 2);
					}
				}
			});
		}
	
		if(recipeHolder.amount > 0) {
	
			Label b = new Label(""+recipeHolder.amount, HudAssets.labelLightStyle);
			// Alignment 1 centres the count inside the craft button area.
			b.setAlignment(1);
			b.setSize(craftButton.getWidth(), craftButton.getHeight());
			
			craftButton.addActor(b);
		}
		
		addActor(nameLabel);
		addActor(ingredients);
		addActor(craftButton);
		
		if(recipeHolder.amount > 0) {
			setColor(.6f, .75f, 1, 1);
		}
		else {
			nameLabel.getColor().a = .45f;
			this.icon.getColor().a= .45f;
			
			setColor(.5f, .625f, .75f, 1);
		}

		addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(recipeHolder.amount > 0) {
					// A disabled button skips the default touch handling.
					if(!isTouchable()) return false;
					
					hud.drag(CraftButton.this);
					hud.selectRecipe(recipeHolder);
					setChecked(true);
				}
				else {
					// Grows the ingredient row to 1.6x over 0.25 s, holds for 1.5 s, then shrinks
					// back over 0.25 s.
					ingredients.addAction(sequence(scaleTo(1.6f, 1.6f, .25f), scaleTo(1.6f, 1.6f, 1.5f), scaleTo(1, 1, .25f)));
				}
				return false;
			}

			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Plays only once no pointer is still down and nothing can be crafted.
				if(!Gdx.input.isTouched() && recipeHolder.amount == 0) {
					Sounds.play("Denied1");
				}
			}
		});
	}

	private void setup() {
		
		Dna dna = crafter.dnaState.dna;
		consumeCrafter = false;

		Dna d = recipeHolder.dna;
		// Scans every recipe of the result, not just this holder's recipe. For example, a crafter
		// with dna id 12 and ingredients {1, 12} sets consumeCrafter.
		for(int i=0; i<d.recipes.length; i++){
			Recipe r = d.recipes[i];
			short[] ingredients = r.ingredients;
			int amount;
			
			for(int j=0; j<r.ingredients.length-1; j+=2){
				amount = ingredients[j];
				short type = ingredients[j+1];
				
				if(type == dna.id && amount > 0){
					consumeCrafter = true;
				}
			}
		}
	}

	public void craft(float x, float y, boolean morph) {
		
		// Both tutorial steps that may point at this entry are switched off.
		if(hud.helper != null){
			hud.helperOff(Helper.CRAFT, recipeHolder.dna);
			hud.helperOff(Helper.ACTION_RECIPES, recipeHolder.dna);
		}
		
		// Disabling first makes the click check on isTouchable fail, so further taps do not craft
		// again.
		disable();
		
		// When Action.match(actions, 2) holds, a long press crafts the whole available amount at
		// once; otherwise a single item is crafted.
		int amount = 1;
		if(Action.match(recipeHolder.dna.actions, 2))
			amount = hud.isLongPress() ? recipeHolder.amount : 1;

		
		new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, x, y, morph, amount).execute(crafter);
	}

	public void disable() {
		setTouchable(Touchable.disabled);
		// Fades the entry to 25% alpha over 0.75 s to show it is disabled.
		addAction(alpha(.25f, .75f));
	}

	@Override
	public Drawable dragIcon() {
		return icon.getDrawable();
	}

	/**
	 * Builds a local Entity from the result dna on first request and returns that same instance
	 * afterwards.
	 */
	public Entity getCrafting() {
		
		if(crafting == null){
			crafting = new Entity();
			crafting.setupDnaLocally(recipeHolder.dna);
		}
		
		return crafting;
	}

	public void position(float x, float y, float width, float height){

		setBounds(x, y, width, height);
		
		// 50-pixel icon, 10 pixels from the left and centred vertically.
		icon.setBounds(10, (height - 50)/2, 50, 50);
		
		nameLabel.setSize(width - 70, 15);
		nameLabel.setX(icon.getX() + icon.getWidth() + 5);
		nameLabel.setY(height - nameLabel.getHeight() - 10);

		craftButton.setX(width-craftButton.getWidth()-5);
		craftButton.setY(10);
		
		ingredients.setX(nameLabel.getX());
		ingredients.setY(nameLabel.getY() - nameLabel.getHeight() - 20);
		// The ingredient row spans from the name's left edge to 5 pixels before the craft button.
		ingredients.setWidth(craftButton.getX() - ingredients.getX() - 5);
				
		SnapshotArray<Actor> actors = ingredients.getChildren();
		float bx = 0;
		int size = actors.size;
		
		if(size > 0){
			// Spacing is the row width divided by the icon count, capped at 22. For example, 110
			// pixels and 8 icons give 13.75, so the icons overlap, while 3 icons stay 22 apart.
			float sep = ingredients.getWidth()/size;
			if(sep > 22) sep = 22;
			
			for(int i=0; i<size; i++){
				Actor  a = actors.get(i);
				a.setBounds(bx, 0, 22, 22);
				bx += sep;
			}
		}
		
		// The helper targets the real craft button when there is one, or this whole entry
		// otherwise. ACTION_RECIPES is tried only if CRAFT was not shown.
		if(hud.helper != null && !(hud.highlighted instanceof CraftButton)){
			Group button =  (craftButton instanceof Button) ? craftButton : this;
			if(hud.helperOn(button, Helper.CRAFT, recipeHolder.dna)){
				select(recipeHolder);
			}
			else if(hud.helperOn(button, Helper.ACTION_RECIPES, recipeHolder.dna)){
				select(recipeHolder);
			}
		}
		
		// The override below ignores the argument, so this leaves the entry checked only when its
		// amount is above zero.
		setChecked(true);
	}

	public void select(RecipeHolder recipeHolder2) {
		setChecked(false);		
	}
	
	@Override public void setChecked(boolean isChecked) {
		// The checked state depends only on the amount, so select and the calls in touchDown and
		// position all end at the same result.
		super.setChecked(recipeHolder.amount > 0);
	}
  

	
}
