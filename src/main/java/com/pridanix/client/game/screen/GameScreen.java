/*
 * Runs the in-game frame. The session is advanced, then the vision around the player, entities,
 * particles, environment, sounds and HUD are updated, with entity and particle updates enclosed in
 * the light map's begin and end. After that the camera follows and eases its zoom, and the 3D
 * scene and then the HUD stage are drawn. A dirty vision triggers a terrain refresh. resume sets a
 * flag that holds the frame until the user is present, then re-runs show and forces such a
 * refresh.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.Renderer;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.Ge;

public class GameScreen implements Screen {
	/**
	 * Bounds applied to the zoom setting before the camera eases toward it.
	 */
	private static final float MAX_ZOOM = 1.1f;
	private static final float MIN_ZOOM = 0.7f;
	public static final float UNIT_TO_PIXEL = 55f;
	/**
	 * Camera offset from the followed point; its y is also the fixed camera height.
	 */
	private static final Vector3 CAM_DIST = new Vector3(-7, 10, 7);

	public final Stage stage;
	public OrthographicCamera camera;
	public Renderer renderer;

	private final Hud hud;
	private final LightMap lights;
	/**
	 * Set by resume and cleared on the first render once the user is back.
	 */
	boolean resumed = false;

	public GameScreen() {
		stage = new Stage(new ExtendViewport(500, C.VIEWPORT_HEIGHT));

		// The view covers the stage, measured in world units of 55 stage pixels.
		camera = new OrthographicCamera(stage.getWidth() / UNIT_TO_PIXEL, stage.getHeight() / UNIT_TO_PIXEL);
		camera.position.set(CAM_DIST);
		camera.direction.set(0.5f, -0.75f, -0.5f);
		camera.near = 0.5f;
		camera.far = 300;
		camera.zoom = 0.55f;

		hud = C.hud = new Hud(stage, camera);
		lights = C.lights = new LightMap();
		renderer = new Renderer(camera);
	}

	@Override
	public void dispose() {
		// Each global is replaced with what C.dispose returns for it.
		C.vision = C.dispose(C.vision);
		C.entities = C.dispose(C.entities);
		C.lights = C.dispose(C.lights);
		C.hud = C.dispose(C.hud);

		renderer.dispose();
		stage.dispose();

		EntityAssets.dispose();
		MiniMapTexture.dispose();

		Ge.log.v("Game disposed");
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		if (C.gameManager != null) {
			C.gameManager.pause();
			// Pausing also saves the game.
			C.gameManager.save();
		}
	}

	/**
	 * Only advances the session, without any of the update or drawing steps of render.
	 */
	public void prepare(float time) {
		C.session.render();
	}

	public void project(Vector3 result) {
		// Projects into the same virtual screen the stage uses.
		camera.project(result, 0, 0, stage.getWidth(), stage.getHeight());
	}

	@Override
	public void render(float delta) {
		if (C.session == null) {
			return;
		}

		C.session.render();

		// While resumed and the user is away, the session still runs but nothing else is updated
		// or drawn.
		if (resumed) {
			if (!C.userPresent) {
				return;
			}

			Ge.log.v("GameScreen resumed");
			show();

			// Forces a terrain refresh, since the vision may have changed while paused.
			C.vision.isDirty = true;
			resumed = false;
		}

		// Update vision around the player
		C.vision.clear();
		C.vision.update(C.messenger, C.player.pos.x, C.player.pos.y,
				delta);

		lights.begin(C.player.pos.x, C.player.pos.y);

		// Update entities
		C.entities.update(delta);
		C.particles.update(delta);
		lights.end();

		// Update environment, sounds & HUD
		C.environment.update(delta);
		Sounds.update(delta);
		hud.update(delta);

		// Handle zoom
		if (camera.zoom != C.settings.zoom) {
			if (C.settings.zoom < MIN_ZOOM) {
				C.settings.zoom = MIN_ZOOM;
			} else if (C.settings.zoom > MAX_ZOOM) {
				C.settings.zoom = MAX_ZOOM;
			}
			// Closes a fraction delta * 5 of the gap each frame: at zoom 0.55, target 0.7 and
			// delta 1/60, the zoom becomes 0.55 + 0.15 * 0.0833 = 0.5625.
			camera.zoom += (C.settings.zoom - camera.zoom) * delta * 5f;
		}

		// Set camera position
		camera.position.x = C.cameraPosition.x + CAM_DIST.x + 1f;
		camera.position.y = CAM_DIST.y;
		camera.position.z = C.cameraPosition.y + CAM_DIST.z - 1f;
		camera.update();

		// Refresh terrain renderer if needed
		if (C.vision.isDirty) {
			// Cleared before refreshing so one dirty mark causes one refresh; after the first,
			// refreshes finish in the background and are picked up by a later render.
			C.vision.isDirty = false;
			renderer.terrainRenderer.refresh();
		}

		// Render scene
		Gdx.gl.glClearColor(0, 0, 0, 1);
		// Depth is cleared as well because the terrain and water passes test against it.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		renderer.render();

		// Draw HUD 2D Stage on top
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
		if (C.gameManager != null) {
			C.gameManager.resume();
		}
		resumed = true;
	}

	@Override
	public void show() {
		C.hasPlayed = true;
		C.analytics.trackScreen(getClass().getSimpleName());
		// In-game input goes to the HUD rather than to this screen's stage.
		Gdx.input.setInputProcessor(C.hud);
		Sounds.stopMusic(true);

		if (C.gameManager != null) {
			C.gameManager.resume();
		}

		if (C.messenger != null) {
			// Sends a query for the player's entity over the messenger, with entity id and offset
			// both 0.
			EntityQuery query = new EntityQuery();
			query.id = C.playerId;
			query.entityId = 0;
			query.offset = 0;
			C.messenger.send(8, query);
		}
	}
}
