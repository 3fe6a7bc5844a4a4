/*
 * Shows a splash image that fades in, then runs the one-time startup loading and hands over to the
 * main menu. render() waits a few frames, then raises alpha by the frame delta until it passes 1.
 * Only then does it call initialize(), so loading starts once the image is fully visible. On
 * success it switches to MainScreen; on failure it reports the error and stays on the splash.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pridanix.client.C;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.assets.SharedAssets;

import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;

import java.io.IOException;
import java.util.Locale;

public class SplashScreen extends BaseScreen {
	/**
	 * Counts render calls. The fade starts only once this exceeds 5, that is, from the seventh
	 * call.
	 */
	private int frame;

	private final Texture texture = new Texture("data/splash.jpg");
	private final Image logo;
	private float alpha;

	public SplashScreen() {
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		logo = new Image(texture);
		logo.setX((stage.getWidth() - logo.getWidth()) / 2);
		logo.setY((stage.getHeight() - logo.getHeight()) / 2);
		alpha = 0;
		logo.getColor().a = alpha;
		stage.addActor(logo);
		playMusic = null;
	}

	/**
	 * Must finish before MainScreen is built, because that screen calls Ge.translate and uses the
	 * HUD assets, settings and game manager created here.
	 */
	private void initialize() throws IOException {
		//language
		Locale systemLocale = Locale.getDefault();
		Ge.translate = new Translate(systemLocale, "en", "pt", "es", "it");
		Ge.translate.setDebug(C.debug);
		Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));
		Ge.log.v("Locale: " + systemLocale + " selected translation: " + Ge.translate.getLanguage());

		C.initGameXML();
		SharedAssets.create();

		Sounds.create();
		Sounds.loadFromGameXML();

		TerrainAssets.create();
		FrameBuffers.create();

		HudAssets.create();
		HudAssets.loadBackgroundTexture();

		C.credits.load();
		C.settings.load();
		C.objectives.init();

		C.gameManager = new GameManager();

		Ge.log.v("initialized");
	}

	@Override
	protected void back() {
		Gdx.app.exit();
	}

	@Override
	public void hide() {
		// Frees the splash texture and the screen's own resources once another screen replaces
		// this one.
		texture.dispose();
		dispose();
	}

	@Override
	public void render(float delta) {
		if (frame > 5) {
			if (alpha < 1) {
				alpha += delta;
				// Alpha grows by elapsed seconds, so the fade lasts about one second. Passing 1
				// triggers loading only once, because alpha then stays at 1 even if loading
				// throws.
				if (alpha > 1) {
					alpha = 1;

					try {
						initialize();
						C.game.setScreen(new MainScreen());
						return;
					} catch (Throwable t) {
						t.printStackTrace();
						Ge.log.e("Unable to load assets, please try reinstalling", t);
						C.events.onDeviceError("Unable to load assets, please try reinstalling", t);
					}
				}
			}

			logo.getColor().a = alpha;
		}
		frame++;

		super.render(delta);
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}
}
