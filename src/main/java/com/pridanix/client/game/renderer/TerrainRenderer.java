/*
 * Draws the terrain window around the view in three passes. After a finished refresh, the height
 * grid from TerrainRendererData is uploaded and the ground textures are baked into the terrain
 * framebuffer. The same mesh is then drawn in the world with that baked texture and the light map,
 * and a translucent water quad is blended over it. refresh fills the data on the caller's thread
 * the first time and on a new background thread afterwards. The volatile hasRefreshed flag hands
 * each result to render, and both sides lock on the data object so an upload never reads vertices
 * in the middle of an update.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.util.ShaderReader;

import fabrica.ge.Ge;

public class TerrainRenderer implements Disposable {
	public static final int TERRAIN_TEX_SIZE = 2048;

	/**
	 * Cleared by the first refresh; until then render returns at once.
	 */
	private boolean firstTime = true;
	/**
	 * Set after each update and cleared by render once it has uploaded and baked; volatile because
	 * a background thread writes it.
	 */
	private volatile boolean hasRefreshed;
	/**
	 * Water animation clock, advanced by 0.2 per second of frame time.
	 */
	private float time;
	/**
	 * Origin of the data last uploaded, kept apart from terrainData's origin so the world pass
	 * stays matched to the baked texture while a newer update is running.
	 */
	private float originX;
	private float originY;

	private final ShaderProgram shader;
	private final ShaderProgram terrainShader;
	private final ShaderProgram waterShader;

	private final TerrainRendererData terrainData;
	private final Mesh mesh;
	private final Mesh waterMesh;

	public TerrainRenderer() {
		String vs;
		String fs;

		vs = ShaderReader.readFromAssets("terrain.vs");
		fs = ShaderReader.readFromAssets("terrain.fs");
		shader = new ShaderProgram(vs, fs);
		// A shader that fails to compile has its log written and ends the process, so the fields
		// never hold an uncompiled program.
		if (!shader.isCompiled()) {
			Gdx.app.log("ShaderTest", shader.getLog());
			System.exit(0);
		}

		vs = ShaderReader.readFromAssets("terrain-tile.vs");
		fs = ShaderReader.readFromAssets("terrain-tile.fs");
		terrainShader = new ShaderProgram(vs, fs);
		if (!terrainShader.isCompiled()) {
			Gdx.app.log("ShaderTest", terrainShader.getLog());
			System.exit(0);
		}

		vs = ShaderReader.readFromAssets("water.vs");
		fs = ShaderReader.readFromAssets("water.fs");
		waterShader = new ShaderProgram(vs, fs);
		if (!waterShader.isCompiled()) {
			Gdx.app.log("ShaderTest", waterShader.getLog());
			System.exit(0);
		}

		terrainData = new TerrainRendererData();

		// Each vertex has four floats, matching the x, height, z and blend value written by
		// TerrainRendererData.update; the indices are set once here and serve every refresh.
		mesh = new Mesh(false, terrainData.vertices.length / 3, terrainData.indices.length, new VertexAttribute(
				Usage.Position, 4, "a_position"));
		mesh.setIndices(terrainData.indices);

		// Four corners and two triangles for the water quad; its indices are fixed, and its
		// corners are rewritten on each update.
		waterMesh = new Mesh(true, 4, 6, new VertexAttribute(Usage.Position, 3, "a_position"));
		waterMesh.setIndices(terrainData.waterIndices);
	}

	@Override
	public void dispose() {
		mesh.dispose();
		waterMesh.dispose();
		shader.dispose();
		terrainShader.dispose();
		waterShader.dispose();
	}

	public void refresh() {
		// The first refresh runs synchronously so the first render already has data; later ones
		// run off the render thread and may finish several frames later.
		if (firstTime) {
			firstTime = false;
			terrainData.update();
			hasRefreshed = true;

		} else {
			new Thread() {
				@Override
				public void run() {
					// The lock is held for the whole update so render cannot upload a half-written
					// vertex array.
					synchronized (terrainData) {
					long start = System.currentTimeMillis();

					terrainData.update();

					long duration = System.currentTimeMillis() - start;
					Ge.log.v("Terrain refresh: update " + duration + "ms");
					hasRefreshed = true;
					}
				}
			}.start();
		}
	}

	public void render(Matrix4 worldView, LightMap lights) {
		// firstTime is cleared by the first refresh, so nothing is drawn before refresh has run or
		// while the last update found the vision loading.
		if (!terrainData.hasData || firstTime) {
			return;
		}

		// Uploading and re-baking happen only after a finished refresh; other frames reuse the
		// last baked texture.
		if (hasRefreshed) {
			synchronized (terrainData) {
			hasRefreshed = false;

			originX = terrainData.originX;
			originY = terrainData.originY;

			long start = System.currentTimeMillis();
			mesh.setVertices(terrainData.vertices);
			waterMesh.setVertices(terrainData.waterVertices);

			FrameBuffers.terrain.begin();
			Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
			Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
			Gdx.graphics.getGL20().glEnable(GL20.GL_TEXTURE_2D);

			Ge.log.v("Rendering terrain texture...");
			// Ground textures go to units 0 to 3, matching the sampler uniforms set below.
			TerrainAssets.wetSandTexture.bind(0);
			TerrainAssets.sandTexture.bind(1);
			TerrainAssets.dirtTexture.bind(2);
			TerrainAssets.grassTexture.bind(3);

			terrainShader.begin();
			terrainShader.setUniformf("u_origin", terrainData.originX, terrainData.originY);
			terrainShader.setUniformi("s_texture1", 0);
			terrainShader.setUniformi("s_texture2", 1);
			terrainShader.setUniformi("s_texture3", 2);
			terrainShader.setUniformi("s_texture4", 3);
			mesh.render(terrainShader, GL20.GL_TRIANGLES);
			terrainShader.end();

			long duration = System.currentTimeMillis() - start;
			FrameBuffers.terrain.end();

			// bind(n) leaves unit n active, so unit 0 is restored before later binds.
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			Ge.log.v("Rendering terrain texture " + duration + "ms");
			}
		}

		Color ambientColor = lights.ambientColor;

		// The depth test stays on for both the ground and the water, so water under raised ground
		// is hidden; both states are switched off again at the end.
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

		FrameBuffers.terrain.getColorBufferTexture().bind(0);
		FrameBuffers.lights.getColorBufferTexture().bind(1);

		shader.begin();
		shader.setUniformMatrix("u_worldView", worldView);
		shader.setUniformi("s_texture", 0);
		shader.setUniformi("s_lightMap", 1);
		shader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a);
		shader.setUniformf("u_light", lights.originX, lights.originY, 16f);
		shader.setUniformf("u_origin", originX, originY);
		shader.setUniformf("desaturation", C.environment.desaturation);
		mesh.render(shader, GL20.GL_TRIANGLES);
		shader.end();

		// Water is blended by its own alpha over the ground drawn just before.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		time += Gdx.graphics.getDeltaTime() * 0.2f;
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		TerrainAssets.waterTexture.bind(0);
		waterShader.begin();
		waterShader.setUniformMatrix("u_worldView", worldView);
		waterShader.setUniformi("s_texture", 0);
		waterShader.setUniformf("u_time", time);
		waterShader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a);
		waterShader.setUniformf("desaturation", C.environment.desaturation);
		waterMesh.render(waterShader, GL20.GL_TRIANGLES);
		waterShader.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
	}
}
