/*
 * Opens a desktop window for exercising the Hud. create fills the global context in C, loads
 * assets, sounds and the DNA map, then builds several entities. These are a player with ten random
 * items and an equipped stone axe, an apple tree and a stash with ten random items each, and three
 * entities whose action lists are shown at start. The Hud is subclassed so single keys open and
 * close its panels, and it becomes the input processor. render clears the screen, updates the hud
 * and stage, and counts the vision's wave state down by elapsed time.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;
import fabrica.ge.messenger.types.LocalMessenger;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.client.C;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.Vision;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.sound.Sounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestHud implements ApplicationListener
{
	private GL20 gl;
	private Hud hud;
	private Stage stage;
	private Map<Entity, List<PlayerAction>> selected;
	private Entity tree;
	private Entity equipped;
	private Entity stash;

	public static void main(String[] args)
	{
		new LwjglApplication(new TestHud(), "Hud Test", 800, 480, true);
	}
	
	final short[] craftDnas = new short[] { 100, 101, 109 };
	
	@Override
	public void create()
	{
		// Translation and file access are installed in Ge first, ahead of the asset loading below.
		Ge.translate = new Translate();
		Ge.files = new GdxFiles();
		gl = Gdx.gl20;
	
		Entity target = new Entity();
		target.id = 1;
		
		HudAssets.create();
		EntityAssets.create();
		Sounds.create();
		
		// The DNA map must be initialised before any DnaMap.get call below.
		DnaMap.init(true, "srv/");
		C.initGameXML();

		C.context = new GameContext();
		C.entities = new Entities(256);
		C.achievements = new AchievementManager();
		C.achievements.load();
		C.showTutorial = true;
		
		stage = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		// Keys are checked independently and every key, handled or not, still reaches Hud's own
		// keyUp. E restores the axe's equipped value of 16 and shows it, while D clears it to 0
		// and hides the equip view. C, F and G open the player, tree or stash container. V hides
		// everything, X shows recipes, and T and Y show or hide the actions.
		hud = new Hud(stage, null)
		{
			@Override
			public boolean keyUp(int keycode) {
				if(keycode==Keys.E)
				{
					equipped.pickState.equipped = 16;
					hud.showEquip(equipped);
				}
				if(keycode==Keys.D)
				{
					equipped.pickState.equipped = 0;
					hud.showEquip(null);
				}
				if(keycode==Keys.C)
				{
					hud.showStats(C.player);
					hud.showContainer(C.player);
				}
				if(keycode==Keys.F)
				{
					hud.showContainer(tree);
				}
				if(keycode==Keys.G)
				{
					hud.showContainer(stash);
				}
				if(keycode==Keys.V)
					hud.hideAll();
				if(keycode==Keys.X)
				{
					hud.showRecipes(C.player);
				}
				if(keycode==Keys.T)
					hud.showActions(selected);
				if(keycode==Keys.Y)
					hud.hideActions();
				return super.keyUp(keycode);
			}
		};
		C.hud = hud;
		
		C.player = C.entities.create(DnaMap.get("Player1"));
		C.player.name = "Player";
		C.player.lifeState = new LifeState();
		C.player.lifeState.health = 100;
		C.player.lifeState.stamina = 100;
		C.player.charState = new CharState();
		C.player.charState.name = "John Doe";
		// Each item gets a random DNA id from 105 to 107 and is tied to the player by parentId
		// before setPickState is called; the tree and stash loops repeat this with their own ids.
		for(int i=0; i<10; i++)
		{
			Entity entity = C.entities.create(DnaMap.get(MathUtils.random(105, 107)));
			entity.pickState = new PickState();
			entity.pickState.parentId = C.player.id;
			entity.setPickState(entity.pickState);
		}
		
		equipped = C.entities.create(DnaMap.get("StoneAxe"));
		equipped.pickState = new PickState();
		equipped.pickState.parentId = C.player.id;
		// Uses the same equipped value that the E key restores.
		equipped.pickState.equipped = 16;
		equipped.setPickState(equipped.pickState);

		tree = C.entities.create(DnaMap.get("AppleTree"));
		for(int i=0; i<10; i++)
		{
			Entity entity = C.entities.create(DnaMap.get(MathUtils.random(105, 107)));
			entity.pickState = new PickState();
			entity.pickState.parentId = tree.id;
			entity.setPickState(entity.pickState);
		}

		stash = C.entities.create(DnaMap.get("Stash"));
		for(int i=0; i<10; i++)
		{
			Entity entity = C.entities.create(DnaMap.get(MathUtils.random(105, 107)));
			entity.pickState = new PickState();
			entity.pickState.parentId = stash.id;
			entity.setPickState(entity.pickState);
		}
		
		// LinkedHashMap keeps insertion order, so showActions receives ClosedDoor, OpenDoor and
		// Plank in that order.
		selected = new LinkedHashMap<Entity, List<PlayerAction>>();

		Entity item = C.entities.create(DnaMap.get("ClosedDoor"));
		selected.put(item, PlayerAction.listActions(item));

		item = C.entities.create(DnaMap.get("OpenDoor"));
		selected.put(item, PlayerAction.listActions(item));
		
		item = C.entities.create(DnaMap.get("Plank"));
		selected.put(item, PlayerAction.listActions(item));
		
		hud.showActions(selected);
		hud.showEquip(equipped);
		
		// All keyboard input goes to the hud, which is how the keyUp overrides above take effect.
		Gdx.input.setInputProcessor(hud);
		
		C.vision = new Vision(256);
		// render subtracts each frame's dt from this, so it falls about one per second and reaches
		// zero after roughly 20 seconds; nothing resets it, so it keeps going negative.
		C.vision.worldState.waveState = 20f;
		
		C.messenger = new LocalMessenger(null);
	}

	@Override
	public void render()
	{
		float dt = Gdx.graphics.getDeltaTime();
		
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The hud is updated with the same dt before the stage acts and draws.
		hud.update(dt);
		stage.act(dt);
		stage.draw();
		
		C.vision.worldState.waveState -= dt;
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void dispose()
	{
		HudAssets.dispose();
		EntityAssets.dispose();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}
}
