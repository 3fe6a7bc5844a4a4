/*
 * Builds the main menu on the stage and wires each button to the global C services. Whether a
 * saved "map" entity exists decides between two flows: a start flow that plays the intro first,
 * and a continue flow that also offers a reset. Buttons are stacked downward from the logo, and
 * the three toggles write straight into C.settings and save it. The two static flags make the
 * startup and quit ads fire once per loaded class rather than once per screen instance, and a
 * stored preference gates a one-time news overlay.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.server.world.EntityDao;

import fabrica.ge.Ge;

public class MainScreen extends BaseScreen {
	/**
	 * Static, so returning to this screen later in the same run does not show the quit ad again;
	 * only back() sets it.
	 */
	private static boolean quitAdDisplayed;
	private static boolean startupAdDisplayed;

	private Group newsPanel;
	/**
	 * Width of each settings toggle, used to step the toggles 60 units apart (50 plus spacing).
	 */
	private final float checkSize = 50;
	private final float spacing = 10;
	private final float spacingDouble = spacing * 2;

	public MainScreen() {
		addBackground();

		// No saved map means a first run: the start button then plays the intro first, and the
		// reset button is never added.
		boolean isFirstPlay = !EntityDao.create("map").exists();

		Image logo = new Image(HudAssets.logo);
		logo.setScaling(Scaling.fit);
		logo.setWidth(stage.getWidth() * 0.9f);
		logo.setX((stage.getWidth() - logo.getWidth()) / 2);
		logo.setY(stage.getHeight() - logo.getHeight() - spacingDouble);

		TextButton startButton = new TextButton(Ge.translate("main.StartGame"), HudAssets.textButttonStyle);
		startButton.setColor(0.25f, 1.0f, 0.25f, 1);
		startButton.setWidth(300);
		startButton.setHeight(80);
		startButton.setX((stage.getWidth() - startButton.getWidth()) / 2);
		// spacingDouble * 4 is 80, so the start button sits 80 units below the logo's bottom edge.
		startButton.setY(logo.getY() - startButton.getHeight() - spacingDouble * 4);
		final boolean startGame = isFirstPlay;
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (startGame) {
					C.game.setScreen(new IntroScreen(new Runnable() {
						@Override
						public void run() {
							C.gameManager.startGame();
						}
					}));
				} else {
					C.gameManager.startGame();
				}
			}
		});

		Button resetButton = new TextButton(Ge.translate("main.ResetGame"), HudAssets.textButttonStyle);
		resetButton.setColor(0.9f, 0.8f, 0.6f, 1);
		resetButton.setWidth(300);
		resetButton.setHeight(60);
		resetButton.setX((stage.getWidth() - resetButton.getWidth()) / 2);
		resetButton.setY(startButton.getY() - resetButton.getHeight() - spacingDouble);
		resetButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.events.onConfirm(Ge.translate("main.ResetGame.Confirm"), new Runnable() {
					@Override
					public void run() {
						// Posted via postRunnable so the deletion and the screen switch run on the
						// libGDX render thread, whichever thread invokes the confirm callback.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Map, credits and objectives are all cleared before the intro
								// starts, so the new game does not pick up the progress these
								// held.
								C.gameManager.delete("map");
								C.credits.reset();
								C.objectives.delete();

								C.game.setScreen(new IntroScreen(new Runnable() {
									@Override
									public void run() {
										C.gameManager.startGame();
									}
								}));
							}
						});
					}
				});
			}
		});

		Button joinButton = new TextButton(Ge.translate("main.JoinGame"), HudAssets.textButttonStyle);
		joinButton.setColor(0.9f, 0.8f, 0.6f, 1);
		joinButton.setWidth(300);
		joinButton.setHeight(60);
		joinButton.setX((stage.getWidth() - joinButton.getWidth()) / 2);
		// Provisional spot 50 units below the start button, used on a first run; it is moved below
		// the reset button further down when reset is shown.
		joinButton.setY(startButton.getY() - joinButton.getHeight() - spacing * 5);
		joinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.game.setScreen(new JoinGameScreen());
			}
		});

		Button facebookButton = new TextButton(Ge.translate("main.Social"), HudAssets.textButttonStyle);
		facebookButton.setColor(0.9f, 0.8f, 0.6f, 1);
		facebookButton.setWidth(300);
		facebookButton.setHeight(60);
		facebookButton.setX((stage.getWidth() - facebookButton.getWidth()) / 2);
		facebookButton.setY(120);
		facebookButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.events.onOpenSite();
			}
		});

		// 170 wide fits three 50-unit toggles with two 10-unit gaps, at x = 0, 60 and 120.
		Group configGroup = new Group();
		configGroup.setHeight(50);
		configGroup.setWidth(170);
		configGroup.setY(20);
		configGroup.setX((stage.getWidth() - configGroup.getWidth()) / 2);

		// The up drawable shows the off icon and the checked drawable shows the on icon, so the
		// checked state mirrors the setting.
		final Button musicButton = new Button(HudAssets.iconMusicOff, HudAssets.iconMusicOn, HudAssets.iconMusicOn);
		musicButton.setSize(50, 50);
		musicButton.setX(0);
		musicButton.setChecked(C.settings.musicEnabled);
		musicButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.settings.musicEnabled = !C.settings.musicEnabled;
				C.settings.save();

				// Sets checked from the setting rather than trusting the button's own click
				// toggle, which keeps the icon and the saved value in step.
				musicButton.setChecked(C.settings.musicEnabled);

				// Only disabling acts on playback here; enabling just stores the flag.
				if (!C.settings.musicEnabled) {
					Sounds.stopMusic(false);
				}
			}
		});
		configGroup.addActor(musicButton);

		final Button soundsButton = new Button(HudAssets.iconSoundOff, HudAssets.iconSoundOn, HudAssets.iconSoundOn);
		soundsButton.setSize(50, 50);
		soundsButton.setChecked(C.settings.soundEnabled);
		soundsButton.setX(musicButton.getX() + checkSize + spacing);
		soundsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.settings.soundEnabled = !C.settings.soundEnabled;
				C.settings.save();

				soundsButton.setChecked(C.settings.soundEnabled);
			}
		});
		configGroup.addActor(soundsButton);

		final Button vibrateButton = new Button(HudAssets.iconVibrateOff, HudAssets.iconVibrateOn, HudAssets.iconVibrateOn);
		vibrateButton.setSize(50, 50);
		vibrateButton.setChecked(C.settings.vibrate);
		vibrateButton.setX(soundsButton.getX() + checkSize + spacing);
		vibrateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.settings.vibrate = !C.settings.vibrate;
				C.settings.save();

				vibrateButton.setChecked(C.settings.vibrate);
			}
		});
		configGroup.addActor(vibrateButton);


		stage.addActor(logo);

		if (!isFirstPlay) {
			startButton.setText(Ge.translate("main.ContinueGame"));
			stage.addActor(resetButton);
			// Reset sits at startY - 80, so join moves to reset.Y - 80, which is startY - 160,
			// instead of overlapping reset.
			joinButton.setY(resetButton.getY() - spacingDouble - joinButton.getHeight());
		}
		stage.addActor(startButton);
		stage.addActor(joinButton);

		stage.addActor(facebookButton);

		stage.addActor(configGroup);

		Label versionLabel = new Label(C.version, HudAssets.labelSmallLightStyle);
		versionLabel.setSize(50, 20);
		versionLabel.setPosition(spacing, stage.getHeight() - spacing - versionLabel.getHeight());
		stage.addActor(versionLabel);

		Preferences prefs = Gdx.app.getPreferences("pridanix.settings");
		// The overlay appears only when the stored value is exactly 1. The default 0 and the value
		// 2 written below both skip it, so it shows at most once.
		int newsVersion = prefs.getInteger("news", 0);
		if (newsVersion == 1) {
			addNewsPanel();
		}
		prefs.putInteger("news", 2);
		prefs.flush();
	}

	/**
	 * Adds a full-stage overlay made of a half-transparent black backdrop and a centred paper
	 * panel at 90% width and 70% height, holding the title and the wrapped message. Tapping the
	 * backdrop outside the panel, or tapping the title, removes the whole overlay through
	 * newsPanel.
	 */
	private void addNewsPanel() {
		newsPanel = new Group();
		newsPanel.setSize(stage.getWidth(), stage.getHeight());
		stage.addActor(newsPanel);

		Image bgImage = new Image(HudAssets.white);
		bgImage.setColor(0,0,0,0.5f);
		bgImage.setSize(stage.getWidth(), stage.getHeight());
		bgImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newsPanel.remove();
			}
		});
		newsPanel.addActor(bgImage);

		Group newsGroup = new Group();
		newsGroup.setSize(stage.getWidth() * 0.9f, stage.getHeight() * 0.7f);
		newsGroup.setX((stage.getWidth() - newsGroup.getWidth()) / 2);
		newsGroup.setY((stage.getHeight() - newsGroup.getHeight()) / 2);
		newsPanel.addActor(newsGroup);

		Image bg = new Image(HudAssets.skinPaper);
		bg.setColor(0.8f, 0.7f, 0.5f, 1);
		bg.setSize(newsGroup.getWidth(), newsGroup.getHeight());
		newsGroup.addActor(bg);

		Label closeButton = new Label("X", HudAssets.labelLightStyle);
		closeButton.setSize(20, 20);
		closeButton.setPosition(newsGroup.getWidth() - 20 - spacingDouble, newsGroup.getHeight() - 20 - spacingDouble);
		newsGroup.addActor(closeButton);

		Label titleLabel = new Label(Ge.translate("news.Title"), HudAssets.labelLightStyle);
		// centered
		titleLabel.setAlignment(1);
		titleLabel.setBounds(0, newsGroup.getHeight() - 20 - spacingDouble, newsGroup.getWidth(), 20);
		titleLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newsPanel.remove();
			}
		});
		newsGroup.addActor(titleLabel);

		Label newsLabel = new Label(Ge.translate("news.Message"), HudAssets.labelLightStyle);
		newsLabel.setWrap(true);
		// top | left
		newsLabel.setAlignment(10);
		// Fills the panel below the title with a 20-unit margin: with panel height H the title
		// sits at H - 40, so the message spans y 20 to H - 60.
		newsLabel.setBounds(spacingDouble, spacingDouble, newsGroup.getWidth() - spacingDouble * 2, titleLabel.getY() - spacingDouble - spacingDouble);
		newsGroup.addActor(newsLabel);
	}

	/**
	 * On the first back press when ads apply, a quit ad is requested instead of exiting, and the
	 * app exits at once if onShowQuitAd returns false. Any later press, or a press when ads do not
	 * apply, exits directly.
	 */
	@Override
	protected void back() {
		if (C.shouldShowAd() && !quitAdDisplayed) {
			quitAdDisplayed = true;
			if (!C.events.onShowQuitAd()) {
				Gdx.app.exit();
			}
		} else {
			Gdx.app.exit();
		}
	}

	@Override
	public void show() {
		super.show();

		// The startup ad is requested only the first time any MainScreen is shown in this run.
		if (!startupAdDisplayed) {
			startupAdDisplayed = true;
			C.events.onShowStartupAd();
		}
	}
}
