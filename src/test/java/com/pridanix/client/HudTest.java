package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.CharWindow;
import com.pridanix.client.game.hud.EquipSlotButton;
import com.pridanix.client.game.hud.EquippedItemButton;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.hud.InventoryButton;
import com.pridanix.client.game.hud.MiniMap;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.client.game.hud.PlayerStatsButton;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.files.File;
import fabrica.ge.files.Files;
import fabrica.ge.messenger.MessageToSend;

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
 * The game screen's HUD in a single-player game, as a user drives it: touches go to the input
 * processor the game screen sets (the HUD), on a 1024x680 screen, against the in-process server.
 * Each test checks the message the client sent and the state that came back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest {
	private static HeadlessClient app;
	private static java.io.File saves;
	private static final Pointer pointer = new Pointer();
	/** Messages the client sent, decoded. */
	private static final List<Object> sent = new CopyOnWriteArrayList<Object>();
	private static final GameSerializers serializers = new GameSerializers();
	/** Entities the tests made, taken out after each test so the player's surroundings stay clear. */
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
			// GameManager points the in-process server at pridanix/data/, which has no dna.dat yet (issue 7)
			S.directoryData = "data/";
			C.gameManager.startGame();
			return null;
		});
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.player != null && C.player.dna != null && C.hud != null);
		C.messenger.setListener((messenger, message) -> sent.add(decode(message)));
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
	public void clearSent() throws Exception {
		gl(() -> {
			C.hud.setWindowState(Hud.WindowState.NONE);
			C.selected = null;
			return null;
		});
		sent.clear();
	}

	@After
	public void removeMade() throws Exception {
		if (S.game == null) return;
		onGame(() -> {
			for (int id : made) if (S.entity(id) != null) S.entity(id).remove();
			return null;
		});
		made.clear();
	}

	@Test
	public void a1TapSelectsAnEntityAndShowsItsActions() throws Exception {
		Entity chest = put("Chest");
		tapWorld(chest);
		assertEquals(chest, gl(() -> C.selected));
		assertTrue(gl(() -> C.hud.actionWindow.isVisible() && C.hud.actionWindow.focused == chest));
		assertTrue(C.hud.actionWindow.actionMap.containsKey(Hud.VIEW));
		assertTrue(C.hud.actionWindow.actionMap.containsKey(Hud.ROTATE));
	}

	@Test
	public void a2TapOnTheGroundMovesThePlayer() throws Exception {
		final Vector2 from = gl(() -> new Vector2(C.player.pos));
		final int[] to = freeTile(3);
		tapWorld(to[0], to[1]);
		Move move = lastSent(20);
		assertEquals(to[0], move.x);
		assertEquals(to[1], move.y);
		waitFor(() -> C.player.pos.dst(from) > 0.5f);
	}

	@Test
	public void a3DoubleTapRunsTheFirstAction() throws Exception {
		Entity stone = put("Stone");
		Thread.sleep(410);
		Entity selected = gl(() -> {
			C.hud.inputActions.clearLastClicked();
			press(projected(stone.pos.x, stone.pos.y));
			Entity first = C.selected;
			press(projected(stone.pos.x, stone.pos.y));
			return first;
		});
		assertEquals(stone, selected);
		Act act = lastSent(21);
		assertEquals(2, act.action);
		assertEquals(stone.id, act.targetId);
		waitFor(() -> stone.pickState.parentId == C.playerId);
	}

	@Test
	public void a4TheCameraFollowsThePlayerAndTheWheelZooms() throws Exception {
		waitFor(() -> C.cameraPosition.dst(C.player.pos) < 0.1f);
		float zoom = gl(() -> C.settings.zoom);
		gl(() -> input().scrolled(0, -1));
		assertEquals(zoom - 0.05f, gl(() -> C.settings.zoom), 0.0001f);
		waitFor(() -> Math.abs(C.gameScreen.camera.zoom - C.settings.zoom) < 0.01f);
	}

	@Test
	public void b1ViewAContainerAndTakeItsItemInTheCollectWindow() throws Exception {
		// another castaway (not a stash) carrying a berry
		Entity other = put("Player1");
		int berry = onGame(() -> {
			com.pridanix.server.entity.Entity item = S.world.entities.create(DnaMap.get("Berry"), S.entity(other.id).posX, S.entity(other.id).posY);
			S.entity(other.id).pick(item);
			return made(item.id);
		});
		gl(() -> { Hud.VIEW.execute(other); return null; });
		assertEquals(8, ((Act) lastSent(21)).action);
		// the window opens once the contents come, and shows the berry once the berry's own state has come
		waitFor(() -> C.hud.collectWindow.isVisible() && C.entities.get(berry) != null && other.getContainer().contains(C.entities.get(berry)));
		frames();
		tap(screenOf(C.hud.collectWindow.itemsPanel.getChild(0)));
		Act pick = lastSent(21);
		assertEquals(2, pick.action);
		assertEquals(berry, pick.targetId);
		waitFor(() -> C.entities.get(berry).pickState.parentId == C.playerId);
		waitFor(() -> !C.hud.collectWindow.isVisible());
	}

	@Test
	public void b2PickUpWithTheActionButton() throws Exception {
		Entity wood = put("Wood");
		tapWorld(wood);
		tapAction(Hud.PICK);
		assertEquals(2, ((Act) lastSent(21)).action);
		waitFor(() -> wood.pickState.parentId == C.playerId);
	}

	@Test
	public void b3RotateWithTheActionButton() throws Exception {
		Entity chest = put("Chest");
		int rotation = chest.positionState.rotation;
		tapWorld(chest);
		tapAction(Hud.ROTATE);
		assertEquals(16, ((Act) lastSent(21)).action);
		waitFor(() -> chest.positionState.rotation == (rotation + 90) % 360);
	}

	@Test
	public void b4SwitchWithTheActionButton() throws Exception {
		Entity totem = put("Totem");
		tapWorld(totem);
		tapAction(Hud.SWITCH);
		assertEquals(4, ((Act) lastSent(21)).action);
		waitFor(() -> totem.dna.name.equals("TotemLit"));
		// the lit totem starts a wave: stop it
		onGame(() -> { S.logic.stopWave(); return null; });
	}

	@Test
	public void c1DragOntoTheHandEquipsAndOntoTheBackpackStrips() throws Exception {
		Entity given = give("Herb");
		openBackpack();
		InventoryButton slot = slotOf(given);
		Entity herb = slot.getFirstEntity();
		drag(screenOf(slot), screenOf(find(EquipSlotButton.class)));
		Equip equip = lastSent(24);
		assertEquals(herb.id, equip.itemId);
		assertEquals(16, equip.equipSlot);
		EquippedItemButton equipped = find(EquippedItemButton.class);
		waitFor(() -> C.player.equipped == herb && equipped.isVisible());
		drag(screenOf(equipped), screenOf(C.hud.backPackButton));
		assertEquals(0, ((Equip) lastSent(24)).equipSlot);
		waitFor(() -> C.player.equipped == null && herb.pickState.parentId == C.playerId);
	}

	@Test
	public void c2DragToTheWorldDropsTheItem() throws Exception {
		Entity given = give("Stone");
		openBackpack();
		InventoryButton slot = slotOf(given);
		Entity stone = slot.getFirstEntity();
		int[] ground = freeTile();
		// the item lands 10 pixels above the pointer
		drag(screenOf(slot), screenOf(ground[0], ground[1]).add(0, 10));
		Drop drop = lastSent(25);
		assertEquals(stone.id, drop.targetId);
		waitFor(() -> stone.pickState.parentId != C.playerId);
	}

	@Test
	public void c3DragIntoAStashAndToAnotherSlot() throws Exception {
		Entity chest = put("Chest");
		Entity given = give("Wood");
		tapWorld(chest);
		tapAction(Hud.VIEW);
		waitFor(() -> C.hud.inventorySelected.isVisible() && C.hud.inventoryPlayer.isVisible());
		InventoryButton slot = slotOf(given);
		Entity wood = slot.getFirstEntity();
		drag(screenOf(slot), screenOf(C.hud.inventorySelected.itemsPanel.getChild(0)));
		Transfer transfer = lastSent(27);
		assertEquals(chest.id, transfer.toId);
		assertEquals(0, transfer.toSlot);
		waitFor(() -> wood.pickState.parentId == chest.id);
		drag(screenOf(C.hud.inventorySelected.itemsPanel.getChild(0)), screenOf(C.hud.inventorySelected.itemsPanel.getChild(3)));
		assertEquals(3, ((Transfer) lastSent(27)).toSlot);
		waitFor(() -> wood.pickState.parentId == chest.id && wood.pickState.slot == 3);
	}

	@Test
	public void c4ATapOnAWindowIsNoWorldTap() throws Exception {
		openBackpack();
		Thread.sleep(410);
		// the window's edge, between its border and the slots
		tap(gl(() -> C.hud.stage.stageToScreenCoordinates(C.hud.inventoryPlayer.localToStageCoordinates(new Vector2(2, 2)))));
		assertTrue(sent.stream().noneMatch(m -> (Integer) ((Object[]) m)[0] == 20));
		assertTrue(gl(() -> C.hud.inventoryPlayer.isVisible()));
	}

	@Test
	public void d1RenameInTheLabelWindow() throws Exception {
		Entity chest = put("Chest");
		tapWorld(chest);
		gl(() -> { Hud.LABEL.execute(chest); return null; });
		type("LabelTextField", "Home");
		tap(screenOf(find(TextField.class, "LabelTextField").getParent().getChild(1)));
		CharState state = lastSent(10);
		assertEquals(chest.id, state.id);
		assertEquals("Home", state.name);
		waitFor(() -> "Home".equals(chest.name));
	}

	@Test
	public void d2TheCharacterWindowNamesAndChangesThePlayer() throws Exception {
		tap(screenOf(find(PlayerStatsButton.class)));
		type("NAME TEXT FIELD", "Robinson");
		tap(screenOf(button(Ge.translate("options.Resume"))));
		assertEquals("Robinson", ((CharState) lastSent(10)).name);
		CharWindow window = find(CharWindow.class);
		waitFor(() -> "Robinson".equals(C.player.name) && !window.isVisible());
		tap(screenOf(find(PlayerStatsButton.class)));
		// the buttons after the name field choose Player1 to Player4
		String other = gl(() -> C.player.dna.name).equals("Player2") ? "Player3" : "Player2";
		tap(screenOf(find(TextField.class, "NAME TEXT FIELD").getParent().getChild(other.charAt(6) - '0')));
		assertEquals(other, ((DnaState) lastSent(9)).dna.name);
		waitFor(() -> C.player.dna.name.equals(other));
	}

	@Test
	public void e1TheMiniMapGoesLargeAndBackSmall() throws Exception {
		MiniMap map = find(MiniMap.class);
		assertNotNull(MiniMapTexture.textureRegion);
		assertEquals(100, map.getWidth(), 0);
		tap(screenOf(map));
		assertEquals(gl(() -> Math.min(C.hud.stage.getWidth(), C.hud.stage.getHeight()) - 50), map.getWidth(), 0);
		tap(screenOf(map));
		assertEquals(100, map.getWidth(), 0);
	}

	@Test
	public void e2TheStatsShowHealthAndStaminaAndTheLevel() throws Exception {
		onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			p.lifeState.health = (short) (p.dna.maxHealth / 2);
			S.sessions.broadcast(13, p.lifeState);
			S.world.worldState.level = 2;
			S.sessions.broadcast(16, S.world.worldState);
			return null;
		});
		PlayerStatsButton stats = find(PlayerStatsButton.class);
		Actor lifeBg = stats.getChild(1), life = stats.getChild(2), staminaBg = stats.getChild(4), stamina = stats.getChild(5);
		waitFor(() -> C.player.lifeState.health < C.player.dna.maxHealth
				&& Math.abs(life.getWidth() - lifeBg.getWidth() * C.player.lifeState.health / C.player.dna.maxHealth) < 1
				&& Math.abs(stamina.getWidth() - staminaBg.getWidth() * C.player.lifeState.stamina / C.player.dna.maxStamina) < 1);
		waitFor(() -> label(Ge.translateFormat("hud.Level", 2)) != null);
	}

	@Test
	public void e3TheWaveCountdown() throws Exception {
		onGame(() -> {
			S.world.worldState.waveState = 125;
			S.sessions.broadcast(16, S.world.worldState);
			return null;
		});
		waitFor(() -> label("2:05") != null || label("2:04") != null || label("2:03") != null);
	}

	@Test
	public void e4TheDeadEffect() throws Exception {
		onGame(() -> {
			S.entity(C.playerId).lifeState.health = 0;
			return null;
		});
		waitFor(() -> label(Ge.translate("hud.DeadMessage")) != null);
		assertTrue(gl(() -> C.hud.stage.getActors().select(a -> a instanceof Image && a.getColor().r == 0.5f && a.getColor().g == 0).iterator().hasNext()));
	}

	@Test
	public void e5ThePausedMessage() throws Exception {
		gl(() -> { C.gameManager.pause(); return null; });
		waitFor(() -> label(Ge.translate("hud.Paused")) != null);
		gl(() -> { C.gameManager.resume(); return null; });
		waitFor(() -> label(Ge.translate("hud.Paused")) == null);
	}

	@Test
	public void e6TabShowsAndHidesTheConsole() throws Exception {
		ConsolePanel console = gl(() -> (ConsolePanel) C.hud.stage.getActors().select(a -> a instanceof ConsolePanel).iterator().next());
		gl(() -> input().keyUp(Keys.TAB));
		assertTrue(console.isVisible());
		gl(() -> input().keyUp(Keys.TAB));
		assertFalse(console.isVisible());
	}

	@Test
	public void zQuitInTheCharacterWindowEndsTheGame() throws Exception {
		tap(screenOf(find(PlayerStatsButton.class)));
		tap(screenOf(button(Ge.translate("options.Quit"))));
		app.waitForScreen(MainScreen.class);
	}

	// ---- helpers ----

	/** Runs on the GL thread and waits for it. */
	static <T> T gl(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Runs on the server's game thread, between ticks. */
	static <T> T onGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		S.game.runQueue.add(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Waits up to 5 s for the condition, checked on the GL thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!gl(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Lets the game run a few frames. */
	static void frames() throws InterruptedException {
		Thread.sleep(150);
	}

	/** A new entity on a free tile near the player, once the client knows it. */
	static Entity put(final String name) throws Exception {
		final int[] at = freeTile();
		final int id = made(onGame(() -> S.world.entities.create(DnaMap.get(name), at[0], at[1]).id));
		waitFor(() -> C.entities.get(id) != null && C.entities.get(id).dna != null);
		return gl(() -> C.entities.get(id));
	}

	static int[] freeTile() throws Exception {
		return freeTile(1);
	}

	static int made(int id) {
		made.add(id);
		return id;
	}

	/** A walkable tile near the player, at least that many tiles away, with nothing else within a tile and a half. */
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

	/** The player's new item, once the client has it in the player's container. */
	static Entity give(final String name) throws Exception {
		final int id = onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			com.pridanix.server.entity.Entity item = S.world.entities.create(DnaMap.get(name), p.posX, p.posY);
			p.pick(item);
			return made(item.id);
		});
		waitFor(() -> C.entities.get(id) != null && C.player.getContainer().contains(C.entities.get(id)));
		return gl(() -> C.entities.get(id));
	}

	static void openBackpack() throws Exception {
		tap(screenOf(C.hud.backPackButton));
		waitFor(() -> C.hud.inventoryPlayer.isVisible());
	}

	/** The player's inventory slot that holds the item; its first item is the one a drag moves. */
	static InventoryButton slotOf(final Entity item) throws Exception {
		return gl(() -> (InventoryButton) C.hud.inventoryPlayer.itemsPanel.getChildren().select(b -> ((InventoryButton) b).slot.items.contains(item)).iterator().next());
	}

	/** Taps the action panel's button for the action, once it has slid in. */
	static void tapAction(PlayerAction action) throws Exception {
		waitFor(() -> C.hud.actionWindow.actionMap.containsKey(action));
		final Actor button = gl(() -> (Actor) C.hud.actionWindow.actionMap.get(action));
		waitFor(() -> !button.hasActions());
		tap(screenOf(button));
	}

	/** Types into the text field through the HUD's keys. */
	static void type(String field, String text) throws Exception {
		TextField f = find(TextField.class, field);
		waitFor(() -> f.isVisible() && f.getStage() != null && f.ascendantsVisible());
		gl(() -> {
			f.setText("");
			C.hud.stage.setKeyboardFocus(f);
			for (char c : text.toCharArray()) input().keyTyped(c);
			return null;
		});
		assertEquals(text, f.getText());
	}

	static <T extends Actor> T find(Class<T> type) throws Exception {
		return find(type, null);
	}

	/** The first actor of the type (and name) on the stage. */
	static <T extends Actor> T find(final Class<T> type, final String name) throws Exception {
		return gl(() -> {
			Array<Actor> all = new Array<Actor>();
			collect(C.hud.stage.getRoot(), all);
			for (Actor a : all) {
				if (type.isInstance(a) && (name == null || name.equals(a.getName()))) return type.cast(a);
			}
			throw new AssertionError("no " + type.getSimpleName());
		});
	}

	static void collect(Actor a, Array<Actor> all) {
		all.add(a);
		if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) collect(child, all);
	}

	/** The shown text button with the text. */
	static Actor button(String text) throws Exception {
		return gl(() -> {
			Array<Actor> all = new Array<Actor>();
			collect(C.hud.stage.getRoot(), all);
			for (Actor a : all) {
				if (a instanceof TextButton && a.ascendantsVisible() && text.equals(((TextButton) a).getText().toString())) return a;
			}
			throw new AssertionError("no button " + text);
		});
	}

	/** A shown label with the text, or null. */
	static Label label(String text) {
		Array<Actor> all = new Array<Actor>();
		collect(C.hud.stage.getRoot(), all);
		for (Actor a : all) {
			if (a instanceof Label && a.ascendantsVisible() && a.getStage() != null && text.equals(((Label) a).getText().toString())) return (Label) a;
		}
		return null;
	}

	static Vector2 screenOf(final float x, final float y) throws Exception {
		return gl(() -> projected(x, y));
	}

	/** Where the world point is on the screen (y down), as the camera stands. */
	static Vector2 projected(float x, float y) {
		Vector3 v = C.hud.camera.project(new Vector3(x, 0, y));
		return new Vector2(v.x, Gdx.graphics.getHeight() - v.y);
	}

	static Vector2 screenOf(final Entity e) throws Exception {
		return screenOf(e.pos.x, e.pos.y);
	}

	static Vector2 screenOf(final Actor a) throws Exception {
		return gl(() -> C.hud.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2))));
	}

	static InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	/** A tap on the world point, 0.4 s after the last one so it is no double tap. */
	static void tapWorld(float x, float y) throws Exception {
		Thread.sleep(410);
		gl(() -> {
			C.hud.inputActions.clearLastClicked();
			return press(projected(x, y));
		});
	}

	static void tapWorld(Entity e) throws Exception {
		tapWorld(e.pos.x, e.pos.y);
	}

	static void tap(Vector2 at) throws Exception {
		gl(() -> press(at));
	}

	static Object press(Vector2 at) {
		pointer.set(at);
		input().touchDown((int) at.x, (int) at.y, 0, 0);
		return input().touchUp((int) at.x, (int) at.y, 0, 0);
	}

	static void drag(Vector2 from, Vector2 to) throws Exception {
		gl(() -> {
			pointer.set(from);
			pointer.touched = true;
			return input().touchDown((int) from.x, (int) from.y, 0, 0);
		});
		gl(() -> {
			pointer.set(to);
			return input().touchDragged((int) to.x, (int) to.y, 0);
		});
		gl(() -> {
			pointer.touched = false;
			return input().touchUp((int) to.x, (int) to.y, 0, 0);
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T lastSent(int type) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			Object[] m = (Object[]) sent.get(i);
			if ((Integer) m[0] == type) return (T) m[1];
		}
		fail("nothing sent of type " + type);
		return null;
	}

	static Object decode(MessageToSend message) {
		try {
			return new Object[] { message.dataType, serializers.get(message.dataType).deserialize(message.rawData, Serializer.CURRENT_VERSION) };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
		InputProcessor processor;

		void set(Vector2 at) {
			x = (int) at.x;
			y = (int) at.y;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public boolean isTouched() { return touched; }
		public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		public InputProcessor getInputProcessor() { return processor; }
	}
}
