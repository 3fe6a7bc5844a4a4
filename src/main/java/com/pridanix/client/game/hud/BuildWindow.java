/*
 * Lists the recipes a crafter can make as a three-column grid of BuildItemButton tiles inside a
 * scroll pane, under a header with the crafter's icon and name. show stores the crafter and the
 * build or craft mode, then calls update. update rebuilds every tile from the recipes gathered
 * from the crafter and the player's container, sorted by level, controller priority and name. The
 * header and scroll position are reset only when the crafter changes. Clicking the title label
 * closes the window.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.RecipeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuildWindow extends Group {
	
	private final int columns = 3;

	private Image bg, icon;
	private Label titleLabel;
	final float pad = 5f;
	public final Group itemsPanel;
	private final ScrollPane scrollPane;
	private Entity crafter;
	/**
	 * Orders recipes by DNA level ascending, then by the controller's recipe priority ascending,
	 * then by DNA name in string order.
	 */
	Comparator<RecipeHolder> recipeComparator = new Comparator<RecipeHolder>() {
		
		@Override
		public int compare(RecipeHolder a, RecipeHolder b) {
			if(a.dna.level < b.dna.level) return -1;
			if(a.dna.level > b.dna.level) return 1;
			EntityController ctrl1 = C.context.getController(a.dna);
			EntityController ctrl2 = C.context.getController(b.dna);
			if(ctrl1.recipePriority() < ctrl2.recipePriority()) return -1;
			if(ctrl1.recipePriority() > ctrl2.recipePriority()) return 1;
			return a.dna.name.compareTo(b.dna.name);
		}
	};
	private Entity lastCrafter;
	private boolean isBuildType;

	public BuildWindow(float width, float height) {
		
		setSize(width, height);
		
		bg = new Image(HudAssets.skinWindow);
		bg.setColor(0.35f, 0.55f, 0.75f, 1.0f);
		bg.setSize(width, height);
		addActor(bg);
		
		// alignment 1 = center
		Label closeB = new Label("X", HudAssets.labelLightStyle);
		closeB.setColor(1, 1, 1, 0.75f);
		closeB.setAlignment(1);
		closeB.setSize(50, 50);
		closeB.setPosition(width - closeB.getWidth() - pad*2, getHeight() - closeB.getHeight());
		addActor(closeB);
		
		icon = new Image();
		icon.setWidth(50);
		icon.setHeight(50);
		icon.setX(pad*2);
		icon.setY(getHeight() - icon.getHeight());
		addActor(icon);
		
		titleLabel = new Label("", HudAssets.labelLightStyle);
		titleLabel.setBounds(0, getHeight() - icon.getHeight(), width, icon.getHeight());
		titleLabel.setAlignment(1, 1);
		// The title label spans the whole header row, so a click on it closes the window through
		// the HUD.
		titleLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.hud.setWindowState(Hud.WindowState.NONE);
			}
		});
		addActor(titleLabel);
		
		itemsPanel = new Group();
			
		scrollPane = new ScrollPane(itemsPanel);
		// The scroll pane fills the window below the 50 px header, inset by pad on each side.
		scrollPane.setBounds(pad, pad, width - pad*2, height - pad*2 - icon.getHeight());
		addActor(scrollPane);
		
		
		
		setVisible(false);
	}

	/**
	 * Must run before update, which reads the crafter and mode stored here.
	 */
	public void show(Entity crafter, boolean isBuildType) {
		setVisible(true);
		this.crafter = crafter;
		this.isBuildType = isBuildType;
		update();
	}
	
	public void update() {
		
		ArrayList<RecipeHolder> crafts = RecipeHolder.getAllRecipesFrom(crafter, C.player.getContainer());
		Collections.sort(crafts, recipeComparator);
		// Each of the three columns takes an equal share of the scroll pane's width.
		float itemWidth = scrollPane.getWidth() / columns;
		float itemHeight = 180;
		
		itemsPanel.setWidth(scrollPane.getWidth());
		// Rows come from integer division plus one: 7 recipes give 180 * 3 = 540, and 6 recipes
		// also give 540, one row more than needed.
		float panelHeight = itemHeight * (crafts.size() / columns + 1);
		// Keeping the panel at least as tall as the pane keeps a short list at the top, since rows
		// are placed downward from the panel's top.
		itemsPanel.setHeight(Math.max(panelHeight, scrollPane.getHeight()));
		float y = itemsPanel.getHeight() - itemHeight;
		float x = 0;
		int i = 0;
		// Old tiles are removed before the new ones are added, so each call shows only the current
		// recipes.
		itemsPanel.clear();
		for (int j = 0; j < crafts.size(); j++) {
			BuildItemButton childButton = new BuildItemButton(itemWidth, itemHeight, crafts.get(j), crafter, isBuildType);
			childButton.setPosition(x, y);
			itemsPanel.addActor(childButton);
			// After the third tile in a row, placement goes back to the left edge one row lower.
			if (++i == columns) {
				i = 0;
				y -= itemHeight;
				x = 0;
			} else {
				x+=itemWidth;
			}
		}
		
		// Refreshing the same crafter keeps the scroll position; a new crafter gets a new title
		// and icon and scrolls to the top.
		if(lastCrafter != crafter) {
			lastCrafter = crafter;
			titleLabel.setText(crafter.name);
			icon.setDrawable(C.context.getEntityIcon(crafter.dna));
			scrollPane.setScrollY(0);
		}
		// Re-lays out the pane so it picks up the panel's new size.
		scrollPane.layout();
	}

	
	
}
