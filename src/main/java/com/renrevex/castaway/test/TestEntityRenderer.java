/*
 * Opens a desktop window that draws three entities through EntityRenderer under a light map, with
 * the first entity moved by the arrow keys. create loads the shared assets and builds the
 * entities. It also sets up an orthographic camera looking down at the origin, a player controller
 * and sixteen lights that share one Light DNA. Each render call moves the entity and advances a
 * simulated day clock. It then runs the controller over every entity into one layer, keeps the
 * camera at a fixed offset from the entity, rebuilds the light map and hands both to the renderer.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import fabrica.ge.Ge;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.EntityRenderer;
import com.pridanix.client.util.DayColor;

public class TestEntityRenderer implements ApplicationListener
{
	/**
	 * Pixels per world unit, used only to size the camera's view width.
	 */
	private static final float UNIT_TO_PIXEL = 120.00001f;
	private static final int TARGET_WIDTH = 800;
	
	Camera camera;
	private GL20 gl;
	private EntityRenderer entityRenderer;
	private Entity[] entities;
	private Entity entity2;
	private Entity entity;
	private EntityController controller;
	private Layer[] layers;
	/**
	 * Simulated clock in minutes, advanced 60 per real second and reset once it passes 1440.
	 */
	float minuteOfTheDay;
	private Color ambientColor;
	/**
	 * Whole minute last passed to DayColor, so the ambient colour is recomputed only when the
	 * integer minute changes.
	 */
	private int lastMinute;

	private LightMap lightMap;

	private Entity[] lights;
	
	/**
	 * Entity position at the end of the previous frame, used to derive its movement direction.
	 */
	Vector2 lastPos = new Vector2();

	public TestEntityRenderer()
	{
		ambientColor = new Color(1, 1, 1, 1);
		// A single layer, emptied and refilled with all entities every frame.
		layers = new Layer[] { new Layer() };
	}
	
	public static void main(String[] args)
	{
		new LwjglApplication(new TestEntityRenderer(), "Terrain Test", TARGET_WIDTH, 480, true);
	}

	@Override
	public void create()
	{
		gl = Gdx.gl20;
		gl.glClearColor(0.75f, 0.8f, 1f, 1);

		Ge.files = new GdxFiles();
		HudAssets.create();
		EntityAssets.create();
		TerrainAssets.create();
		
		//create entity
		entity = new Entity();
		entity.pos.x = -1;
		entity.pos.y = 0;

		entity2 = new Entity();
		entity2.pos.x = .25f;
		entity2.pos.y = 0;

		Entity entity3 = new Entity();
		entity3.pos.x = .0f;
		entity3.pos.y = 0;
		entity3.scale.y = -1;

		entities = new Entity[] { entity, entity2, entity3 };
	
		entityRenderer = new EntityRenderer();
		
		// camera
		float width = (float) Math.sqrt(2) * TARGET_WIDTH / UNIT_TO_PIXEL;
		// The view is sqrt(2) * 800 / 120.00001 ≈ 9.43 units wide, and its height keeps the
		// window's aspect ratio; for an 800x480 window ppx ≈ 84.85 and height ≈ 5.66 units.
		float ppx = Gdx.graphics.getWidth() / width;
		float height = Gdx.graphics.getHeight() / ppx;

		camera = new OrthographicCamera(width, height);
		camera.position.set(-2, 10, 2);
		// Direction is the normalised vector from the position toward the origin, (2, -10, -2)
		// before normalising; it is never recomputed, so the viewing angle stays fixed while
		// render moves the camera.
		camera.direction.set(0, 0, 0).sub(camera.position).nor();
		camera.near = 0.5f;
		camera.far = 300;

		controller = new PlayerEntityController();
		// The controller must be set up before render calls update on it.
		controller.setup(0, 0, 1, 1f, 1f, 1f, 1f, 1f, 1, 0, 0, 0, 0f, false, false, 0f, 0f, 0, 0, false, 0, 0, false, false);

		lightMap = new LightMap();
		
		Dna lightDna = new Dna();
		lightDna.light = new Light(5, 1, 1, 1);
		
		lights = new Entity[16];
		// i runs 0..15 across the 4x4 loops; x and y only count iterations, and each position is
		// random in [0, 50].
		for (int i = 0, x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++)
			{
				Entity light = new Entity();
				light.dnaState = new DnaState();
				// All sixteen lights reference the same Dna, so changing lightDna.light affects
				// every one of them.
				light.dnaState.dna = lightDna;
				light.pos.x = MathUtils.random(0f, 50f);
				light.pos.y = MathUtils.random(0f, 50f);
				lights[i++] = light;
			}
	}

	@Override
	public void render()
	{
		float dt = Gdx.graphics.getDeltaTime();
		if(Gdx.input.isKeyPressed(Keys.RIGHT))
			entity.pos.x+=dt;
		if(Gdx.input.isKeyPressed(Keys.LEFT))
			entity.pos.x-=dt;
		if(Gdx.input.isKeyPressed(Keys.UP))
			entity.pos.y-=dt;
		if(Gdx.input.isKeyPressed(Keys.DOWN))
			entity.pos.y+=dt;

		
		// 60 minutes per real second makes a 1440-minute day last 24 seconds; on reset the
		// overshoot past 1440 is dropped.
		minuteOfTheDay += 60 * dt;
		if(minuteOfTheDay>1440) minuteOfTheDay = 0;
		
		if(lastMinute!=(int)minuteOfTheDay)
		{
			lastMinute = (int)minuteOfTheDay;
			DayColor.calculateAmbientColor(ambientColor, lastMinute);
		}
		
		// dir is this frame's displacement; it is not normalised, so its length equals the
		// distance moved this frame.
		entity.dir.x = entity.pos.x-lastPos.x;
		entity.dir.y = entity.pos.y-lastPos.y;
		if(entity.dir.len()>0)
			entity.velocity = 1;
		else
		{
			entity.velocity = 0;
			entity.dir.nor();
		}
		// Must come after dir is computed, or the displacement would always be zero.
		lastPos.set(entity.pos);
		
		//update entity
		layers[0].count = 0;
		// The layer count is reset just before this loop, so the layer is refilled from scratch
		// each frame.
		for(int i=0; i<entities.length; i++)
		{
			controller.update(entities[i], Gdx.graphics.getDeltaTime());
			layers[0].add(entities[i]);
		}

		//update camera
		camera.position.x = entity.pos.x-2;
		// The camera keeps the same (-2, 10, +2) offset it was created with, following the entity;
		// the entity's y maps onto world z, which is why UP decreases pos.y.
		camera.position.y = 10;
		camera.position.z = entity.pos.y+2;
		
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// Camera matrices are refreshed after the position change and before anything is drawn.
		camera.update();
		
		// begin, the adds and end must all finish before the renderer reads the map; a red light
		// follows the entity, and two coloured lights stay fixed.
		lightMap.begin(entity.pos.x, entity.pos.y);
		lightMap.add(entity.pos.x, entity.pos.y, 2f, Color.RED);
		lightMap.add(20, 0, 5, Color.BLUE);
		lightMap.add(20, 20, 10, Color.GREEN);
		for(Entity light : lights)
			lightMap.add(light.pos.x, light.pos.y, light.dnaState.dna.light.range, light.color);
		lightMap.end();
		
		entityRenderer.render(layers, lightMap);
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void dispose()
	{
		EntityAssets.dispose();
		TerrainAssets.dispose();
		HudAssets.dispose();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}
}
