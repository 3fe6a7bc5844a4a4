/*
 * Plays a 30 second intro of a slowly zooming and panning picture with fading story text and intro
 * music, then runs the callback. BACK or a touch sets the timer to zero, which ends the intro on
 * the next counted frame.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class IntroScreen extends BaseScreen {

	private final Texture texture;
	private final Image logo;
	private final Label label;
	private final Runnable callback;

	/**
	 * Seconds left; it is also read once in the constructor as the zoom duration.
	 */
	public float timer = 30;
	private int frame;

	public IntroScreen(Runnable callback) {
		this.callback = callback;

		texture = new Texture("data/intro.jpg");
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		logo = new Image(texture);
		logo.setWidth(stage.getWidth());
		// A square image, stage width on each side, aligned to the top of the stage.
		logo.setHeight(stage.getWidth());
		logo.setY(stage.getHeight() - logo.getHeight());
		logo.setScaling(Scaling.fill);
		logo.getColor().a = 0;

		logo.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(3),
				Actions.scaleTo(1.3f, 1.3f, timer),
				Actions.moveTo(-logo.getWidth() * 0.15f, logo.getY(), 30)),
				Actions.fadeOut(1)));

		stage.addActor(logo);

		label = new Label(Ge.translate("intro.Story"), HudAssets.labelLightStyle);
		label.setAlignment(Align.center);
		label.setWrap(true);
		label.setX(20);
		label.setWidth(stage.getWidth() - 40);
		label.setHeight(stage.getHeight() / 2);
		label.getColor().a = 0;

		// Fades in for 3s, holds for 26s and fades out for 1s, adding up to the 30 second timer.
		label.addAction(Actions.sequence(Actions.fadeIn(3),
				Actions.alpha(1, 30 - 4),
				Actions.fadeOut(1)));

		stage.addActor(label);
		this.playMusic = "Intro";
	}

	@Override
	protected void back() {
		timer = 0;
	}

	@Override
	public void hide() {
		// The intro texture belongs to this screen; the base hide then disposes the stage.
		texture.dispose();

		super.hide();
	}

	@Override
	public void render(float delta) {
		// Nothing is counted or checked during the first six render calls. A BACK in that time
		// leaves timer at 0 and ends the intro on the seventh call, but a touch then is missed.
		if (frame > 5) {
			timer -= delta;
			if (timer <= 0) {
				// Once time is up, the callback runs and nothing is drawn; it runs again on each
				// later render while this screen stays active.
				callback.run();
				return;
			}

			if (Gdx.input.justTouched()) {
				timer = 0;
			}
		}
		frame++;
		super.render(delta);
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}
}
