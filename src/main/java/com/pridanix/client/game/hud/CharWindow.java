/*
 * A character options window with a name field, a row of four character DNA buttons, and Resume
 * and Quit buttons. show must run first, since the listeners use the entity and selected DNA that
 * it sets. Picking a character updates the checked button, applies a new DNA locally, sends
 * message 9 to the server and closes the window. Resume sends message 10 only when the name was
 * changed, then closes the window. Quit stops the session. Both Resume and Quit hide the on-screen
 * keyboard.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CharWindow extends Window {

	private Entity entity;
	protected Dna selectedDna;
	/**
	 * Maps each offered DNA to its button, so select can set the checked state of every button.
	 */
	private final Map<Dna, Button> chars = new HashMap<Dna,Button>();
	private final TextField nameField;
	
	public CharWindow(Hud hud, float width, float height) {
		super(hud, width, height);
		
		Group contents = new Group();
		// Content is inset 10 px inside the window's content area.
		contents.setBounds(10, 10, getContentWidth()-10*2, getContentHeight()-10*2);

		
		
		nameField = new TextField("", HudAssets.textFieldStyle);
		nameField.setName("NAME TEXT FIELD");
		nameField.setTouchable(Touchable.enabled);
		nameField.setWidth(contents.getWidth());
		nameField.setHeight(50);
		nameField.setY(contents.getHeight() - nameField.getHeight());
		nameField.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Gives the field keyboard focus and opens the on-screen keyboard, so typing works
				// on touch devices.
				C.hud.stage.setKeyboardFocus(nameField);
				nameField.getOnscreenKeyboard().show(true);
			}
		});
		nameField.addListener(new InputListener(){
			@Override
			public boolean keyTyped(InputEvent event, char character) {
				return super.keyTyped(event, character);
			}
		});
		
		contents.addActor(nameField);
		
		// Fits four square buttons with 10 px gaps; a 400 px wide content gives size 90 and
		// buttons at x 0, 100, 200 and 300.
		float size = contents.getWidth() / 4 - 10;
		float x = 0;
		// The button row sits 10 px below the name field.
		float y = nameField.getY() - size - 10;
		
		ArrayList<Dna> list = new ArrayList<Dna>();
		list.add(DnaMap.get("Player1"));
		list.add(DnaMap.get("Player2"));
		list.add(DnaMap.get("Player3"));
		list.add(DnaMap.get("Player4"));

		for(Dna dna:list) {
			Button imageButton = charButton(dna, x, y, size);
			contents.addActor(imageButton);
			x += 10+size;
		}
		
		Button resumeB = HudUtils.textButton(Ge.translate("options.Resume"), HudAssets.textButttonStyle);
		// Resume and Quit split the width, each (width - 10) / 2 wide, with Quit starting 5 px
		// after Resume.
		resumeB.setBounds(0, 0, (contents.getWidth()-10)/2, 60);
		resumeB.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				String name = nameField.getText();
				// This relies on show having replaced a null name with an empty string; an
				// unchanged name sends nothing.
				if(!entity.charState.name.equals(name)) {
					entity.charState.name = name;
					// 10: character state message
					C.messenger.send(10, entity.charState);
				}
				C.hud.setWindowState(Hud.WindowState.NONE);
				nameField.getOnscreenKeyboard().show(false);
			}
		});
		contents.addActor(resumeB);
		
		Button quitB = HudUtils.textButton(Ge.translate("options.Quit"), HudAssets.textButttonStyle);
		quitB.setColor(1, 0.7f, 0.7f, 1);
		quitB.setBounds(resumeB.getWidth()+5, 0, (contents.getWidth()-10)/2, 60);
		quitB.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				nameField.getOnscreenKeyboard().show(false);
				C.stopSession(true);
			}
		});
		contents.addActor(quitB);
		
		contents(contents);		

	}

	/**
	 * Builds a square button showing the DNA's icon for the player and registers it in chars; a
	 * click applies that character.
	 */
	private Button charButton(final Dna dna, float x, float y, float size) {
		Button imageButton = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonUp, HudAssets.skinButtonDown);
		imageButton.setBounds(x, y, size, size);
		imageButton.add(new Image(C.context.entitiyControllers[dna.id].icon(C.player)));
		imageButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				selectedDna = dna;
				select();
				// DNAs are compared by reference; only a different DNA updates entity.dnaState
				// locally and sends a DnaState with the entity's id.
				if(entity.dna != selectedDna) {
					Ge.log.v(entity + " changed DNA to " + selectedDna.name);
					entity.dnaState.dna = selectedDna;
					DnaState state = new DnaState();
					state.dna = selectedDna;
					state.id = entity.id;
					// 9: DNA state message
					C.messenger.send(9, state);
				}
				C.hud.setWindowState(Hud.WindowState.NONE);
			}
		});	
		chars.put(dna, imageButton);
		return imageButton;
	}
	
	/**
	 * Checks the button whose DNA equals selectedDna and unchecks all others.
	 */
	private void select() {
		for(Map.Entry<Dna, Button> entry:chars.entrySet()) { 
			entry.getValue().setChecked(selectedDna.equals(entry.getKey()));
		}
	}

	/**
	 * Loads the entity into the window, fills the name field and marks its current DNA, then shows
	 * the window.
	 */
	public void show(Entity entity) {
		setIcon(C.context.getEntityIcon(entity));
		
		setTitle("Character");
		this.entity = entity;
		this.selectedDna = entity.dna;
		// Replaces a null name with an empty string, so the name field and Resume's comparison get
		// a non-null value.
		if(entity.charState.name == null) entity.charState.name = "";
		nameField.setText(entity.charState.name);
		
		select();
		this.setVisible(true);
	}
}
