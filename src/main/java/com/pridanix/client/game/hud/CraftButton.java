package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Recipe;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.types.Action;

import java.util.List;

/**
 * One recipe entry in the craft list: icon, name, ingredient icons and a craft button showing the
 * available amount.
 */
public class CraftButton extends Button implements Draggable {

	private Label nameLabel;
	private Image icon;
	private Group ingredients;
	private final Hud hud;
	public final Entity crafter;
	public final RecipeHolder recipeHolder;
	public boolean consumeCrafter;
	private Entity crafting;
	private Group craftButton;
	private boolean canPickOrMorph;

	public CraftButton(final Hud hud, final Entity crafter, final RecipeHolder recipeHolder, TextureRegion icon){
		super(HudAssets.skinPaper, HudAssets.skinPaper, HudAssets.skinPaperActive);
		this.hud = hud;
		this.crafter = crafter;
		this.recipeHolder = recipeHolder;
		
		Dna dna = recipeHolder.dna;
		
		// setup must run before canPickOrMorph is computed, because that check reads
		// consumeCrafter.
		setup();
		
		this.icon = new Image(icon){
			@Override public Actor hit(float x, float y) {
				return null;
			}
		};
		addActor(this.icon);

		ingredients = new Group();
		
		Recipe r = recipeHolder.recipe;
		float bx = 0, amount = 1;
		// Ingredients are (amount, id) pairs, and a trailing odd element is ignored. An amount of
		// 0 counts as 1. For example {2, 7, 0, 9} adds two icons for id 7 and one for id 9, at x =
		// 0, 22 and 44.
		for(int i=0; i<r.ingredients.length-1; i+=2){
			amount = r.ingredients[i];
			if(amount == 0) amount = 1;
			short id = r.ingredients[i+1];
			// From here on, the constructor's icon parameter is reused for each ingredient's icon.
			icon = C.context.entitiyControllers[id].icon(null);
			
			for(int j=0; j<amount; j++) {
				Image image = new Image(icon);
				image.x = bx; bx += 22;
				image.y = 0;
				image.width = 22;
				image.height = 22;
				ingredients.addActor(image);
			}
		}
		
		
		
		nameLabel = new Label(Ge.translate("dna."+dna.name), HudAssets.labelLightStyle);

		// actions bit 2 lets the crafted item be made in place
		canPickOrMorph = recipeHolder.amount > 0 && (consumeCrafter || (recipeHolder.dna.actions & 2) == 2);
		
		// Only a craftable entry gets a real Button. Otherwise a plain Group keeps the layout code
		// the same.
		craftButton = canPickOrMorph ? 
				new Button(HudAssets.buttonUp, HudAssets.buttonDown) :
				new Group();
				
		craftButton.width = 50;
		craftButton.height = 48;
		
		
		if(canPickOrMorph) {
			craftButton.color.set(.75f, .9f, 1, 1);
			((Button)craftButton).setClickListener(new ClickListener() {
				@Override public void click(Actor actor, float x, float y) {
					// Re-checked on every click, because disable() clears touchable after a craft.
					if(recipeHolder.amount > 0 && canPickOrMorph && touchable) {
						craft(C.player.pos.x, C.player.pos.y, (recipeHolder.dna.actions & 2) == 2);
					}
				}
			});
		}
	
		if(recipeHolder.amount > 0) {
	
			Label b = new Label(""+recipeHolder.amount, HudAssets.labelLightStyle);
			b.setAlignment(1);
			b.width = craftButton.width;
			b.height = craftButton.height;
			
			craftButton.addActor(b);
		}
		
		addActor(nameLabel);
		addActor(ingredients);
		addActor(craftButton);
		
		if(recipeHolder.amount > 0) {
			color.set(.6f, .75f, 1, 1);
		}
		else {
			nameLabel.color.a = .45f;
			this.icon.color.a= .45f;
			
			color.set(.5f, .625f, .75f, 1);
		}
	}

	/**
	 * Sets consumeCrafter when any recipe of the crafted DNA lists the crafter's own DNA id with a
	 * positive amount.
	 */
	private void setup() {
		
		Dna dna = crafter.dnaState.dna;
		consumeCrafter = false;

		Dna d = recipeHolder.dna;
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
		
		if(hud.helper != null){
			hud.helperOff((byte) 2, recipeHolder.dna);
			hud.helperOff((byte) 5, recipeHolder.dna);
		}
		
		disable();
		
		// With action bit 2, a long press crafts the whole available amount. Otherwise one is
		// crafted.
		int amount = 1;
		if(Action.match(recipeHolder.dna.actions, 2))
			amount = hud.isLongPress() ? recipeHolder.amount : 1;

		
		// The button disables itself first, so each craft needs a new layout to be used again.
		new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, x, y, morph, amount).execute(crafter);
	}

	public void disable() {
		touchable = false;
		action(FadeTo.$(.25f, .75f));
	}

	@Override
	public TextureRegion dragIcon() {
		return icon.getRegion();
	}

	/**
	 * Created on first use from the recipe's DNA and cached after that.
	 */
	public Entity getCrafting() {
		
		if(crafting == null){
			crafting = new Entity();
			crafting.setupDnaLocally(recipeHolder.dna);
		}
		
		return crafting;
	}

	public void position(float x, float y, float width, float height){

		this.width = width; this.height = height;
		this.x = x; this.y = y;
		
		icon.width = 50;
		icon.height = 50;
		icon.x = 10;
		icon.y = (height - icon.height)/2;
		
		nameLabel.width = width - 70;
		nameLabel.height = 15;
		nameLabel.x = icon.x + icon.width + 5;
		nameLabel.y = height - nameLabel.height - 10;

		craftButton.x = width-craftButton.width-5;
		craftButton.y = 10;
		
		ingredients.x = nameLabel.x;
		ingredients.y = nameLabel.y - nameLabel.height - 20;
		ingredients.width = craftButton.x - ingredients.x - 5;
				
		List<Actor> actors = ingredients.getActors();
		float bx = 0;
		int size = actors.size();
		
		if(size > 0){
			// Spacing is capped at 22 px, so icons overlap when they don't fit. For example, a
			// width of 110 with 10 icons gives an 11 px step.
			float sep = ingredients.width/size;
			if(sep > 22) sep = 22;
			
			for(int i=0; i<size; i++){
				Actor  a = actors.get(i);
				a.x = bx; bx += sep;
				a.y = 0;
				a.width = 22;
				a.height = 22;
			}
		}
		
		// The helper targets the real craft button when there is one, or this whole entry
		// otherwise. Step 5 is tried only if step 2 was not shown.
		if(hud.helper != null && !(hud.highlighted instanceof CraftButton)){
			Group button =  (craftButton instanceof Button) ? craftButton : this;
			if(hud.helperOn(button, (byte) 2, recipeHolder.dna)){
				select(recipeHolder);
			}
			else if(hud.helperOn(button, (byte) 5, recipeHolder.dna)){
				select(recipeHolder);
			}
		}
		
		setChecked(true);
	}

	public void select(RecipeHolder recipeHolder2) {
		setChecked(false);		
	}
	
	/**
	 * The argument is ignored: the checked state always equals amount > 0.
	 */
	@Override public void setChecked(boolean isChecked) {
		super.setChecked(recipeHolder.amount > 0);
	}
	
	@Override public boolean touchDown(float x, float y, int pointer) {
		boolean r = false;
		
		if(recipeHolder.amount > 0) {
			// A disabled button consumes nothing and skips the default touch handling.
			if(!touchable) return r;
			
			hud.drag(this);
			hud.selectCraft(recipeHolder);
			setChecked(true);
		}
		else {
			// Uncraftable entries pulse their ingredients up to 1.6x to show what is missing.
			ingredients.action(Sequence.$(ScaleTo.$(1.6f, 1.6f, .25f), ScaleTo.$(1.6f, 1.6f, 1.5f), ScaleTo.$(1, 1, .25f)));
		}
		
		r = super.touchDown(x, y, pointer);
		return r;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		// The denied sound plays only once no pointer is still down.
		if(!Gdx.input.isTouched() && recipeHolder.amount == 0) {
			Sounds.play("Denied1");
		}
		
		super.touchUp(x, y, pointer);
	}
  

	
}
