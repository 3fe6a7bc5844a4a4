package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.credits.Product;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.CreditStoreWindow;
import com.pridanix.client.game.hud.FlyingIcon;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.files.File;
import fabrica.ge.files.Files;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Crafting, building, credits, the credit store and objectives from the HUD of a single-player
 * game, touched as a user touches them (1024x680 screen, in-process server).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CraftingTest {
	private static HeadlessClient app;
	private static java.io.File saves;
	private static final Pointer pointer = new Pointer();
	private static final List<Object[]> sent = new CopyOnWriteArrayList<Object[]>();
	private static final GameSerializers serializers = new GameSerializers();
	private static final List<Integer> made = new CopyOnWriteArrayList<Integer>();

	@BeforeClass
	public static void startSinglePlayer() throws Exception {
		System.setProperty("broadcast.address", "127.0.0.1");
		app = HeadlessClient.start();
		app.waitForScreen(MainScreen.class);
		saves = java.nio.file.Files.createTempDirectory("pridanix-saves").toFile();
		gl(() -> {
			final MockGraphics headless = (MockGraphics) Gdx.graphics;
			Gdx.graphics = new MockGraphics() {
				public int getWidth() { return 1024; }
				public int getHeight() { return 680; }
				public int getBackBufferWidth() { return 1024; }
				public int getBackBufferHeight() { return 680; }
				public float getDeltaTime() { return headless.getDeltaTime(); }
				public com.badlogic.gdx.graphics.GL20 getGL20() { return Gdx.gl20; }
			};
			Gdx.input = pointer;
			Ge.files = savesIn(saves);
			// the in-process server's DNA (issue 7)
			S.directoryData = "data/";
			C.gameManager.startGame();
			return null;
		});
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.player != null && C.player.dna != null && C.hud != null);
		C.messenger.setListener((messenger, message) -> {
			try {
				sent.add(new Object[] { message.dataType, serializers.get(message.dataType).deserialize(message.rawData, Serializer.CURRENT_VERSION) });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		gl(() -> {
			C.stopSession(false);
			C.gameManager.stop();
			S.stopServer();
			return null;
		});
		app.stop();
		java.nio.file.Files.walk(saves.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
	}

	@Before
	public void closeWindows() throws Exception {
		gl(() -> {
			C.hud.setWindowState(Hud.WindowState.NONE);
			C.selected = null;
			return null;
		});
		sent.clear();
	}

	@After
	public void removeMade() throws Exception {
		onGame(() -> {
			for (int id : made) if (S.entity(id) != null) S.entity(id).remove();
			return null;
		});
		made.clear();
	}

	@Test
	public void aRecipesForAWindowNeverShownOpenNothing() throws Exception {
		// the server sends the player's recipes after each craft, asked for or not
		gl(() -> C.selected = C.player);
		onGame(() -> { S.entity(C.playerId).sendRecipes(C.playerId); return null; });
		Thread.sleep(300);
		assertFalse(gl(() -> C.hud.buildWindow.isVisible()));
	}

	@Test
	public void bTheFirstObjectiveCompletesAndPaysOnce() throws Exception {
		assertEquals("HitTree", C.objectives.nextObjective.id);
		waitFor(() -> label(C.objectives.nextObjective.description) != null);
		int balance = gl(() -> C.credits.balance());
		Entity tree = put("Tree");
		tapWorld(tree);
		waitFor(() -> C.hud.actionWindow.actionMap.keySet().stream().anyMatch(a -> a instanceof ModifyAction));
		tapAction(gl(() -> C.hud.actionWindow.actionMap.keySet().stream().filter(a -> a instanceof ModifyAction).findFirst().get()));
		waitFor(() -> C.objectives.lastCompleteObjective != null && C.credits.balance() == balance + 5);
		assertEquals("HitTree", C.objectives.lastCompleteObjective.id);
		assertTrue(gl(() -> label(Ge.translateFormat("hud.Objective.Completed", C.objectives.lastCompleteObjective.description)) != null));
		assertEquals(5, (int) gl(() -> flying()));
		waitFor(() -> flying() == 0);
		Preferences stored = HeadlessClient.stored("pridanix.v2.objectives");
		assertTrue(stored.getBoolean("HitTree"));
		assertEquals(0, stored.getInteger("_pendingRewards"));
		assertEquals("PickWood", C.objectives.nextObjective.id);
		// the panels refresh again, and the tree is still hit: nothing more is paid
		gl(() -> { C.objectives.updateNextObjective(); return null; });
		Thread.sleep(500);
		assertEquals(balance + 5, (int) gl(() -> C.credits.balance()));
	}

	@Test
	public void cClicksCraftAtTheTotemInOneBatch() throws Exception {
		give("Wood", 6);
		Entity totem = put("Totem");
		// the totem lists the recipes made with it: a bucket from 3 wood, twice over
		openRecipes(totem);
		assertEquals(1, (int) gl(() -> C.hud.buildWindow.itemsPanel.getChildren().size));
		Group bucket = gl(() -> tile(0));
		assertEquals(Ge.translate("dna.Bucket"), gl(() -> name(bucket)));
		assertTrue(gl(() -> labels(bucket).contains("2")));
		tap(screenOf(bucket));
		tap(screenOf(bucket));
		waitFor(() -> sentOf(23) != null && flying() == 2);
		Craft craft = sentOf(23);
		assertEquals(2, craft.amount);
		assertEquals(totem.id, craft.crafterId);
		assertEquals(1, craft.recipe);
		assertEquals(1, sent.stream().filter(m -> (Integer) m[0] == 23).count());
		waitFor(() -> count("Bucket") == 2 && count("Wood") == 0);
		// the window shows what is left: no wood, so the bucket's price
		waitFor(() -> C.hud.buildWindow.isVisible() && labels(tile(0)).contains("3"));
	}

	@Test
	public void dBuildAChestByDraggingTheBuildButtonOntoTheGround() throws Exception {
		give("Wood", 4);
		tap(screenOf(C.hud.craftButton));
		waitFor(() -> C.hud.buildWindow.isVisible() && C.hud.buildWindow.itemsPanel.getChildren().size == 2);
		// the chest comes first (recipe priority 0 before the bucket's 1); the bucket lacks its stone, so it shows its price
		assertEquals(Ge.translate("dna.Chest"), gl(() -> name(tile(0))));
		assertTrue(gl(() -> labels(tile(0)).contains("1")));
		assertTrue(gl(() -> labels(tile(1)).contains("3")));
		// a recipe above the world's level goes last, locked
		gl(() -> { DnaMap.get("Chest").level = (byte) (C.vision.worldState.level + 1); C.hud.buildWindow.update(); return null; });
		try {
			assertTrue(gl(() -> labels(tile(1)).contains(Ge.translateFormat("hud.Level", C.vision.worldState.level + 1))));
			tap(screenOf(gl(() -> tile(1))));
			assertNull(C.hud.craftButton.recipeHolder);
		} finally {
			gl(() -> { DnaMap.get("Chest").level = 0; C.hud.buildWindow.update(); return null; });
		}
		tap(screenOf(gl(() -> tile(0))));
		assertEquals("Chest", C.hud.craftButton.recipeHolder.dna.name);
		int[] ground = freeTile(2);
		drag(screenOf(C.hud.craftButton), screenOf(ground[0], ground[1]).add(0, 10));
		Craft craft = sentOf(23);
		assertFalse(craft.pick);
		assertEquals(ground[0], craft.x);
		assertEquals(ground[1], craft.y);
		long end = System.currentTimeMillis() + 5000;
		int chest;
		while ((chest = onGame(() -> {
			for (int i = 0; i < S.world.entities.size; i++) {
				com.pridanix.server.entity.Entity e = S.world.entities.items[i];
				if (e != null && e.active && e.dna.name.equals("Chest") && e.posX == ground[0] && e.posY == ground[1]) return e.id;
			}
			return -1;
		})) < 0) {
			if (System.currentTimeMillis() > end) fail("no chest built");
			Thread.sleep(50);
		}
		made.add(chest);
		waitFor(() -> count("Wood") == 0);
	}

	@Test
	public void eAPaidRecipeNeedsTheBalance() throws Exception {
		Entity totem = put("Totem");
		// enough: the server takes the price and its Credit answer lowers the balance
		int balance = gl(() -> C.credits.balance());
		assertTrue(balance >= 3);
		int buckets = gl(() -> count("Bucket"));
		openRecipes(totem);
		assertTrue(gl(() -> labels(tile(0)).contains("3")));
		tap(screenOf(gl(() -> tile(0))));
		waitFor(() -> C.credits.balance() == balance - 3 && count("Bucket") == buckets + 1);
		waitFor(() -> label((balance - 3) + " x") != null);
		// too few, as the window shows: refused here, with the warning
		gl(() -> { C.credits.consume(C.credits.balance() - 2); return null; });
		openRecipes(totem);
		sent.clear();
		tap(screenOf(gl(() -> tile(0))));
		assertFalse(C.hud.buildWindow.isVisible());
		waitFor(() -> label(Ge.translate("hud.NotEnoughCredits")) != null);
		assertNull(sentOf(23));
		// too few once the window was shown: the server refuses
		gl(() -> { C.credits.earn(10); return null; });
		openRecipes(totem);
		gl(() -> { C.credits.consume(10); return null; });
		tap(screenOf(gl(() -> tile(0))));
		waitFor(() -> sentOf(23) != null && !C.hud.buildWindow.isVisible());
		assertEquals(2, ((Craft) sentOf(23)).credits);
		Thread.sleep(300);
		assertEquals(2, (int) gl(() -> C.credits.balance()));
		assertEquals(buckets + 1, (int) gl(() -> count("Bucket")));
	}

	@Test
	public void fTheStoreListsTheProductsAndAPurchaseIsNotGranted() throws Exception {
		int balance = gl(() -> C.credits.balance());
		tap(screenOf(C.hud.creditsButton.icon));
		CreditStoreWindow store = gl(() -> find(CreditStoreWindow.class));
		assertTrue(store.isVisible());
		Label title = gl(() -> label(Ge.translate("credits.product.premium")));
		assertNotNull(title);
		long requested = C.credits.lastModified;
		tap(screenOf(title));
		assertTrue(C.credits.lastModified != requested);
		assertEquals(balance, (int) gl(() -> C.credits.balance()));
		// granted only when the store confirms it, as the test does here
		Product product = C.events.onRequestProducts().get(0);
		gl(() -> { C.credits.confirmPurchase(product, 50); return null; });
		assertEquals(balance + 50, (int) gl(() -> C.credits.balance()));
	}

	// ---- helpers ----

	static <T> T gl(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	static <T> T onGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		S.game.runQueue.add(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!gl(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Taps the crafter, out of reach: the action panel asks for its recipes after the tap's move. */
	static void openRecipes(Entity crafter) throws Exception {
		gl(() -> {
			C.hud.setWindowState(Hud.WindowState.NONE);
			C.selected = null;
			C.hud.actionWindow.update();
			return null;
		});
		tapWorld(crafter);
		waitFor(() -> C.hud.buildWindow.isVisible());
	}

	/** The recipes window's tile, on the GL thread. */
	static Group tile(int i) {
		return (Group) C.hud.buildWindow.itemsPanel.getChild(i);
	}

	static String name(Group tile) {
		return ((Label) tile.getChild(1)).getText().toString();
	}

	/** The texts of the tile's shown labels. */
	static List<String> labels(Group tile) {
		List<String> texts = new java.util.ArrayList<String>();
		Array<Actor> all = new Array<Actor>();
		collect(tile, all);
		for (Actor a : all) if (a instanceof Label && a.ascendantsVisible()) texts.add(((Label) a).getText().toString());
		return texts;
	}

	static int flying() {
		int n = 0;
		for (Actor a : C.hud.stage.getActors()) if (a instanceof FlyingIcon) n++;
		return n;
	}

	/** How many of the player's items have the DNA. */
	static int count(String dna) {
		return (int) C.player.getContainer().stream().filter(e -> e.dna.name.equals(dna)).count();
	}

	static Entity put(final String name) throws Exception {
		final int[] at = freeTile(2);
		final int id = onGame(() -> S.world.entities.create(DnaMap.get(name), at[0], at[1]).id);
		made.add(id);
		waitFor(() -> C.entities.get(id) != null && C.entities.get(id).dna != null);
		return gl(() -> C.entities.get(id));
	}

	static void give(final String name, final int amount) throws Exception {
		onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			for (int i = 0; i < amount; i++) {
				com.pridanix.server.entity.Entity item = S.world.entities.create(DnaMap.get(name), p.posX, p.posY);
				p.pick(item);
			}
			return null;
		});
		waitFor(() -> count(name) == amount);
	}

	/** A walkable tile that far from the player, with nothing else within a tile and a half. */
	static int[] freeTile(final int away) throws Exception {
		return onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			for (int r = away; r < away + 4; r++) {
				for (int x = p.posX - r; x <= p.posX + r; x++) {
					for (int y = p.posY - r; y <= p.posY + r; y++) {
						if (Math.max(Math.abs(x - p.posX), Math.abs(y - p.posY)) == r && S.pathFinder.isValidLocation(p, x, y) && nothingNear(x, y)) return new int[] { x, y };
					}
				}
			}
			throw new AssertionError("no free tile");
		});
	}

	static boolean nothingNear(int x, int y) {
		for (int i = 0; i < S.world.entities.size; i++) {
			com.pridanix.server.entity.Entity e = S.world.entities.items[i];
			if (e != null && e.active && e.id != C.playerId && !e.pickState.isInsideContainer() && Math.abs(e.posX - x) <= 1 && Math.abs(e.posY - y) <= 1) return false;
		}
		return true;
	}

	static void tapAction(PlayerAction action) throws Exception {
		waitFor(() -> C.hud.actionWindow.actionMap.containsKey(action));
		final Actor button = gl(() -> (Actor) C.hud.actionWindow.actionMap.get(action));
		waitFor(() -> !button.hasActions());
		tap(screenOf(button));
	}

	static <T extends Actor> T find(Class<T> type) {
		Array<Actor> all = new Array<Actor>();
		collect(C.hud.stage.getRoot(), all);
		for (Actor a : all) if (type.isInstance(a)) return type.cast(a);
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void collect(Actor a, Array<Actor> all) {
		all.add(a);
		if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) collect(child, all);
	}

	/** A shown label with the text, or null. */
	static Label label(String text) {
		Array<Actor> all = new Array<Actor>();
		collect(C.hud.stage.getRoot(), all);
		for (Actor a : all) {
			if (a instanceof Label && a.ascendantsVisible() && text.equals(((Label) a).getText().toString())) return (Label) a;
		}
		return null;
	}

	static Vector2 screenOf(final float x, final float y) throws Exception {
		return gl(() -> {
			Vector3 v = C.hud.camera.project(new Vector3(x, 0, y));
			return new Vector2(v.x, Gdx.graphics.getHeight() - v.y);
		});
	}

	static Vector2 screenOf(final Entity e) throws Exception {
		return screenOf(e.pos.x, e.pos.y);
	}

	static Vector2 screenOf(final Actor a) throws Exception {
		return gl(() -> C.hud.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2))));
	}

	/** A tap on the world point, 0.4 s after the last one so it is no double tap. */
	static void tapWorld(Entity e) throws Exception {
		Thread.sleep(410);
		Vector2 at = screenOf(e);
		gl(() -> {
			C.hud.inputActions.clearLastClicked();
			return press(at);
		});
	}

	static void tap(Vector2 at) throws Exception {
		gl(() -> press(at));
	}

	static Object press(Vector2 at) {
		pointer.set(at);
		Gdx.input.getInputProcessor().touchDown((int) at.x, (int) at.y, 0, 0);
		return Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, 0);
	}

	static void drag(Vector2 from, Vector2 to) throws Exception {
		gl(() -> {
			pointer.set(from);
			pointer.touched = true;
			return Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, 0);
		});
		gl(() -> {
			pointer.set(to);
			return Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
		});
		gl(() -> {
			pointer.touched = false;
			return Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, 0);
		});
	}

	/** The last message of the type the client sent, or null. */
	@SuppressWarnings("unchecked")
	static <T> T sentOf(int type) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((Integer) sent.get(i)[0] == type) return (T) sent.get(i)[1];
		}
		return null;
	}

	/** The saves (external files) go to a temporary directory. */
	static Files savesIn(final java.io.File dir) {
		final Files internal = Ge.files;
		return new Files() {
			public File external(String path) {
				final com.badlogic.gdx.files.FileHandle f = Gdx.files.absolute(new java.io.File(dir, path).getPath());
				return new File() {
					public boolean delete() { return f.delete(); }
					public boolean exists() { return f.exists(); }
					public long lastModified() { return f.lastModified(); }
					public InputStream read() { return f.read(); }
					public OutputStream write(boolean append) { return f.write(append); }
				};
			}

			public File internal(String path) {
				return internal.internal(path);
			}
		};
	}

	/** The mouse: where it is and whether a button is down. */
	static class Pointer extends MockInput {
		int x, y;
		boolean touched;
		com.badlogic.gdx.InputProcessor processor;

		void set(Vector2 at) {
			x = (int) at.x;
			y = (int) at.y;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public boolean isTouched() { return touched; }
		public void setInputProcessor(com.badlogic.gdx.InputProcessor processor) { this.processor = processor; }
		public com.badlogic.gdx.InputProcessor getInputProcessor() { return processor; }
	}
}
