/*
 * Drives the server's console commands through TestServer.run and checks both their printed output
 * in TestServer.out and their effect on the static state in S. One server is set up per class by
 * TestServer.init and torn down after, so users and the running world carry from one test to the
 * next. Game state is read on the game thread through onGame. waitFor is used wherever a change
 * needs time to appear.
 */
package com.pridanix.server;

import static com.pridanix.server.TestServer.onGame;
import static com.pridanix.server.TestServer.out;
import static com.pridanix.server.TestServer.run;
import static com.pridanix.server.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The console commands, run through Ge.commander as CastawayServer sets it up. */
public class ServerConsoleTest {

	@BeforeClass
	public static void init() throws Exception {
		TestServer.init(1);
	}

	@AfterClass
	public static void shutdown() throws Exception {
		TestServer.shutdown();
	}

	/**
	 * Expects a CommandException whose message contains the given text. fail throws an
	 * AssertionError, which the catch does not take, so a command that succeeds fails the test.
	 */
	static void fails(String command, String message) {
		try {
			run(command);
			fail(command);
		} catch (CommandException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/**
	 * True only if a TCP connection to the test port opens, which tells whether the server is
	 * listening.
	 */
	static boolean accepts() {
		try (Socket socket = new Socket("127.0.0.1", TestServer.port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Counts active entities whose DNA has the given name, walking the world's entity array on the
	 * game thread.
	 */
	static int count(String dna) throws Exception {
		return onGame(() -> {
			int n = 0;
			for (int i = 0; i < S.world.entities.size; i++) {
				Entity e = S.world.entities.items[i];
				if (e.active && e.dna.name.equals(dna)) n++;
			}
			return n;
		});
	}

	@Test
	public void compileWritesDnaWhereTheServerReadsIt() {
		assertTrue(new File(S.directoryData, "dna.dat").exists());
	}

	@Test
	public void helpListsTheCommands() throws Exception {
		run("help");
		assertTrue(out.contains("start-game [world-name] - Load or create a world and starts the game. Default world name (map)"));
		assertTrue(out.contains("xp [level] - Set world level"));
		fails("nothing", "Command not found");
	}

	@Test
	public void usersAreAddedListedAndGivenRoles() throws Exception {
		run("user-add ann");
		run("user-role ann 3");
		run("user-list");
		// Role 3 is printed as BANNED, and user-list shows it as Banned next to the user's number.
		assertTrue(out.contains("ann role set to BANNED"));
		assertTrue(out.toString(), out.contains("1 ann [Banned]"));
		fails("user-add ann", "User ann already exists");
		fails("user-add", "Invalid parameters");
		fails("user-role nobody 1", "User nobody doesn't exists");
		fails("user-role ann x", "NumberFormatException");
	}

	@Test
	public void serverListensAndStops() throws Exception {
		run("listen " + TestServer.port);
		assertTrue(accepts());
		run("stop-server");
		assertNull(S.server);
		assertFalse(accepts());
		fails("listen x", "NumberFormatException");
	}

	@Test
	public void worldRunsSavesAndLoadsBack() throws Exception {
		run("start map " + TestServer.port);
		assertTrue(accepts());
		assertEquals("map", S.world.name);
		float time = S.world.worldState.totalTime;
		// The world's total time must grow before the checks go on, which shows the game is
		// ticking.
		waitFor(() -> S.world.worldState.totalTime > time);

		run("ts 3");
		assertEquals(3, S.world.timeScale, 0);
		assertTrue(out.contains("Time scale: 3"));
		run("ts");
		run("time 90");
		// The tolerance of 4 allows for time passing between the command and the read.
		assertEquals(90, S.world.worldState.time, 4);
		run("xp 4");
		assertEquals(4, S.world.worldState.level);
		assertTrue(out.contains("World level: 4"));
		run("dnas");
		assertTrue(out.contains("31 Totem"));
		int stones = count("Stone");
		run("mk Stone");
		// The new Stone is awaited rather than counted at once.
		waitFor(() -> count("Stone") == stones + 1);
		run("s");
		// s writes these report files under the stats folder of the test root.
		for (String page : new String[] { "stats.htm", "stats.css", "dnas.htm", "terrain.png", "entities.png", "density.png" })
			assertTrue(page, new File(TestServer.root, "stats/" + page).exists());
		fails("ts x", "NumberFormatException");
		fails("time", "Invalid parameters");
		fails("mk Nothing", "Can't find DNA with name: Nothing");
		fails("s x", "NumberFormatException");
		fails("xp x", "NumberFormatException");

		// auto-saved every second
		File entities = new File(S.directoryData, "map_entities.data");
		// The entity save file must be rewritten with no save command given.
		long saved = entities.lastModified();
		waitFor(() -> entities.lastModified() > saved);

		run("stop-game");
		assertNull(S.game);
		assertNull(S.world);
		// Stopping the game leaves the listener up, so connections are still accepted.
		assertTrue(accepts());
		fails("start-game nowhere", "Unable to start world nowhere");
		// A save that doesn't load stops the start and is kept, not overwritten by a new world.
		File state = new File(S.directoryData, "map_state.data");
		byte[] savedState = Files.readAllBytes(state.toPath()), savedEntities = Files.readAllBytes(entities.toPath());
		// Both save files are cut to three zero bytes. The start must then fail and leave them
		// untouched. After the real saves are put back, the world loads with the level 4 and the
		// extra Stone set earlier.
		Files.write(state.toPath(), new byte[3]);
		Files.write(entities.toPath(), new byte[3]);
		fails("start-game", "Unable to load world: map");
		assertEquals(3, entities.length());
		Files.write(state.toPath(), savedState);
		Files.write(entities.toPath(), savedEntities);
		run("start-game");
		assertEquals(4, S.world.worldState.level);
		assertEquals(stones + 1, count("Stone"));

		run("stop");
		assertNull(S.server);
		fails("start map x", "NumberFormatException");
		// build gives a fresh world: the level is back to 1 and the entity save file exists.
		run("build");
		assertEquals(1, S.world.worldState.level);
		assertTrue(entities.exists());

		run("exit");
		assertFalse(Ge.running);
		assertNull(S.world);
		// Ge.running is a static flag, so it is set back for later tests in the same JVM.
		Ge.running = true;
	}
}
