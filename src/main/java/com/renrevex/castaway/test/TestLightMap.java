/*
 * Opens a window that renders a LightMap into its frame buffer and shows that texture next to the
 * dirt terrain texture. create loads terrain assets and frame buffers. It also places sixteen
 * lights that share one Light DNA at random in a 50x50 area. Each render call moves a point with
 * the arrow keys and rebuilds the light map around it. The map holds a red light at the point, two
 * fixed lights and the sixteen, and the result is drawn with a SpriteBatch.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;

public class TestLightMap implements ApplicationListener
{
	private GL20 gl;
	private LightMap lightMap;
	private Entity[] lights;
	SpriteBatch batch;
	
	public static void main(String[] args)
	{
		new LwjglApplication(new TestLightMap(), "Terrain Test", 800, 480);
	}

	@Override
	public void create()
	{
		gl = Gdx.gl20;

		TerrainAssets.create();
		FrameBuffers.create();
		
		lightMap = new LightMap();

		Dna lightDna = new Dna();
		lightDna.light = new Light(2.5f, 1, 0.25f, 1);
		
		lights = new Entity[16];
		for (int i = 0, x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++)
			{
				Entity light = new Entity();
				light.dnaState = new DnaState();
				light.dnaState.dna = lightDna;
				light.pos.x = MathUtils.random(0f, 50f);
				light.pos.y = MathUtils.random(0f, 50f);
				lights[i++] = light;
			}
		
		batch = new SpriteBatch();
	}
	
	/**
	 * Point the light map is centred on, starting at the origin.
	 */
	Vector2 pos = new Vector2();

	@Override
	public void render()
	{
		float dt = Gdx.graphics.getDeltaTime();
		// The else-if gives RIGHT priority over LEFT and UP over DOWN when both are held; each
		// axis moves 10 units per second, e.g. at dt ≈ 0.0167 about 0.167 units per frame.
		if(Gdx.input.isKeyPressed(Keys.RIGHT))
			pos.x+=10*dt;
		else if(Gdx.input.isKeyPressed(Keys.LEFT))
			pos.x-=10*dt;
		if(Gdx.input.isKeyPressed(Keys.UP))
			pos.y-=10*dt;
		else if(Gdx.input.isKeyPressed(Keys.DOWN))
			pos.y+=10*dt;

		// end must run before the frame buffer's texture is drawn below.
		lightMap.begin(pos.x, pos.y);
		lightMap.add(pos.x, pos.y, 2f, Color.RED);
		lightMap.add(10, 10, 5, Color.BLUE);
		lightMap.add(-10, -10, 20, Color.GREEN);
		for(Entity light : lights)
		{
			Light ls = light.dnaState.dna.light;
			// The colour is built from the DNA light's r, g, b with alpha 1, as a new Color for
			// every light in every frame.
			lightMap.add(light.pos.x, light.pos.y, ls.range, new Color(ls.r, ls.g, ls.b, 1));
		}
		lightMap.end();
		
		// The viewport is reset to the full window after the light map pass, before clearing and
		// drawing to the screen.
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0, 0, 1, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		batch.begin();
		batch.draw(lightMap.getFrameBuffer().getColorBufferTexture(), 0, 0);
		// The dirt texture is placed at x = 512, to the right of the light map texture drawn at
		// the origin.
		batch.draw(TerrainAssets.dirtTexture, 512, 0);
		batch.end();
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void dispose()
	{
		TerrainAssets.dispose();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}
}
