/*
 * Centred HUD popup that announces an achievement with a translated label, an objective icon and
 * an optional achievement icon. show and showCompleted fill in the text and record the width in
 * lastWidth, then call expand, which applies that width to the background. Clicking the background
 * toggles between the full panel and a collapsed strip holding only the objective icon. Both show
 * methods read the stage size, so the panel must already be added to a stage.
 */
package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import fabrica.ge.Ge;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.game.assets.HudAssets;

public class AchievementPanel extends Group {

	private final Label label;
	private final Image bg;
	private final Image icon;
	private final Image helperIcon;
	private boolean expanded = true;
	/**
	 * Width chosen by the latest show or showCompleted call; expand restores it after a collapse.
	 */
	private float lastWidth;

	public AchievementPanel(){
		
		setHeight(60);
		
		bg = new Image(HudAssets.skinAchievements);
		// Only the background has a click listener, and it is resized to the whole panel, so a
		// click anywhere on the panel toggles it.
		bg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(expanded){
					collapse();
				}
				else{
					expand();
				}
			}
		});
		bg.getColor().a = .85f;
		bg.setY(-5);
		addActor(bg);
		
		icon = new Image(HudAssets.iconObjective);
		icon.setX(8);
		// Centres the objective icon vertically in the 60-pixel panel.
		icon.setY((getHeight() - icon.getHeight())/2);
		
		label = new Label("", HudAssets.labelDarkStyle);
		label.setX(icon.getX() + icon.getWidth() + 4);
		label.setY(30);
	
		helperIcon = new Image();
		
		addActor(icon);
		addActor(label);
		addActor(helperIcon);

	}
	
	private void collapse(){
		expanded = false;
		// Leaves an equal margin on each side of the icon: with an icon at x 8 that is 40 wide,
		// the collapsed width is 56.
		setWidth(icon.getWidth() + icon.getX() + icon.getX());
		label.setVisible(false);
		helperIcon.setVisible(false);
		
		// Alpha 0 hides the background, but it still takes hits, so clicking the collapsed strip
		// expands the panel again.
		bg.getColor().a = 0;
		bg.setSize(getWidth(), getHeight());
	}
	
	private void expand(){
		expanded = true;
		setWidth(lastWidth);
		label.setVisible(true);
		helperIcon.setVisible(true);
		
		bg.getColor().a = .85f;
		bg.setSize(getWidth(), getHeight());
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * The panel must already be on a stage, because the stage size is read to centre it.
	 */
	public void show(Achievement achievement) {
		setVisible(true);
		
		label.setText(Ge.translate("achievement." + achievement.id));
		// Adds 150 pixels for the icons and margins around the label; for example, a 200-pixel
		// label gives a 350-pixel panel.
		setWidth(150 + label.getPrefWidth());
		lastWidth = getWidth();
		getColor().a = 0;
		
		// Centres the panel on the stage: an 800-wide stage and a 350-wide panel give x = 225.
		setX((getStage().getWidth()-getWidth())*.5f);
		setY((getStage().getHeight()-getHeight())*.5f);
		// Fades in over 0.5 s. The second fadeIn starts at full alpha, so it acts as a 2 s hold.
		// The panel then slides to the stage origin in 0.5 s.
		addAction(sequence(fadeIn(.5f), fadeIn(2f), moveTo(0, 0, .5f)));
		
		Drawable region = achievement.icon();
		if(region != null){
			helperIcon.setDrawable(region);
			helperIcon.setSize(region.getMinWidth(), region.getMinHeight());
			// Right-aligns the achievement icon 8 pixels from the panel edge, at the objective
			// icon's height.
			helperIcon.setX(getWidth() - helperIcon.getWidth() - 8);
			helperIcon.setY(icon.getY());
			helperIcon.setVisible(true);
		}
		else{
			helperIcon.setVisible(false);
		}
		
		expand();
	}

	public void showCompleted(Achievement achievement) {
		setVisible(true);
		
		label.setText(Ge.translate("achievement.Completed") + "" + Ge.translate("achievement." + achievement.id));
		// A completed achievement shows no achievement icon.
		helperIcon.setDrawable(null);
		setWidth(100 + label.getPrefWidth());
		lastWidth = getWidth();
		
		// A tip slides from wherever the panel is to the stage origin over one second, while its
		// label blinks four times (0.2 s down to alpha 0.1, 0.2 s back), 1.6 s in all.
		if(achievement.tip){
			addAction(moveTo(0, 0, 1));
			label.getColor().a = 1;
			label.addAction(repeat(4, sequence(alpha(.1f, .2f), alpha(1, .2f))));
		}
		else{
			getColor().a = 0;
			setX((getStage().getWidth()-getWidth())*.5f);
			setY((getStage().getHeight()-getHeight())*.5f);
			// Fades in over 0.5 s and is then held at full alpha for a further 2.5 s; the panel is
			// not moved or hidden afterwards.
			addAction(sequence(fadeIn(.5f), fadeIn(2f), fadeIn(.5f)));
		}

		expand();
	}

}
