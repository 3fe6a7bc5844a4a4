/*
 * Fixed 500x200 paper panel shown when the waves are finished. It holds a wrapped, translated
 * message near the top and two 200-wide buttons: Continue removes the panel, and Main Menu stops
 * the session and returns to the menu.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

public class WavesCompletedPanel extends Group{
	
	public WavesCompletedPanel(){
		
		setSize(500, 200);
		
		Image bg = new Image(HudAssets.skinPaper);
		bg.setSize(getWidth(), getHeight());
		addActor(bg);
		
		Label message = new Label(Ge.translate("hud.WavesCompleted"), HudAssets.labelDarkStyle);
		message.setWrap(true);
		message.setAlignment(1);
		// The width is set before the preferred height is read below, since a wrapped label's
		// height depends on its width.
		message.setWidth(getWidth());
		message.setX(0);
		message.setY(getHeight() - message.getPrefHeight() - 20);
		addActor(message);
		
		Button button = HudUtils.textButton(Ge.translate("hud.ContinuePlaying"), HudAssets.textButttonStyle);
		button.setWidth(200);
		// (500 - 200) / 2 + 125 = 275, so Continue sits on the right half.
		button.setX((getWidth()-button.getWidth())*.5f + getWidth()*.25f);
		button.setY(20);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				remove();
			}
		});
		addActor(button);
		
		button = HudUtils.textButton(Ge.translate("hud.MainMenu"), HudAssets.textButttonStyle);
		button.setWidth(200);
		// (500 - 200) / 2 - 125 = 25, so Main Menu sits on the left half.
		button.setX((getWidth()-button.getWidth())*.5f - getWidth()*.25f);
		button.setY(20);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The session is stopped before the main menu is shown.
				C.stopSession(true);
				C.backToMainMenu();
			}
		});
		addActor(button);
	}

}
