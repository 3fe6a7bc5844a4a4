/*
 * Walks the main menu flows of one client in name order. It covers starting, quitting, continuing
 * and resetting a single-player world, finding and joining a server through discovery, and
 * handling a failed join. Tests rely on what earlier ones leave: the playerId and playerDna saved
 * in a1 are checked in a2, and later tests first stop the running session with C.stopSession(true)
 * and wait for the MainScreen. Clicks find a text by its translated key and click it on the GL
 * thread, while waitFor polls a condition there for up to 10 seconds.
 */
package com.pridanix.client;

import static com.pridanix.client.HeadlessClient.gl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.screen.BaseScreen;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.IntroScreen;
import com.pridanix.client.game.screen.JoinGameScreen;
import com.pridanix.client.game.screen.LoadScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.game.screen.OptionsScreen;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.world.EntityDao;

import fabrica.ge.Ge;
import fabrica.ge.messenger.MessageReceived;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Single player and joining from the main menu, clicked through as a user does: the in-process
 * server on 9000, its saves in a temporary directory, discovery on loopback.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
	private static HeadlessClient app;
	private static int playerId;
	private static String playerDna;

	@BeforeClass
	public static void start() throws Exception {
		app = HeadlessClient.startInMenu(0, 0);
		gl(() -> {
			// Returns to the main menu before the first test clicks anything.
			C.backToMainMenu();
			return null;
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		C.gameManager.stop();
		// After the client and game manager stop, the temporary saves directory is deleted.
		HeadlessClient.delete(HeadlessClient.saves);
	}

	@Test
	public void a0StartGameWithThePortTakenShowsTheMenuAgain() throws Exception {
		// Holding port 9000 on loopback stops the local server from starting. Once the intro is
		// skipped, the client must be back on the menu with no session.
		try (java.net.ServerSocket taken = new java.net.ServerSocket(9000, 1, java.net.InetAddress.getLoopbackAddress())) {
			click("main.StartGame");
			final IntroScreen intro = app.waitForScreen(IntroScreen.class);
			// Setting the intro's timer to 0 ends the intro at once.
			gl(() -> intro.timer = 0);
			app.waitForScreen(MainScreen.class);
			assertNull(C.session);
		}
	}

	@Test
	public void a1StartGamePlaysTheIntroThenPlaysTheLocalWorld() throws Exception {
		click("main.StartGame");
		final IntroScreen intro = app.waitForScreen(IntroScreen.class);
		gl(() -> intro.timer = 0);
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.session.active && C.player != null && C.player.id == C.playerId && C.player.dna != null);
		assertEquals("map", C.worldName);
		// Saved so that a2 can check that Continue brings back the same character.
		playerId = C.playerId;
		playerDna = C.player.dna.name;
	}

	@Test
	public void a2EscQuitSavesAndContinueBringsTheSameCharacterBack() throws Exception {
		// An ESC key-up on the HUD opens the options screen, where Quit is found.
		gl(() -> C.hud.keyUp(Keys.ESCAPE));
		app.waitForScreen(OptionsScreen.class);
		click("options.Quit");
		waitFor(() -> C.session == null && C.game.getScreen() instanceof MainScreen);
		// Quitting must have written the save for the world named map.
		assertTrue(EntityDao.create("map").exists());
		// the port is free for another server
		new java.net.ServerSocket(9000, 1, java.net.InetAddress.getLoopbackAddress()).close();

		click("main.ContinueGame");
		// ContinueGame switches to the LoadScreen within the click itself, before any wait.
		assertTrue(C.game.getScreen() instanceof LoadScreen);
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.session.active && C.player != null && C.player.dna != null);
		assertEquals(playerId, C.playerId);
		assertEquals(playerDna, C.player.dna.name);
	}

	@Test
	public void a3ResetDeletesTheSaveCreditsAndObjectivesThenStartsAnew() throws Exception {
		gl(() -> {
			C.stopSession(true);
			// Spending 5 credits and completing the first objective gives the reset something to
			// undo. credits is then the balance before spending, e.g. 15 + 5 = 20.
			C.credits.consume(5);
			C.objectives.objectives.get(0).complete = true;
			return null;
		});
		waitFor(() -> C.session == null && C.game.getScreen() instanceof MainScreen);
		int credits = C.credits.balance() + 5;

		click("main.ResetGame");
		final IntroScreen intro = app.waitForScreen(IntroScreen.class);
		// The save is already gone when the intro starts, before the new world is made.
		assertFalse(EntityDao.create("map").exists());
		assertEquals(credits, C.credits.balance());
		assertFalse(C.objectives.objectives.get(0).complete);
		gl(() -> intro.timer = 0);
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.session.active && C.player != null);
	}

	@Test
	public void b1JoinGameListsAServerFoundOnLoopbackAndJoinsIt() throws Exception {
		gl(() -> {
			C.stopSession(true);
			return null;
		});
		waitFor(() -> C.session == null && C.game.getScreen() instanceof MainScreen);
		// a second server on this machine
		S.startServer(9000);
		S.startGameThread("map");
		S.sessions.startDiscovery("Second");

		click("main.JoinGame");
		app.waitForScreen(JoinGameScreen.class);
		// Polls by hand for up to 10 s because the found actor is needed, not just a boolean.
		long end = System.currentTimeMillis() + 10000;
		Actor server = null;
		while ((server = gl(() -> find(((BaseScreen) C.game.getScreen()).stage.getRoot(), "Second"))) == null) {
			if (System.currentTimeMillis() > end) fail("no server listed");
			Thread.sleep(100);
		}
		// The listed name's parent is the button for that server, which must also show 127.0.0.1.
		final Button button = (Button) server.getParent();
		assertNotNull(gl(() -> find(button, "127.0.0.1")));
		HeadlessClient.onGlThread(() -> HeadlessClient.click(button));
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.session.active && C.player != null);
		assertEquals("127.0.0.1", C.session.host);
		// Joining ends discovery, so the discovery client is null.
		assertNull(C.discoveryClient);
	}

	@Test
	public void b2JoinGameBackReturnsToTheMenu() throws Exception {
		gl(() -> {
			C.stopSession(true);
			return null;
		});
		waitFor(() -> C.session == null && C.game.getScreen() instanceof MainScreen);
		click("main.JoinGame");
		app.waitForScreen(JoinGameScreen.class);
		assertNotNull(C.discoveryClient);
		click("join.Back");
		app.waitForScreen(MainScreen.class);
		assertNull(C.discoveryClient);
	}

	@Test
	public void c1AWorldWithoutTerrainIsAnErrorAndAnUnknownMessageIsDropped() throws Exception {
		// The session is built directly and given a JoinResponse with code 2 and map "nowhere"; it
		// must stay inactive with an error naming nowhere.terrain.
		final GameSession session = new GameSession("127.0.0.1", 9000, "t");
		JoinResponse response = new JoinResponse();
		response.code = 2;
		response.map = "nowhere";
		session.onJoin(response);
		assertFalse(session.active);
		assertTrue(session.lastError, session.lastError.contains("nowhere.terrain"));

		// A message of type 1 with no payload, followed by a render, must pass without throwing.
		session.onMessageReceived(new MessageReceived(null, 1, null));
		session.render();
	}

	@Test
	public void d1ClosingTheWindowSavesTheNewCharacter() throws Exception {
		click("main.ResetGame");
		final IntroScreen intro = app.waitForScreen(IntroScreen.class);
		gl(() -> intro.timer = 0);
		app.waitForScreen(GameScreen.class);
		waitFor(() -> C.session.active && C.player != null);
		// the backend pauses and disposes the application as the window closes
		app.stop();
		final boolean[] saved = { false };
		// open visits each saved entity. saved[0] becomes true if any has a charState whose
		// username is this client's token.
		EntityDao.create("map").open(e -> saved[0] |= e.charState != null && C.settings.token.equals(e.charState.username));
		assertTrue(saved[0]);
		// Closing the application also stopped the in-process server.
		assertNull(S.server);
	}

	/** Clicks the text button (anywhere on the screen) whose text has the given key. */
	private static void click(final String key) throws Exception {
		gl(() -> {
			Actor label = find(((BaseScreen) C.game.getScreen()).stage.getRoot(), Ge.translate(key));
			// A matching Label is not clicked itself; its parent, the button it sits in, gets the
			// click.
			HeadlessClient.click(label instanceof TextButton ? label : label.getParent());
			return null;
		});
	}

	/** The label or text button showing the text. */
	private static Actor find(Group group, String text) {
		// Searches depth-first and returns the first Label or TextButton whose text equals the
		// given text exactly.
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label && text.equals(((Label) actor).getText().toString())) return actor;
			if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) return actor;
			Actor found = actor instanceof Group ? find((Group) actor, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Waits up to 10 s for the condition, checked on the GL thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		HeadlessClient.waitFor(10000, condition);
	}
}
