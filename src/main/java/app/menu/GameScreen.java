/*
 * Drives the in-game screen. While the session has no ready player, it shows a status label,
 * progress bar and disconnect button. Once the player is ready, it hides that overlay, creates the
 * HUD once and updates and renders the game each frame. State is shared through GameManager
 * statics, and d runs the loading check first, then camera zoom, then the game update and stage
 * draw. In debug builds f registers the screen for hot reloads, which rebuild the world and HUD,
 * and h unregisters it.
 */
package app.menu;

import app.audio.SoundManager;
import app.core.AppLog;
import app.debug.HotReloader;
import app.game.GameSettings;
import app.game.SessionHandler;
import app.render.UiAssets;
import app.state.SlotRef;
import app.ui2.ToggleIndicator;
import app.ui2.UiPalette;
import game.GameManager;
import game.ui.HudScreen;
import game.ui.MinimapTextures;

import y0.i_2;
import y0.q_2;

public class GameScreen implements q_2, HotReloader.Listener {
	public final l1.h_2 stage = new l1.h_2(new r1.a_2(1000.0F, GameManager.viewDistance));
	private final n1.e_2 statusLabel;
	private final ToggleIndicator progressBar;
	private final n1.h_2 rootTable;
	/**
	 * Seconds accumulated while no player exists; it resets to zero each time a player request is
	 * sent.
	 */
	private float loadTimer;

	public GameScreen() {
		stage.P(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				if (event.d() instanceof n1.a_2) {
					SoundManager.playClick();
				}
			}
		});

		statusLabel = new n1.e_2("", UiAssets.labelStyle);

		l1.b_2 disconnectButton = new n1.a_2(UiAssets.xIcon);
		disconnectButton.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				GameManager.stopSession(false, false);
			}
		});
		disconnectButton.G0(20, 20);
		// Offsets the button by its own size plus 20 from the stage width and height, so it sits
		// fully inset from that corner.
		disconnectButton.C0(stage.h0() - disconnectButton.b0() - 20, stage.e0() - disconnectButton.Q() - 20);

		progressBar = new ToggleIndicator(UiPalette.SHADE_20, d1.b_2.e);

		rootTable = new n1.h_2();
		rootTable.m1(true);
		rootTable.n1(statusLabel);
		rootTable.P1();
		rootTable.n1(progressBar).z(80, 3).H(3);
		rootTable.Q0(disconnectButton);
		stage.O(rootTable);

		GameManager.initMenuWorld();
	}

	@Override
	public void a() {
		SessionHandler sessionHandler = GameManager.sessionHandler;
		sessionHandler.pause();
		sessionHandler.update();
	}

	@Override
	public void b() {
		GameManager.sessionHandler.resume();
	}

	@Override
	public void c(int width, int height) {
	}

	/**
	 * Returns true only when a session, a current game and a ready player all exist. The session
	 * is flushed every frame before the game is checked.
	 */
	private boolean updateLoading(float delta) {
		if (GameManager.session == null)
			return false;

		GameManager.session.flush();

		if (GameManager.currentGame == null) return false;

		GameManager.currentGame.selectPlayer(GameManager.sessionId);
		if (GameManager.currentGame.isPlayerReady()) {
			return true;
		}

		// no player yet: ask again every five seconds
		if (GameManager.currentGame.player == null && (loadTimer += delta) > 5f) {
			// At 1/60 s per frame the sum passes 5 after about 300 frames; the request is then
			// sent and counting restarts.
			loadTimer = 0;
			GameManager.messageSender.send(16, new SlotRef(GameManager.sessionId, GameManager.sessionId));
		}

		return false;
	}

	/**
	 * Picks the first message that applies, in priority order: a global error, startup, a session
	 * error, local loading, then connecting with the address.
	 */
	private String getStatusText() {
		if (GameManager.lastError != null)
			return GameManager.lastError.getMessage();

		if (GameManager.session == null)
			return AppLog.get("loading.Starting");

		if (GameManager.session.errorMessage != null)
			return GameManager.session.errorMessage;

		if (GameManager.session.isLocal()) {
			return AppLog.get("loading.Loading");
		}

		return AppLog.get("loading.Connecting") + " " + GameManager.session.getAddress() + "...";
	}

	private void renderLoading(float delta) {
		rootTable.K0(true);
		statusLabel.c1(getStatusText());

		float util = GameManager.sessionHandler.getLoadProgress();
		progressBar.setProgress(util);
		// The bar is shown only once progress is above zero.
		progressBar.K0(util > 0);

		stage.M(delta);

		i_2.g.glClearColor(0, 0, 0, 1);
		i_2.g.glClear(16384);

		stage.X();

		i_2.d.d(stage);
	}

	@Override
	public void d(float delta) {
		// Capping delta at one second limits how far one frame moves the zoom easing and the game
		// update; for example, a 3 s stall is treated as 1 s.
		delta = Math.min(delta, 1f);
		if (!updateLoading(delta)) {
			// isPaused stays true on every loading frame and is cleared only on the first frame
			// with a ready player.
			GameManager.isPaused = true;
			renderLoading(delta);
			return;
		}

		GameManager.isPaused = false;
		rootTable.K0(false);
		GameManager.cachedWorld = GameManager.currentGame.player;

		// The HUD is built lazily on the first ready frame and reused afterwards; h and onReload
		// are the only places that replace it.
		if (GameManager.uiManager == null) {
			GameManager.uiManager = new HudScreen(stage);
			i_2.d.d(GameManager.uiManager);
			AppLog.logger.info("[GameScreen] hud initialized");
		}

		GameManager.sessionHandler.engine.setEnabled(GameManager.isOnlineReady());
		if (GameManager.volume > 0)
			GameManager.volume -= delta;

		GameSettings gameSettings = GameManager.gameLoop;

		if (gameSettings.zoom < .7f) gameSettings.zoom = .7f;
		else if (gameSettings.zoom > 1.1f) gameSettings.zoom = 1.1f;
		d1.j_2 camera = GameManager.currentGame.camera;
		// Moves camera.o toward the zoom by a fraction delta*5 of the gap. At delta 0.1 it closes
		// half the gap, for example 0.7 toward 1.1 reaches 0.9.
		camera.o = camera.o + (gameSettings.zoom - camera.o) * delta * 5f;

		// When previousWorld is active, the camera call runs immediately; otherwise it is wrapped
		// in a Runnable and handed to i_2.a.y.
		if (GameManager.previousWorld != null && !GameManager.previousWorld.isFinished()) {
			if (GameManager.previousWorld.active) {
				GameManager.uiManager.camera.g();
			} else {
				i_2.a.y(new Runnable() {
					@Override
					public void run() {
						GameManager.uiManager.camera.g();
					}
				});
			}
		}
		GameManager.session.checkIdle();

		if (GameManager.currentGame != null) {
			GameManager.currentGame.update(delta);
			GameManager.currentGame.render();
		}
		stage.M(delta);
		stage.X();
	}

	@Override
	public void onReload(HotReloader.ReloadEvent event) {
		// Only content changes trigger a rebuild. The old HUD is passed to c1 on its U() before a
		// new HUD is created on the same stage.
		if (event.assetsChanged || event.texturesChanged || event.levelsChanged || event.shadersChanged) {
			GameManager.currentGame.hotReload();
			GameManager.sessionHandler.reloadWorld();

			if (GameManager.uiManager != null && GameManager.uiManager.U() != null)
				GameManager.uiManager.U().c1(GameManager.uiManager);
			GameManager.uiManager = new HudScreen(stage);
			i_2.d.d(GameManager.uiManager);
			AppLog.logger.info("[GameScreen] hud reloaded");
		}
	}

	@Override
	public void f() {
		SoundManager.stopMusic(true);
		GameManager.sessionHandler.resume();
		GameManager.stopMediationClient();
		if (GameManager.isDebug) {
			GameManager.stateListener.setListener(this);
		}
	}

	@Override
	public void g() {
		h();
	}

	public void h() {
		// Unregistering the reload listener first keeps a later reload from building a HUD on the
		// disposed stage.
		GameManager.stateListener.setListener(null);
		GameManager.uiManager = GameManager.releaseResource(GameManager.uiManager);
		stage.e();
		MinimapTextures.release();
		AppLog.logger.info("[GameScreen] disposed");
	}
}
