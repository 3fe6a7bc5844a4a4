/*
 * Shows the slots of another entity's container as a grid of SlotButtons, at most three per row,
 * under a coloured header. show sizes the window for the container and builds one button per slot.
 * act compares the entity's containerLastModified with the last seen value and refreshes the
 * buttons from the slots when they differ. Clicking a filled slot picks its item into the player's
 * container when that has room, and flies the icon to the backpack. Clicking an empty slot closes
 * the window.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.inventory.InventorySlot;

import java.util.ArrayList;

public class CollectWindow extends Group {

	private final ArrayList<SlotButton> slotButtons = new ArrayList<SlotButton>();
	private Image bg, icon;
	
	private int columns;
	public final Group itemsPanel;
	/**
	 * Last modification stamp seen from the selected entity; act refreshes the buttons whenever
	 * the entity's stamp differs.
	 */
	private long lastModified;
	private Entity selected;
	/**
	 * Set by a slot click; the next refresh closes the window if every slot is empty, and every
	 * refresh clears the flag.
	 */
	private boolean closeIfEmpty;

	public CollectWindow(float width, float height) {
		setSize(width, height);
		
		bg = new Image(HudAssets.skinWindow);
		bg.setColor(0.9375f, 0.703125f, 0.1953125f, 1.0f);
		bg.setSize(width, height);
		addActor(bg);
		
		icon = new Image();
		icon.setWidth(30);
		icon.setHeight(30);
		icon.setX(10);
		icon.setY(getHeight() - icon.getHeight());
		addActor(icon);
		
		columns = 3;
		
		itemsPanel = new Group();
		addActor(itemsPanel);
		
		setVisible(false);
	}

	/**
	 * Copies each slot's first item into the matching button; slotButtons must hold one button per
	 * slot, as built by show.
	 */
	private void update() {
		if(selected == null) {
			closeIfEmpty = false;
			return;
		}
		
		Inventory<Entity> container = selected.inventory();
		boolean empty = true;
		for(int i = 0; i < selected.dna.container.size; i++) {
			SlotButton slotButton = slotButtons.get(i);
			Entity item = container.slots.get(i).first();
			slotButton.set(item);
			if(item != null) 
				empty = false;
		}
		// The window closes only when emptiness follows a click, so a container that was empty
		// already stays open.
		if(empty && closeIfEmpty) {
			C.hud.setWindowState(Hud.WindowState.NONE);
		}
		closeIfEmpty = false;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// check for container modifications
		if(selected != null && lastModified != selected.containerLastModified) {
			// Storing the stamp before update means each change triggers one refresh.
			lastModified = selected.containerLastModified;
			update();
		}
	}
	
	/**
	 * Sizes the window for the entity's container and rebuilds one button per slot, dropping the
	 * previous buttons.
	 */
	public void show(Entity selected) {
		icon.setDrawable(C.context.getEntityIcon(selected.dna));
		
		this.selected = selected;
		this.setVisible(true);
		
		Inventory<Entity> container = selected.inventory();

		// update size
		Dna dna = selected.dna;
		float buttonSize = 80;
		float pad = 5;
		// 50px header plus whole rows of buttons, at least one, e.g. 6 slots give 50 + 160 + 10 = 220
		// and 10 slots (4 rows) give 50 + 320 + 10 = 380.
		setHeight(50 + Math.max(buttonSize*((dna.container.size + columns - 1)/columns), buttonSize) + pad*2);
		// Width uses at most three columns: 2 slots give 2 * 80 + 10 = 170 and 6 slots give 250.
		setWidth(Math.min(dna.container.size, columns) * buttonSize + pad*2);
		itemsPanel.clear();
		// The panel takes the full area below the 50 px header.
		itemsPanel.setSize(getWidth(), getHeight() - 50);
		
		// reset field
		slotButtons.clear();

		// add fields
		float y = itemsPanel.getHeight() - buttonSize -pad;
		// Filling starts at the panel's top-left, pad from the edges, and moves right across the
		// row.
		float x = pad;
		int count = 0;
		for (int i = 0; i < dna.container.size; i++) {
			InventorySlot<Entity> slot = container.slots.get(i);
			SlotButton slotButton = new SlotButton(slot.first(), buttonSize);
			slotButton.setPosition(x, y);
			itemsPanel.addActor(slotButton);
			slotButtons.add(slotButton);
			count++;
			// After three buttons the next one starts a new row 80 lower at the left edge.
			if(count == columns)  { 
				count = 0;
				y -= buttonSize;
				x = pad;
			}
			else x += buttonSize;
		}
		
		// The header icon is moved to 10 px below the new top, and the background is resized to
		// the window's new size.
		icon.setY(getHeight() - icon.getHeight()-10);
		bg.setSize(getWidth(), getHeight());
	}
	
	/**
	 * A square slot button holding one item; its click reads and changes the window's closeIfEmpty
	 * flag.
	 */
	class SlotButton extends Button {
		Entity item;
		Image icon;
		
		SlotButton(Entity item, float size) {
			super(HudAssets.skinSmallButtonUp, HudAssets.skinSmallButtonDown);
			this.setColor(0.9375f, 0.703125f, 0.1953125f, 1.0f);
			setSize(size, size);
			
			icon = new Image();
			// The icon ignores touches so that clicks reach the button.
			icon.setTouchable(Touchable.disabled);
			icon.setSize(50, 50);
			// The origin is set to the icon's centre, so any scaling or rotation turns around the
			// middle.
			icon.setOrigin(25, 25);
			icon.setPosition((size - icon.getWidth())/2, (size - icon.getHeight())/2);
			addActor(icon);
			
			addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A filled slot asks for the window to close if the container ends up empty.
					if(SlotButton.this.item != null) {
						closeIfEmpty = true;
						// The pick runs only if the player's container has room; otherwise the
						// click only clears the slot's item.
						if(!C.player.isContainerFull()) {
							Hud.PICK.execute(SlotButton.this.item);
							C.hud.flyingIcon(
									SlotButton.this.icon.getDrawable(), 
									SlotButton.this.icon,
									C.hud.backPackButton, 30, 30, 0);
						}
						// The item is cleared whether or not it was picked, so another click on
						// this slot closes the window until a refresh sets it again.
						SlotButton.this.item = null;
					} else {
						C.hud.setWindowState(Hud.WindowState.NONE);
					}
				}
			});
			
			set(item);
		}
		
		/**
		 * A non-null item is stored and shows its icon; null only hides the icon.
		 */
		public void set(Entity item) {
			if(item != null) {
				this.item = item;
				icon.setDrawable(C.context.getEntityIcon(item));
				icon.setVisible(true);
			} else {
				icon.setVisible(false);
			}

		}
	}
}
