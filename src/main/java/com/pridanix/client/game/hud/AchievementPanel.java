package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Repeat;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import fabrica.ge.Ge;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Achievement banner. Clicking the background toggles between the full banner and an icon-only
 * view.
 */
public class AchievementPanel extends Group implements ClickListener{

	private final Label label;
	private final Image bg;
	private final Image icon;
	private final Image helperIcon;
	private boolean expanded = true;
	private float lastWidth;

	public AchievementPanel(){
		
		height = 60;
		
		bg = new Image(HudAssets.skinAchievements);
		bg.setClickListener(this);
		bg.color.a = .85f;
		bg.y = -5;
		addActor(bg);
		
		icon = new Image(HudAssets.iconObjective);
		icon.x = 8;
		// Centres the icon vertically in the 60 px height.
		icon.y = (height - icon.height)/2;
		
		label = new Label("", HudAssets.labelDarkStyle);
		label.x = icon.x + icon.width + 4;
		label.y = 30;
	
		helperIcon = new Image();
		
		addActor(icon);
		addActor(label);
		addActor(helperIcon);

	}
	
	private void collapse(){
		expanded = false;
		// Icon-only width keeps the icon's 8 px left margin on both sides: for example 8 +
		// icon.width + 8.
		width = icon.width + icon.x + icon.x;
		label.visible = false;
		helperIcon.visible = false;
		
		bg.color.a = 0;
		bg.height = height;
		bg.width = width;
		bg.layout();
	}
	
	private void expand(){
		expanded = true;
		// Restores the width saved by the last show or showCompleted call.
		width = lastWidth;
		label.visible = true;
		helperIcon.visible = true;
		
		bg.color.a = .85f;
		bg.height = height;
		bg.width = width;
		bg.layout();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		
		if(expanded){
			collapse();
		}
		else{
			expand();
		}
	}

	public void hide() {
		visible = false;
	}

	/**
	 * The panel must already be on a stage, because stage.width() and stage.height() are read to
	 * centre it.
	 */
	public void show(Achievement achievement) {
		visible = true;
		
		label.setText(Ge.translate("achievement." + achievement.id));
		width = 150 + label.getPrefWidth();
		lastWidth = width;
		// Alpha starts at 0 so the fade-in begins from invisible.
		color.a = 0;
		
		x = (stage.width()-width)*.5f;
		y = (stage.height()-height)*.5f;
		// Fades in over 0.5 s. The second FadeIn starts at full alpha, so it acts as a 2 s hold.
		// The panel then slides to the stage origin in 0.5 s.
		action(Sequence.$(FadeIn.$(.5f), FadeIn.$(2f), MoveTo.$(0, 0, .5f)));
		
		TextureRegion region = achievement.icon();
		if(region != null){
			helperIcon.setRegion(region);
			helperIcon.width = region.getRegionWidth();
			helperIcon.height = region.getRegionHeight();
			helperIcon.x = width - helperIcon.width - 8;
			helperIcon.y = icon.y;
			helperIcon.visible = true;
			helperIcon.layout();
		}
		else{
			helperIcon.visible = false;
		}
		
		// Always ends expanded, even if the user had collapsed the panel before.
		expand();
	}

	public void showCompleted(Achievement achievement) {
		visible = true;
		
		label.setText(Ge.translate("achievement.Completed") + "" + Ge.translate("achievement." + achievement.id));
		helperIcon.setRegion(null);
		width = 100 + label.getPrefWidth();
		lastWidth = width;
		
		// Tips slide to the origin and blink the label 4 times at 0.4 s each. Other achievements
		// are centred and faded in like show().
		if(achievement.tip){
			action(MoveTo.$(0, 0, 1));
			label.color.a = 1;
			label.action(Repeat.$(Sequence.$(FadeTo.$(.1f, .2f), FadeTo.$(1, .2f)), 4));
		}
		else{
			color.a = 0;
			x = (stage.width()-width)*.5f;
			y = (stage.height()-height)*.5f;
			action(Sequence.$(FadeIn.$(.5f), FadeIn.$(2f), FadeIn.$(.5f)));
		}

		expand();
	}

}
