/*
 * Starts one HeadlessClient for the whole class and waits until MainScreen shows, then checks the
 * outcome through C's globals. The tests cover the splash loading game.xml sections, terrain, DNA,
 * HUD icons and translations; the music toggle reaching stored settings; help listing client and
 * server commands; and the desktop upgrade setting comprado. All tests share one client, so state
 * one changes is seen by the others.
 */
package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client started as PridanixClient starts it: the splash loads everything and opens the main
 * menu.
 */
public class ClientStartTest {
	private static HeadlessClient app;

	@BeforeClass
	public static void start() throws Exception {
		app = HeadlessClient.start();
		app.waitForScreen(MainScreen.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The upgrade test leaves comprado true, and clearing it keeps the static from carrying
		// into later test classes in the same JVM.
		C.comprado = false;
		app.stop();
	}

	@Test
	public void splashLoadsAssetsAndGameXmlThenShowsTheMainMenu() {
		for (String section : new String[] { "sounds", "musics", "particles", "footsteps", "environment", "equipments", "items", "objectives", "achievements" }) {
			assertNotNull(section, C.gameXML.getChildByName(section));
		}
		assertNotNull(SharedAssets.terrains.get("map"));
		assertNotNull(DnaMap.get("Player1"));
		assertNotNull(HudAssets.iconGem);
		assertEquals("Start Game", Ge.translate("main.StartGame"));
		assertNotNull(C.gameManager);
	}

	@Test
	public void mainMenuMusicToggleIsKeptForTheNextStart() throws Exception {
		// The music button is found by its up drawable, the music-off icon.
		Button music = find(((MainScreen) C.game.getScreen()).stage.getRoot(), HudAssets.iconMusicOff);
		boolean was = C.settings.musicEnabled;
		// The click runs on the GL thread, where the stage's actors are handled.
		HeadlessClient.onGlThread(() -> HeadlessClient.click(music));
		assertEquals(!was, music.isChecked());
		// The stored value defaults to the old setting, so a missing key also fails the check.
		assertEquals(!was, HeadlessClient.stored("pridanix.settings").getBoolean("music", was));
	}

	/** The button drawn with the given up image. */
	private static Button find(Group group, Drawable up) {
		for (Actor actor : group.getChildren()) {
			// Depth-first search: a Button with that up drawable matches, otherwise a Group is
			// searched and its first hit returned.
			Button found = actor instanceof Button && ((Button) actor).getStyle().up == up ? (Button) actor : actor instanceof Group ? find((Group) actor, up) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void consoleHasTheClientCommandsAndTheServerSpawn() throws Exception {
		Ge.commander.execute("help");
		// mk is not registered in ClientCommander, so finding it shows that help also lists server
		// commands.
		for (String command : new String[] { "join", "leave", "say", "nick", "craft", "equip", "quit", "exit", "mk" }) {
			// The trailing space stops a name like "join" from matching a longer command that
			// starts with it.
			assertTrue(command, C.console.log.stream().anyMatch(line -> line.startsWith(command + " ")));
		}
	}

	@Test
	public void upgradedOnlyOnceTheDesktopUpgradeRuns() {
		assertFalse(C.comprado());
		final boolean[] ran = { false };
		C.events.onUpgrade(() -> ran[0] = true, "premium", "1");
		// The desktop onUpgrade runs the purchase before returning, so ran is already true here.
		assertTrue(ran[0]);
		assertTrue(C.comprado());
	}
}
