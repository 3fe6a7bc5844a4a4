/*
 * Renders a random 256 by 256 terrain in 3D with a moving camera, a light map rebuilt each frame
 * and a slowly advancing day clock. create builds the camera, an 8 by 8 grid of random chunks in
 * C.vision and 64 light entities. render moves the view point with the keys, rebuilds the lights
 * between begin and end, and draws through TerrainRenderer. Releasing L copies the view point into
 * C.vision and makes the next frame refresh the renderer once.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import fabrica.ge.Ge;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.Environment;
import com.pridanix.client.game.Vision;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.TerrainRenderer;
import com.pridanix.client.util.DayColor;

public class TestTerrain implements ApplicationListener {
	public static void main(String[] args) {
		new LwjglApplication(new TestTerrain(), "Terrain Test", 1024, 1024, true);
	}

	static int WORLD_SIZE = 256;

	PerspectiveCamera camera;
	Vector3 pos = new Vector3();

	private LightMap lightMap;

	TerrainRenderer renderer;
	private Entity[] lights;

	private Color ambientColor = new Color(1,1,1,1);
	float minuteOfTheDay;
	private int lastMinute;
	private GL20 gl;
	private boolean refreshed;

	@Override
	public void create() {
		gl = Gdx.gl20; 
		gl.glClearColor(0.75f, 0.8f, 1.0f, 1.0f);

		Ge.files = new GdxFiles();

		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(-2f, 10, 2f);
		// The direction is the origin minus the position, normalised, so the camera starts aimed
		// at the world origin from (-2, 10, 2).
		camera.direction.set(0,0,0).sub(camera.position).nor();
		camera.near = 0.5f;
		camera.far = 300f;

		DnaMap.init(true, "srv/");

		TerrainAssets.create();

		C.vision = new Vision(256);
		renderer = new TerrainRenderer();

		Dna lightDna = new Dna();
		lightDna.light = new Light(2.5f, 1f, 0.25f, 1);

		// init ambient color
		lightMap = new LightMap();
		lightMap.ambientColor.set(1, 1, 1, 0.5f);

		// add random lights
		lights = new Entity[64];

		// i runs from 0 to 63 across the 8 by 8 loop, so each of the 64 slots gets one light at a
		// random integer spot from 0 to 40 on each axis.
		int i = 0;
		for (int x=0;x<8;x++) {
			for (int y=0;y<8;y++, i++) {
				Entity l = new Entity();
				l.dnaState = new DnaState();
				l.dnaState.dna = lightDna;
				l.positionState = new PositionState();
				l.positionState.x = MathUtils.random(0, 40);
				l.positionState.y = MathUtils.random(0, 40);

				lights[i] = l;
			}
		}

		// pos.x and pos.y start at 16 and pos.z at 0. pos.y is the height, and the camera adds its
		// 15 unit lift on top of it.
		pos.x = 16;
		pos.y = 16;

		// add random terrain
		int ox = 1;
		int oy = 1;

		for (int x=0;x<8;x++) {
			for (int y=0;y<8;y++) {
				TerrainChunk chunk = new TerrainChunk();
				// Chunk origins step by 32 with a one-tile offset, so chunk (x=2, y=3) starts at
				// (65, 97).
				chunk.x = x * 32 + ox;
				chunk.y = y * 32 + oy;

				for (int cx=0;cx<32;cx++) {
					for (int cy=0;cy<32;cy++) {
						// About 80 percent of tiles get a value from 8 to 10 and the rest get one
						// from 5 to 7. MathUtils.random includes both bounds.
						if (MathUtils.random() > 0.20f)
							chunk.data[cy][cx] = (byte) MathUtils.random(8, 10);
						else
							chunk.data[cy][cx] = (byte) MathUtils.random(5, 7);
					}
				}

				// Vision stores chunks row first, as terrain[y][x].
				C.vision.terrain[y][x] = chunk;
			}
		}


		// refresh
		C.vision.isDirty = true;
		C.vision.isLoading = false;

		C.environment = new Environment();
		C.environment.desaturation = 0.0f;

		Gdx.input.setInputProcessor(new InputAdapter() {
			@Override
			public boolean keyUp(int keycode) {
				if (keycode == Keys.L) {
					// The ground plane is x and z, so pos.z is the view's second axis. Clearing
					// refreshed makes the next render call renderer.refresh once.
					C.vision.viewPositionX = (int) pos.x;
					C.vision.viewPositionY = (int) pos.z;
					C.vision.isDirty = true;
					refreshed = false;
				}

				return super.keyUp(keycode);
			}
		});
	}

	@Override
	public void render() {
		float dt = Gdx.graphics.getDeltaTime();

		// Each axis moves at 10 units per second. At dt 0.0167 one frame moves 0.167 units. RIGHT
		// wins when LEFT is also held, and the same goes for UP over DOWN and A over Z.
		if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
			pos.x += 10 * dt;
		} else if (Gdx.input.isKeyPressed(Keys.LEFT)) {
			pos.x -= 10 * dt;
		}

		if (Gdx.input.isKeyPressed(Keys.UP)) {
			pos.z -= 10 * dt;
		} else if (Gdx.input.isKeyPressed(Keys.DOWN)) {
			pos.z += 10 * dt;
		}

		if (Gdx.input.isKeyPressed(Keys.A)) {
			pos.y -= 10 * dt;
		} else if (Gdx.input.isKeyPressed(Keys.Z)) {
			pos.y += 10 * dt;
		}


		// The camera stays 2 units back on x, 2 units forward on z, and 15 units above the point.
		camera.position.set(pos.x - 2f, pos.y + 15, pos.z + 2);
		camera.update();


		// One game minute passes per real second, so a 1440 minute day takes 24 real minutes
		// before the clock wraps to 0.
		minuteOfTheDay += 1f * dt;

		if (minuteOfTheDay > 24 * 60)
			minuteOfTheDay = 0;

		// The ambient colour is recomputed only when the whole minute changes, about once per
		// second rather than every frame.
		if (lastMinute != (int) minuteOfTheDay) {
			lastMinute = (int) minuteOfTheDay;

			DayColor.calculateAmbientColor(ambientColor, lastMinute);
		}

		// update lights for this frame
		lightMap.begin(pos.x, pos.z);

		lightMap.add(pos.x, pos.z, 2f, Color.RED);

		lightMap.add(20, 0, 5, Color.BLUE);
		lightMap.add(20, 20, 10, Color.GREEN);

		for (Entity l : lights) {
			Light ls = l.dnaState.dna.light;
			// Light entities pass positionState.y as the second ground coordinate.
			lightMap.add(l.positionState.x, l.positionState.y, ls.range, new Color(ls.r, ls.g, ls.b, 1));
		}

		lightMap.end();

		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// refresh runs on the first frame and then only after L is released.
		if (!refreshed) {
			refreshed = true;
			renderer.refresh();
		}

		renderer.render(camera.combined, lightMap);
	}

	@Override
	public void resize(int w, int h) {
	}

	@Override
	public void dispose() {
		renderer.dispose();
		TerrainAssets.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
