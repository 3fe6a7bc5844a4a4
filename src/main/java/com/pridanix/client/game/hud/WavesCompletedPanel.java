package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;

public class WavesCompletedPanel extends Group{
	
	public WavesCompletedPanel(){
		
		width = 500;
		height = 200;
		
		Image bg = new Image(HudAssets.skinPaper);
		bg.width = width;
		bg.height = height;
		addActor(bg);
		
		Label message = new Label(Ge.translate("hud.WavesCompleted"), HudAssets.labelDarkStyle);
		message.setWrap(true);
		message.setAlignment(1);
		message.width = width;
		message.x = 0;
		message.y = height - message.getPrefHeight() - 20;
		addActor(message);
		
		Button button = HudUtils.textButton(Ge.translate("hud.ContinuePlaying"), HudAssets.textButttonStyle);
		button.width = 200;
		// Both 200 px buttons are offset by a quarter of the 500 px width from the centre:
		// Continue at x 275, Main Menu at x 25.
		button.x = (width-button.width)*.5f + width*.25f;
		button.y = 20;
		button.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				// Continue only removes this panel and leaves the session running.
				markToRemove(true);
			}
		});
		addActor(button);
		
		button = HudUtils.textButton(Ge.translate("hud.MainMenu"), HudAssets.textButttonStyle);
		button.width = 200;
		button.x = (width-button.width)*.5f - width*.25f;
		button.y = 20;
		button.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				// The session is stopped before returning to the menu.
				C.stopSession(true);
				C.backToMainMenu();
			}
		});
		addActor(button);
	}

}
