/*
 * Starts one headless client for all tests and loads its achievements on the client's thread. The
 * tests then drive screens by finding actors through their translated text and clicking them on
 * that thread. The tests share the client's static state in C: settings, events, comprado and
 * achievements. Each test puts back what it changes, in a finally block or at its end, because
 * later tests and the teardown use the same client.
 */
package com.pridanix.client;

import static com.pridanix.client.HeadlessClient.click;
import static com.pridanix.client.HeadlessClient.onGlThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.BaseScreen;
import com.pridanix.client.game.screen.LevelChooserScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.game.screen.OptionsScreen;
import com.pridanix.client.game.screen.UpgradeScreen;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;
import com.pridanix.iab.AndroidCurrencyPackManager;

import fabrica.ge.Ge;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The options screen, the achievements, and the level chooser with its upgrade screen, driven on
 * the started client's own thread.
 */
public class OptionsLevelsUpgradeTest {
	private static HeadlessClient app;

	@BeforeClass
	public static void start() throws Exception {
		// One client is shared by every test in the class.
		app = HeadlessClient.start();
		app.waitForScreen(MainScreen.class);
		onGlThread(() -> {
			// Created and loaded on the client's thread before any test reads C.achievements.
			C.achievements = new AchievementManager();
			C.achievements.load();
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		// The purchase flag is cleared before the client stops.
		C.comprado = false;
		app.stop();
	}

	@Test
	public void optionsTogglesPersistAndLowEndModeApplies() throws Exception {
		onGlThread(C::options);
		OptionsScreen options = app.waitForScreen(OptionsScreen.class);
		// The store each checkbox writes its value to.
		Preferences saved = Gdx.app.getPreferences("pridanix.settings");
		// Each pair holds the checkbox label's translation key and the preference key it saves
		// under.
		String[][] boxes = { { "options.Music", "music" }, { "options.Sounds", "sound" }, { "options.Vibrate", "vibrate" }, { "options.LowEnd", "lowEndMode" } };
		// Two passes toggle every box and toggle it back, leaving the settings as found. They also
		// check the texture filter under both values of low-end mode.
		for (int pass = 0; pass < 2; pass++) {
			for (String[] box : boxes) {
				TextButton checkBox = find(options.stage.getRoot(), TextButton.class, box[0]);
				boolean was = checkBox.isChecked();
				onGlThread(() -> click(checkBox));
				assertEquals(box[0], !was, checkBox.isChecked());
				assertEquals(box[0], !was, saved.getBoolean(box[1]));
			}
			// Low-end mode means Nearest, otherwise Linear.
			assertEquals(C.settings.lowEndMode ? TextureFilter.Nearest : TextureFilter.Linear, HudAssets.texture.getMinFilter());
		}
		assertNotNull("achievements listed", find(options.stage.getRoot(), TextButton.class, "achievement.Woodcutter"));
	}

	@Test
	public void anAchievementCountsItsEventsAndUnlocksOnce() throws Exception {
		// The whole test runs on the client's thread, where the manager is used.
		onGlThread(() -> {
			Entity wood = new Entity();
			wood.dna = DnaMap.get("Wood");
			Entity berry = new Entity();
			berry.dna = DnaMap.get("Berry");
			C.player = new Entity();
			Achievement woodcutter = C.achievements.achievements.stream().filter(a -> a.id.equals("Woodcutter")).findFirst().get();
			// Cleared so the count of completions below starts at zero.
			C.achievements.completed.clear();

			// Only the player's own events count.
			C.achievements.event(wood, Reaction.PICK, wood);
			// The first counted wood pick, which is not enough to complete the achievement.
			C.achievements.event(C.player, Reaction.PICK, wood);
			assertFalse(woodcutter.complete);
			// A pick of another item keeps the count.
			C.achievements.event(C.player, Reaction.PICK, berry);
			C.achievements.event(C.player, Reaction.PICK, wood);
			// The third counted wood pick completes it.
			C.achievements.event(C.player, Reaction.PICK, wood);
			assertTrue(woodcutter.complete);
			// Listed once in completed, although a further event could have reached it.
			assertEquals(1, C.achievements.completed.stream().filter(a -> a == woodcutter).count());

			// A fresh manager sees the unlock after load, so the unlock was saved.
			AchievementManager next = new AchievementManager();
			next.load();
			assertTrue("kept for the next session", next.achievements.stream().anyMatch(a -> a.id.equals("Woodcutter") && a.complete));
			// Resets the achievements and the player so no other test inherits them.
			C.achievements.resetAll();
			C.player = null;
		});
	}

	@Test
	public void aPremiumLevelUnlocksThroughTheUpgradeScreensBuy() throws Exception {
		// The real events object, kept for forwarding and restored in finally.
		Events desktop = C.events;
		String[] upgrade = new String[2];
		// The proxy passes every call to the real events object. For onUpgrade it also records the
		// second and third arguments.
		C.events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[] { Events.class }, (proxy, method, args) -> {
			if (method.getName().equals("onUpgrade")) {
				upgrade[0] = (String) args[1];
				upgrade[1] = (String) args[2];
			}
			return method.invoke(desktop, args);
		});
		C.settings.firstTimePlaying = false;
		try {
			onGlThread(() -> C.game.setScreen(new LevelChooserScreen()));
			LevelChooserScreen levels = app.waitForScreen(LevelChooserScreen.class);
			// Before purchase Map4 shows the premium icon and Map1 shows the new icon.
			Image premium = levelIcon(levels, "level.Map4.Name");
			assertSame(HudAssets.iconLevelPremium, ((TextureRegionDrawable) premium.getDrawable()).getRegion());
			assertSame(HudAssets.iconLevelNew, ((TextureRegionDrawable) levelIcon(levels, "level.Map1.Name").getDrawable()).getRegion());

			onGlThread(() -> click(premium));
			// Clicking the premium level offers a Buy button.
			TextButton buy = find(levels.stage.getRoot(), TextButton.class, "levels.Buy");
			onGlThread(() -> click(buy));
			UpgradeScreen upgradeScreen = app.waitForScreen(UpgradeScreen.class);
			onGlThread(() -> click(find(upgradeScreen.stage.getRoot(), TextButton.class, "upgrade.Buy")));
			// Buying on the upgrade screen returns to the same chooser instance.
			assertSame(levels, app.waitForScreen(LevelChooserScreen.class));
			onGlThread(() -> { }); // its show() has run

			assertTrue(C.currencyPackManager instanceof AndroidCurrencyPackManager);
			// The upgrade pack's product id is what was passed to onUpgrade, with an empty third
			// argument.
			assertEquals(C.currencyPackManager.getUpgradePack().productId, upgrade[0]);
			assertEquals("", upgrade[1]);
			assertTrue(C.comprado());
			// After purchase Map4 shows the ordinary new icon, the Buy button is gone and a
			// difficulty choice is offered.
			assertSame(HudAssets.iconLevelNew, ((TextureRegionDrawable) levelIcon(levels, "level.Map4.Name").getDrawable()).getRegion());
			assertNull(find(levels.stage.getRoot(), TextButton.class, "levels.Buy"));
			assertNotNull(find(levels.stage.getRoot(), TextButton.class, "levels.Difficulty.Easy"));
		} finally {
			// The real events, the purchase flag and the first-time setting are restored even when
			// an assertion fails.
			C.events = desktop;
			C.comprado = false;
			C.settings.firstTimePlaying = true;
		}
	}

	@Test
	public void aNewGameWhoseWorldCantBeMadeShowsTheMenuAgain() throws Exception {
		C.settings.firstTimePlaying = false;
		try {
			onGlThread(() -> C.game.setScreen(new LevelChooserScreen()));
			LevelChooserScreen levels = app.waitForScreen(LevelChooserScreen.class);
			// Selecting Map1 brings up its difficulty buttons.
			onGlThread(() -> click(levelIcon(levels, "level.Map1.Name")));
			// no terrain ships for map1, so its world fails to load
			onGlThread(() -> click(find(levels.stage.getRoot(), TextButton.class, "levels.Difficulty.Easy")));
			// The failed world load ends on the main menu.
			app.waitForScreen(MainScreen.class);
		} finally {
			C.settings.firstTimePlaying = true;
		}
	}

	/** The icon next to the level's name label on the chooser's map. */
	private static Image levelIcon(BaseScreen screen, String nameKey) {
		// Finds the label by its translated key and returns the first Image among its siblings, or
		// null.
		for (Actor actor : find(screen.stage.getRoot(), Label.class, nameKey).getParent().getChildren()) {
			if (actor instanceof Image) {
				return (Image) actor;
			}
		}
		return null;
	}

	/** The first actor of the type under the group whose text is the key's translation. */
	private static <T extends Actor> T find(Group group, Class<T> type, String key) {
		// Depth-first search in child order, descending into every Group, TextButtons included.
		// Only Labels and TextButtons have text here. The type check runs first, so contentEquals
		// is reached only for an actor of the requested type.
		for (Actor actor : group.getChildren()) {
			CharSequence text = actor instanceof Label ? ((Label) actor).getText() : actor instanceof TextButton ? ((TextButton) actor).getText() : null;
			if (type.isInstance(actor) && Ge.translate(key).contentEquals(text)) {
				return type.cast(actor);
			}
			T found = actor instanceof Group ? find((Group) actor, type, key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
