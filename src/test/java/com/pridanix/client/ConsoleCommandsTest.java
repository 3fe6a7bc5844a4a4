/*
 * Starts a headless client and a server in the same process, then joins that server through the
 * console, so each command runs end to end. Commands run on the libGDX thread through gl, server
 * state is read and changed on the server's game thread through onGame, and waitFor polls because
 * effects arrive later on other threads. All state is static and shared. Name-ascending method
 * order runs the tests a to d, so dLeave, which ends the session, comes last. Setup fills said
 * with console status lines and, once joined, sent with every message the client's messenger hands
 * to its listener.
 */
package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.console.Console;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.files.File;
import fabrica.ge.files.Files;
import fabrica.ge.files.StandardFile;
import fabrica.ge.messenger.MessageToSend;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The console commands as the client registers them, run on the client's thread as the console
 * runs them, in a game joined with `join` over TCP on 127.0.0.1 to a server in this process (so
 * that `mk` reaches its world). Each checks what changed on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleCommandsTest {
	/**
	 * Started once in setup, waited on for screen changes, and stopped in teardown.
	 */
	private static HeadlessClient app;
	/**
	 * Temporary root for external files, removed with everything under it in stop.
	 */
	private static java.io.File saves;
	private static int port;
	/** Status lines printed to the console. */
	private static final List<String> said = new CopyOnWriteArrayList<String>();
	/**
	 * Copy-on-write lists let the test thread read while another thread appends.
	 */
	private static final List<MessageToSend> sent = new CopyOnWriteArrayList<MessageToSend>();

	@BeforeClass
	public static void joinAServerOnLoopback() throws Exception {
		app = HeadlessClient.start();
		// Nothing below runs until the client shows its main menu.
		app.waitForScreen(MainScreen.class);
		// the game screen draws on a 1024x680 screen with the do-nothing GL
		gl(() -> {
			// Kept so the replacement still reports the headless backend's frame delta.
			final MockGraphics headless = (MockGraphics) Gdx.graphics;
			// The assignment is the lambda's value, so gl gets the Callable result it needs.
			return Gdx.graphics = new MockGraphics() {
				public int getWidth() { return 1024; }
				public int getHeight() { return 680; }
				public int getBackBufferWidth() { return 1024; }
				public int getBackBufferHeight() { return 680; }
				public float getDeltaTime() { return headless.getDeltaTime(); }
				public GL20 getGL20() { return Gdx.gl20; }
			};
		});
		// Each status line is recorded before the console handles it as usual.
		C.console = new Console() {
			@Override
			public void s(String str) {
				said.add(str);
				super.s(str);
			}
		};
		// Ge's log output goes to the same recording console.
		Ge.log = C.console;
		// the server's saves go to a temporary directory, its DNA is the client's data/dna.dat
		saves = java.nio.file.Files.createTempDirectory("pridanix-console").toFile();
		// S.directoryData is "data/", resolved under saves by the Files below, so this directory
		// must exist before the server writes there.
		new java.io.File(saves, "data").mkdir();
		final Files files = Ge.files;
		// External paths land under saves, while internal ones still go to the previous Files, so
		// bundled data keeps loading.
		Ge.files = new Files() {
			public File external(String path) { return new StandardFile(new java.io.File(saves, path)); }
			public File internal(String path) { return files.internal(path); }
		};
		S.directoryData = "data/";
		// Port 0 lets the system pick a free loopback port. The socket is closed by
		// try-with-resources before the server binds the same number.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		S.startServer(port);
		S.startGameThread("map");
		// the server's chat commands are a moderator's
		User moderator = new User();
		moderator.id = 1;
		moderator.token = "console-test";
		moderator.role = User.ROLE_MODERATOR;
		UserDao users = UserDao.create(S.directoryData);
		users.add(moderator);
		users.save();
		run("join 127.0.0.1 " + port + " console-test pw");
		app.waitForScreen(GameScreen.class);
		// The tests dereference the player, its DNA and the HUD, so all three must exist first.
		waitFor(() -> C.player != null && C.player.dna != null && C.hud != null);
		// The listener is set after joining, so sent holds only messages caused by the tests.
		C.messenger.setListener((messenger, message) -> sent.add(message));
	}

	@AfterClass
	public static void stop() throws Exception {
		// The session is stopped on the client's thread before the server threads are shut down.
		gl(() -> { C.stopSession(false); return null; });
		S.stopGameThread();
		S.stopServer();
		app.stop();
		// walk lists each directory before its contents. Reverse order deletes the files first, so
		// each directory is empty when it is deleted.
		java.nio.file.Files.walk(saves.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
	}

	@Test
	public void aSayNickMoveQueryAndMk() throws Exception {
		run("say hello there");
		waitFor(() -> said.contains("Message from console-test: hello there"));
		run("nick Crusoe");
		waitFor(() -> onGame(() -> player().charState.name.equals("Crusoe")));
		// The tile is looked up on the game thread, two tiles away in the Chebyshev sense.
		int[] to = onGame(() -> free(player(), 2));
		run("move " + to[0] + " " + to[1]);
		waitFor(() -> onGame(() -> player().posX == to[0] && player().posY == to[1]));
		// Cleared so that last(8) can only find the query this command sends.
		sent.clear();
		run("query");
		// The raw data of the newest type 8 message is decoded with the serializer registered for
		// that type. With no argument the query names the player and entity 0.
		EntityQuery query = (EntityQuery) new GameSerializers().get(8).deserialize(last(8).rawData, Serializer.CURRENT_VERSION);
		assertEquals(C.playerId, query.id);
		assertEquals(0, query.entityId);
		run("mk Berry");
		// a "/" line runs on the server as a sudo command
		run("/mk Stone");
		// Both lines are awaited together, since the client command and the server-run one may
		// report in either order.
		waitFor(() -> said.stream().anyMatch(line -> line.startsWith("Created Berry @"))
				&& said.stream().anyMatch(line -> line.startsWith("Created Stone @")));
	}

	@Test
	public void bActEquipAndCraft() throws Exception {
		int wood = put("Wood"), chest = put("Chest"), totem = put("Totem");
		run("pick " + wood);
		waitFor(() -> onGame(() -> S.entity(wood).pickState.parentId == C.playerId));
		int rotation = onGame(() -> S.entity(chest).positionState.rotation);
		run("rotate " + chest);
		// The rotation adds 90 modulo 360, so 270 becomes 0.
		waitFor(() -> onGame(() -> S.entity(chest).positionState.rotation == (rotation + 90) % 360));
		// the chest's contents reach the client only when it is viewed
		int stone = onGame(() -> {
			// Created and picked on the game thread, so the client cannot see the stone until the
			// chest is viewed.
			Entity item = S.world.entities.create(DnaMap.get("Stone"), S.entity(chest).posX, S.entity(chest).posY);
			S.entity(chest).pick(item);
			return item.id;
		});
		run("view " + chest);
		waitFor(() -> C.entities.get(stone) != null && C.entities.get(stone).pickState.parentId == chest);
		run("switch " + totem);
		waitFor(() -> onGame(() -> S.entity(totem).dna.name.equals("TotemLit")));
		// Ends the wave started by lighting the totem before the steps that follow.
		onGame(() -> { S.logic.stopWave(); return null; });

		int herb = give("Herb");
		run("equip " + herb + " righthand");
		// 16 is the value the "righthand" slot is stored as.
		waitFor(() -> onGame(() -> S.entity(herb).pickState.equipped == 16));
		// a bucket takes two wood (one picked above) and a stone
		give("Wood");
		give("Stone");
		// The recipe is named by its DNA id, and the player is the crafter.
		run("craft me " + DnaMap.get("Bucket").id);
		waitFor(() -> onGame(() -> player().inventory().items.stream().anyMatch(e -> e.dna.name.equals("Bucket"))));
	}

	@Test
	public void cABadArgumentTypedInTheConsoleAnswersWithTheUsage() throws Exception {
		// the HUD is the game screen's input processor
		gl(() -> C.hud.keyUp(Keys.TAB));
		// TAB is what moves keyboard focus to the command field.
		waitFor(() -> C.hud.stage.getKeyboardFocus() instanceof TextField && "CommandTextField".equals(C.hud.stage.getKeyboardFocus().getName()));
		gl(() -> {
			// '\r' submits the line. "equip 5" has no slot, so the command rejects it.
			for (char c : "equip 5\r".toCharArray()) C.hud.keyTyped(c);
			return null;
		});
		// No waiting is needed, because the command ran on the client's thread inside the gl call
		// above.
		assertTrue(said.contains("Invalid parameters. Try this: equip itemId slot - equip item on slot (head|body|feet|lefthand|righthand)"));
	}

	@Test
	public void dLeave() throws Exception {
		run("leave");
		app.waitForScreen(MainScreen.class);
		// After the leave the server lists no active session.
		assertEquals(0, S.sessions.active.length);
	}

	private static void run(String command) throws Exception {
		// The command runs on the client's thread, as the console would run it, and gl blocks
		// until it has finished.
		gl(() -> { Ge.commander.execute(command); return null; });
	}

	private static Entity player() {
		return S.entity(C.playerId);
	}

	/**
	 * Scans from the end, so the newest message of the type wins. With none, the test fails.
	 */
	private static MessageToSend last(int type) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).dataType == type) return sent.get(i);
		}
		fail("nothing sent of type " + type);
		return null;
	}

	/** A walkable tile that far from the entity. */
	private static int[] free(Entity e, int away) {
		// Visits only the square ring exactly `away` tiles out, x then y. With away 1 these are
		// the 8 neighbours, and the first walkable one is returned.
		for (int x = e.posX - away; x <= e.posX + away; x++) {
			for (int y = e.posY - away; y <= e.posY + away; y++) {
				if (Math.max(Math.abs(x - e.posX), Math.abs(y - e.posY)) == away && S.pathFinder.isValidLocation(e, x, y)) return new int[] { x, y };
			}
		}
		throw new AssertionError("no free tile");
	}

	/** A new entity next to the player, once the client knows it. */
	private static int put(String name) throws Exception {
		// Created on the game thread next to the player. The id is returned only after the client
		// has it.
		int id = onGame(() -> {
			int[] at = free(player(), 1);
			return S.world.entities.create(DnaMap.get(name), at[0], at[1]).id;
		});
		waitFor(() -> C.entities.get(id) != null);
		return id;
	}

	/** A new item in the player's inventory. */
	private static int give(String name) throws Exception {
		// Created on the player's tile and picked straight into the inventory. The client is not
		// waited for.
		return onGame(() -> {
			Entity item = S.world.entities.create(DnaMap.get(name), player().posX, player().posY);
			player().pick(item);
			return item.id;
		});
	}

	/**
	 * FutureTask carries the result or exception back from the client's thread. get fails with a
	 * TimeoutException after 5 seconds.
	 */
	private static <T> T gl(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Same as gl, but the task is queued for the server's game thread, so server entities are
	 * never touched from the test thread.
	 */
	private static <T> T onGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		S.game.runQueue.add(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Polls every 20 ms for up to 5 seconds. An exception thrown by the condition ends the wait at
	 * once.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}
}
