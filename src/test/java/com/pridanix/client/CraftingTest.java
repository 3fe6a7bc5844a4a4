/*
 * Exercises the HUD of a single-player game as a user would: taps and drags at screen points taken
 * from the camera and stage, then checks what the client sent, what the server built and what the
 * HUD shows. Inheriting from SinglePlayerTest gives one shared game, with the HUD reset and sent
 * cleared before each test and entities from put removed after it. Tests run in name order and
 * build on each other: credits earned by the objective in b pay for the recipe in e, and crafted
 * items stay in the inventory. Client state is read on the GL thread through gl, server state on
 * the game thread through onGame.
 */
package com.pridanix.client;

import static com.pridanix.client.HeadlessClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.credits.Product;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.hud.CreditStoreWindow;
import com.pridanix.client.game.hud.FlyingIcon;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;

import fabrica.ge.Ge;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Crafting, building, credits, the credit store and objectives from the HUD of a single-player
 * game, touched as a user touches them (1024x680 screen, in-process server).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CraftingTest extends HeadlessClient.SinglePlayerTest {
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
		// Holds only in a new game, since start gives the client an empty preferences directory.
		assertEquals("HitTree", C.objectives.nextObjective.id);
		waitFor(() -> label(C.objectives.nextObjective.description) != null);
		int balance = gl(() -> C.credits.balance());
		Entity tree = put("Tree", 2);
		tapWorld(tree);
		// Tapping the tree selects it; the action panel must then offer a ModifyAction, which is
		// tapped to hit the tree.
		waitFor(() -> C.hud.actionWindow.actionMap.keySet().stream().anyMatch(a -> a instanceof ModifyAction));
		tapAction(gl(() -> C.hud.actionWindow.actionMap.keySet().stream().filter(a -> a instanceof ModifyAction).findFirst().get()));
		// Completion and the 5-credit payment are awaited together.
		waitFor(() -> C.objectives.lastCompleteObjective != null && C.credits.balance() == balance + 5);
		assertEquals("HitTree", C.objectives.lastCompleteObjective.id);
		assertTrue(gl(() -> label(Ge.translateFormat("hud.Objective.Completed", C.objectives.lastCompleteObjective.description)) != null));
		// Right after completion there are five FlyingIcons on the stage; the next wait needs them
		// all gone.
		assertEquals(5, (int) gl(() -> flying()));
		waitFor(() -> flying() == 0);
		// Read back from the preferences file, so the completion and a zero pending reward must
		// already be flushed.
		Preferences stored = HeadlessClient.stored("pridanix.v2.objectives");
		assertTrue(stored.getBoolean("HitTree"));
		assertEquals(0, stored.getInteger("_pendingRewards"));
		assertEquals("PickWood", C.objectives.nextObjective.id);
		// the panels refresh again, and the tree is still hit: nothing more is paid
		gl(() -> { C.objectives.updateNextObjective(); return null; });
		Thread.sleep(500);
		assertEquals(balance + 5, (int) gl(() -> C.credits.balance()));
		// a wave shows its objective, and once over, the next one again
		assertEquals("PickWood", gl(() -> {
			// While a wave runs the next objective is SurviveWave; when it ends, the earlier one
			// returns.
			C.objectives.setWave(true, 1);
			assertEquals("SurviveWave", C.objectives.nextObjective.id);
			C.objectives.setWave(false, 1);
			return C.objectives.nextObjective.id;
		}));
	}

	@Test
	public void cClicksCraftAtTheTotemInOneBatch() throws Exception {
		// Six wood; give waits until the client counts exactly six.
		give("Wood", 6);
		Entity totem = put("Totem", 2);
		// the totem lists the recipes made with it: a bucket from 3 wood, twice over
		openRecipes(totem);
		assertEquals(1, (int) gl(() -> C.hud.buildWindow.itemsPanel.getChildren().size));
		Group bucket = gl(() -> tile(0));
		assertEquals(Ge.translate("dna.Bucket"), gl(() -> name(bucket)));
		assertTrue(gl(() -> labels(bucket).contains("2")));
		// Two taps on the same tile go out as one Craft with amount 2; the count of type-23
		// messages below proves only one was sent.
		tap(screenOf(bucket));
		tap(screenOf(bucket));
		waitFor(() -> sentOf(23) != null && flying() == 2);
		Craft craft = sentOf(23);
		assertEquals(2, craft.amount);
		assertEquals(totem.id, craft.crafterId);
		assertEquals(1, craft.recipe);
		// Each entry of sent is { type, message }.
		assertEquals(1, sent.stream().filter(m -> (Integer) m[0] == 23).count());
		waitFor(() -> count("Bucket") == 2 && count("Wood") == 0);
		// the window shows what is left: no wood, so the bucket's price
		waitFor(() -> C.hud.buildWindow.isVisible() && labels(tile(0)).contains("3"));
	}

	@Test
	public void dBuildAChestByDraggingTheBuildButtonOntoTheGround() throws Exception {
		give("Wood", 4);
		// The build button opens the recipes window with no crafter.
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
			// Tapping a locked tile must not set a recipe on the build button.
			assertNull(C.hud.craftButton.recipeHolder);
		} finally {
			gl(() -> { DnaMap.get("Chest").level = 0; C.hud.buildWindow.update(); return null; });
		}
		tap(screenOf(gl(() -> tile(0))));
		assertEquals("Chest", C.hud.craftButton.recipeHolder.dna.name);
		// At least two tiles from the player and with nothing within one tile, so the chest has
		// room.
		int[] ground = freeTile(2);
		// The drop point is 10 pixels below the tile's projected centre, screen y growing
		// downward.
		drag(screenOf(C.hud.craftButton), screenOf(ground[0], ground[1]).add(0, 10));
		Craft craft = sentOf(23);
		// pick false means the chest is placed at x, y rather than put in the inventory.
		assertFalse(craft.pick);
		assertEquals(ground[0], craft.x);
		assertEquals(ground[1], craft.y);
		// Polled by hand because the chest's id is known only by scanning the server's entities
		// for an active Chest on that tile.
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
		// Recorded so removeMade takes the chest out after the test.
		made.add(chest);
		waitFor(() -> count("Wood") == 0);
	}

	@Test
	public void eAPaidRecipeNeedsTheBalance() throws Exception {
		Entity totem = put("Totem", 2);
		// enough: the server takes the price and its Credit answer lowers the balance
		int balance = gl(() -> C.credits.balance());
		// The 5 credits paid in b leave at least the price of 3.
		assertTrue(balance >= 3);
		int buckets = gl(() -> count("Bucket"));
		openRecipes(totem);
		assertTrue(gl(() -> labels(tile(0)).contains("3")));
		tap(screenOf(gl(() -> tile(0))));
		waitFor(() -> C.credits.balance() == balance - 3 && count("Bucket") == buckets + 1);
		// The HUD's balance label reads "<balance> x".
		waitFor(() -> label((balance - 3) + " x") != null);
		// too few, as the window shows: refused here, with the warning
		gl(() -> { C.credits.consume(C.credits.balance() - 2); return null; });
		openRecipes(totem);
		sent.clear();
		tap(screenOf(gl(() -> tile(0))));
		// The client refuses by itself: the window closes, the warning shows, and no Craft goes
		// out.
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
		// the open recipes window leaves the credits button clear
		tap(screenOf(C.hud.craftButton));
		waitFor(() -> C.hud.buildWindow.isVisible());
		// The credits icon is tapped while the recipes window is open.
		tap(screenOf(C.hud.creditsButton.icon));
		CreditStoreWindow store = find(CreditStoreWindow.class);
		assertTrue(store.isVisible());
		Label title = gl(() -> label(Ge.translate("credits.product.premium")));
		assertNotNull(title);
		// A purchase request changes lastModified but must not change the balance.
		long requested = C.credits.lastModified;
		tap(screenOf(title));
		assertTrue(C.credits.lastModified != requested);
		assertEquals(balance, (int) gl(() -> C.credits.balance()));
		// granted only when the store confirms it, as the test does here
		Product product = C.events.onRequestProducts().get(0);
		// Confirming the first listed product for 50 is what adds the credits.
		gl(() -> { C.credits.confirmPurchase(product, 50); return null; });
		assertEquals(balance + 50, (int) gl(() -> C.credits.balance()));
	}

	// ---- helpers ----

	/** Taps the crafter, out of reach: the action panel asks for its recipes after the tap's move. */
	static void openRecipes(Entity crafter) throws Exception {
		// The window and selection are reset first, so the tap makes a fresh selection of the
		// crafter.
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
		// Children of the items panel in display order.
		return (Group) C.hud.buildWindow.itemsPanel.getChild(i);
	}

	static String name(Group tile) {
		// A tile's second child is its name label.
		return ((Label) tile.getChild(1)).getText().toString();
	}

	/** The texts of the tile's shown labels. */
	static List<String> labels(Group tile) {
		List<String> texts = new java.util.ArrayList<String>();
		Array<Actor> all = new Array<Actor>();
		collect(tile, all);
		// Only labels whose ancestors are all visible count, so a hidden price or level label
		// never matches.
		for (Actor a : all) if (a instanceof Label && a.ascendantsVisible()) texts.add(((Label) a).getText().toString());
		return texts;
	}

	static int flying() {
		int n = 0;
		// Only the stage's top-level actors are counted.
		for (Actor a : C.hud.stage.getActors()) if (a instanceof FlyingIcon) n++;
		return n;
	}

	/** How many of the player's items have the DNA. */
	static int count(String dna) {
		// Counts in the client's copy of the player's container.
		return (int) C.player.getContainer().stream().filter(e -> e.dna.name.equals(dna)).count();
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
		// The wait expects the total to equal amount, so the player must hold none of that DNA
		// beforehand.
		waitFor(() -> count(name) == amount);
	}
}
