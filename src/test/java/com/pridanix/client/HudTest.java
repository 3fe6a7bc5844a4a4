/*
 * Drives the single-player HUD the way a user would. Each test makes changes on the server through
 * onGame, or on the client through gl. It then feeds touches, drags, keys or scrolls to the HUD
 * and checks the last message of a given type the client sent (lastSent). Finally it waits for the
 * state that comes back (waitFor). The tests run in name order because they share one client,
 * player and world, so a name or item left by one is seen by the next, and zQuit must stay last
 * since it ends the game. The helpers at the end find slots, buttons and text fields in the HUD's
 * stage and type into them on the GL thread.
 */
package com.pridanix.client;

import static com.pridanix.client.HeadlessClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.CharWindow;
import com.pridanix.client.game.hud.EquipSlotButton;
import com.pridanix.client.game.hud.EquippedItemButton;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.hud.InventoryButton;
import com.pridanix.client.game.hud.MiniMap;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.client.game.hud.PlayerStatsButton;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;

import fabrica.ge.Ge;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game screen's HUD in a single-player game, as a user drives it: touches go to the input
 * processor the game screen sets (the HUD), on a 1024x680 screen, against the in-process server.
 * Each test checks the message the client sent and the state that came back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest extends HeadlessClient.SinglePlayerTest {
	@Test
	public void a1TapSelectsAnEntityAndShowsItsActions() throws Exception {
		Entity chest = put("Chest", 1);
		tapWorld(chest);
		// C.selected is read through gl, so the check runs on the thread that handled the tap.
		assertEquals(chest, gl(() -> C.selected));
		// The window must be both visible and focused on this chest; a window still open for
		// another entity fails the second half.
		assertTrue(gl(() -> C.hud.actionWindow.isVisible() && C.hud.actionWindow.focused == chest));
		// Only the presence of VIEW and ROTATE is asserted; any other actions the chest offers are
		// not checked.
		assertTrue(C.hud.actionWindow.actionMap.containsKey(Hud.VIEW));
		assertTrue(C.hud.actionWindow.actionMap.containsKey(Hud.ROTATE));
	}

	@Test
	public void a2TapOnTheGroundMovesThePlayer() throws Exception {
		// The start position is copied because C.player.pos is the live vector the move changes;
		// comparing against that vector itself would always give a distance of 0.
		final Vector2 from = gl(() -> new Vector2(C.player.pos));
		final int[] to = freeTile(3);
		tapWorld(to[0], to[1]);
		// The Move must carry exactly the tapped tile's x and y.
		Move move = lastSent(20);
		assertEquals(to[0], move.x);
		assertEquals(to[1], move.y);
		// Only checks that the player moved more than half a unit, not that it reached the tile,
		// so the walk may still be running when this returns.
		waitFor(() -> C.player.pos.dst(from) > 0.5f);
	}

	@Test
	public void a3DoubleTapRunsTheFirstAction() throws Exception {
		Entity stone = put("Stone", 1);
		Thread.sleep(410);
		// Both presses run inside one gl call, so no frame passes between them; the last click is
		// cleared first so the first press is not paired with an earlier click.
		Entity selected = gl(() -> {
			C.hud.inputActions.clearLastClicked();
			press(projected(stone.pos.x, stone.pos.y));
			// The first press alone selects the stone, and the selection is captured here before
			// the second press runs the action.
			Entity first = C.selected;
			press(projected(stone.pos.x, stone.pos.y));
			return first;
		});
		assertEquals(stone, selected);
		// The second press sends an Act (type 21) aimed at the stone's id.
		Act act = lastSent(21);
		assertEquals(2, act.action);
		assertEquals(stone.id, act.targetId);
		// The action is complete once the stone's pickState names the player as its parent.
		waitFor(() -> stone.pickState.parentId == C.playerId);
	}

	@Test
	public void a4TheCameraFollowsThePlayerAndTheWheelZooms() throws Exception {
		// Camera follow is checked first, to within a tenth of a unit, before any zoom changes.
		waitFor(() -> C.cameraPosition.dst(C.player.pos) < 0.1f);
		float zoom = gl(() -> C.settings.zoom);
		// A scroll with amountY -1 lowers the zoom setting by exactly 0.05, e.g. 1.0 to 0.95. The
		// setting changes at once, but the camera's own zoom is only waited for within 0.01.
		gl(() -> input().scrolled(0, -1));
		assertEquals(zoom - 0.05f, gl(() -> C.settings.zoom), 0.0001f);
		waitFor(() -> Math.abs(C.gameScreen.camera.zoom - C.settings.zoom) < 0.01f);
	}

	@Test
	public void a5AnEntityWhoseDnaHasNoControllerKeepsTheFramesGoing() throws Exception {
		Entity sea = put("Sea", 1);
		// a few frames later, the GL thread still runs
		Thread.sleep(100);
		// The check goes through gl, so it also needs the GL thread to still take work after the
		// sleep.
		assertTrue(gl(() -> sea.active));
	}

	@Test
	public void b1ViewAContainerAndTakeItsItemInTheCollectWindow() throws Exception {
		// another castaway (not a stash) carrying a berry
		Entity other = put("Player1", 1);
		// The berry is created on the server at the other player's position and picked into its
		// container; made(item.id) is the id the test then looks up in C.entities.
		int berry = onGame(() -> {
			com.pridanix.server.entity.Entity item = S.world.entities.create(DnaMap.get("Berry"), S.entity(other.id).posX, S.entity(other.id).posY);
			S.entity(other.id).pick(item);
			return made(item.id);
		});
		// VIEW is executed directly on the entity, so no selection or action window is involved.
		gl(() -> { Hud.VIEW.execute(other); return null; });
		// Viewing another entity sends an Act of type 21 whose action is asserted as 8.
		assertEquals(8, ((Act) lastSent(21)).action);
		// the window opens once the contents come, and shows the berry once the berry's own state has come
		waitFor(() -> C.hud.collectWindow.isVisible() && C.entities.get(berry) != null && other.getContainer().contains(C.entities.get(berry)));
		// Gives the window time to lay out before its children's positions are read.
		frames();
		// its 10 slots fill 4 rows of 3, the last one inside the window's frame
		assertTrue(gl(() -> C.hud.collectWindow.itemsPanel.getChild(9).getY() >= 0));
		// Tapping the first slot sends a pick of the berry; the window is expected to close once
		// the berry has moved to the player.
		tap(screenOf(C.hud.collectWindow.itemsPanel.getChild(0)));
		Act pick = lastSent(21);
		assertEquals(2, pick.action);
		assertEquals(berry, pick.targetId);
		waitFor(() -> C.entities.get(berry).pickState.parentId == C.playerId);
		waitFor(() -> !C.hud.collectWindow.isVisible());
	}

	@Test
	public void b2PickUpWithTheActionButton() throws Exception {
		Entity wood = put("Wood", 1);
		tapWorld(wood);
		tapAction(Hud.PICK);
		assertEquals(2, ((Act) lastSent(21)).action);
		waitFor(() -> wood.pickState.parentId == C.playerId);
	}

	@Test
	public void b3RotateWithTheActionButton() throws Exception {
		Entity chest = put("Chest", 1);
		// The rotation is read before the tap, and the expected value wraps at 360, e.g. 270
		// becomes (270 + 90) % 360 = 0.
		int rotation = chest.positionState.rotation;
		tapWorld(chest);
		tapAction(Hud.ROTATE);
		assertEquals(16, ((Act) lastSent(21)).action);
		waitFor(() -> chest.positionState.rotation == (rotation + 90) % 360);
	}

	@Test
	public void b4SwitchWithTheActionButton() throws Exception {
		Entity totem = put("Totem", 1);
		tapWorld(totem);
		tapAction(Hud.SWITCH);
		assertEquals(4, ((Act) lastSent(21)).action);
		// The switch replaces the DNA of the same client entity, so the totem reference held here
		// sees TotemLit.
		waitFor(() -> totem.dna.name.equals("TotemLit"));
		// the lit totem starts a wave: stop it
		onGame(() -> { S.logic.stopWave(); return null; });
	}

	@Test
	public void c1DragOntoTheHandEquipsAndOntoTheBackpackStrips() throws Exception {
		// give returns only once the client shows the herb in the player's container.
		Entity given = give("Herb");
		openBackpack();
		InventoryButton slot = slotOf(given);
		// The slot's first entity is used rather than given, because a drag moves the slot's first
		// item.
		Entity herb = slot.getFirstEntity();
		// Dropping on the equip slot sends an Equip (type 24) with equipSlot 16 for the herb.
		drag(screenOf(slot), screenOf(find(EquipSlotButton.class)));
		Equip equip = lastSent(24);
		assertEquals(herb.id, equip.itemId);
		assertEquals(16, equip.equipSlot);
		EquippedItemButton equipped = find(EquippedItemButton.class);
		waitFor(() -> C.player.equipped == herb && equipped.isVisible());
		// Dragging the equipped button back onto the backpack button sends equipSlot 0, and the
		// herb returns to the player's container.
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
		int[] ground = freeTile(1);
		// the item lands 10 pixels above the pointer
		drag(screenOf(slot), screenOf(ground[0], ground[1]).add(0, 10));
		Drop drop = lastSent(25);
		assertEquals(stone.id, drop.targetId);
		// Only checks that the stone left the player, not the tile it landed on.
		waitFor(() -> stone.pickState.parentId != C.playerId);
	}

	@Test
	public void c3DragIntoAStashAndToAnotherSlot() throws Exception {
		Entity chest = put("Chest", 1);
		Entity given = give("Wood");
		tapWorld(chest);
		tapAction(Hud.VIEW);
		// Viewing a chest must open both the chest's inventory and the player's, which are the
		// drag's target and source.
		waitFor(() -> C.hud.inventorySelected.isVisible() && C.hud.inventoryPlayer.isVisible());
		InventoryButton slot = slotOf(given);
		Entity wood = slot.getFirstEntity();
		// Dropping on the chest's first slot sends a Transfer (type 27) to the chest with toSlot
		// 0.
		drag(screenOf(slot), screenOf(C.hud.inventorySelected.itemsPanel.getChild(0)));
		Transfer transfer = lastSent(27);
		assertEquals(chest.id, transfer.toId);
		assertEquals(0, transfer.toSlot);
		waitFor(() -> wood.pickState.parentId == chest.id);
		// A drag between two slots of the same chest sends toSlot 3, and the wood keeps the chest
		// as its parent.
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
		// No message of type 20, the type read as a Move in a2, may have been sent; m[0] holds
		// each sent message's type.
		assertTrue(sent.stream().noneMatch(m -> (Integer) m[0] == 20));
		assertTrue(gl(() -> C.hud.inventoryPlayer.isVisible()));
	}

	@Test
	public void d1RenameInTheLabelWindow() throws Exception {
		Entity chest = put("Chest", 1);
		tapWorld(chest);
		// LABEL is executed directly, which opens the window holding LabelTextField.
		gl(() -> { Hud.LABEL.execute(chest); return null; });
		type("LabelTextField", "Home");
		// The tap goes to the second child of the text field's parent, which sends a CharState
		// (type 10) for the chest with the typed name.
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
		// Resume sends the name as a CharState and closes the character window.
		tap(screenOf(button(Ge.translate("options.Resume"))));
		assertEquals("Robinson", ((CharState) lastSent(10)).name);
		CharWindow window = find(CharWindow.class);
		waitFor(() -> "Robinson".equals(C.player.name) && !window.isVisible());
		tap(screenOf(find(PlayerStatsButton.class)));
		// the buttons after the name field choose Player1 to Player4
		String other = gl(() -> C.player.dna.name).equals("Player2") ? "Player3" : "Player2";
		// other.charAt(6) is the digit in "PlayerN", so "Player3" taps child 3 of the name field's
		// parent. The choice avoids the current DNA so that a change is visible, e.g. Player2 goes
		// to Player3.
		tap(screenOf(find(TextField.class, "NAME TEXT FIELD").getParent().getChild(other.charAt(6) - '0')));
		// The choice sends a DnaState (type 9) carrying the chosen DNA.
		assertEquals(other, ((DnaState) lastSent(9)).dna.name);
		waitFor(() -> C.player.dna.name.equals(other));
	}

	@Test
	public void e1TheMiniMapGoesLargeAndBackSmall() throws Exception {
		MiniMap map = find(MiniMap.class);
		// The static texture region must already exist before any tap on the map.
		assertNotNull(MiniMapTexture.textureRegion);
		assertEquals(100, map.getWidth(), 0);
		tap(screenOf(map));
		// When large, the width is the smaller stage side minus 50; on a 1024x680 stage that is
		// 680 - 50 = 630. A second tap returns it to 100.
		assertEquals(gl(() -> Math.min(C.hud.stage.getWidth(), C.hud.stage.getHeight()) - 50), map.getWidth(), 0);
		tap(screenOf(map));
		assertEquals(100, map.getWidth(), 0);
	}

	@Test
	public void e2TheStatsShowHealthAndStaminaAndTheLevel() throws Exception {
		onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			// Health is set to half the maximum, e.g. 50 of 100, and the life and world states are
			// broadcast to every session.
			p.lifeState.health = (short) (p.dna.maxHealth / 2);
			S.sessions.broadcast(13, p.lifeState);
			S.world.worldState.level = 2;
			S.sessions.broadcast(16, S.world.worldState);
			return null;
		});
		PlayerStatsButton stats = find(PlayerStatsButton.class);
		// Children 1 and 2 are the life bar's background and fill, and 4 and 5 the stamina bar's.
		// Each fill must be its background's width times current over maximum, to within 1 pixel;
		// for example, a 100-wide background at 50/100 health gives 50.
		Actor lifeBg = stats.getChild(1), life = stats.getChild(2), staminaBg = stats.getChild(4), stamina = stats.getChild(5);
		waitFor(() -> C.player.lifeState.health < C.player.dna.maxHealth
				&& Math.abs(life.getWidth() - lifeBg.getWidth() * C.player.lifeState.health / C.player.dna.maxHealth) < 1
				&& Math.abs(stamina.getWidth() - staminaBg.getWidth() * C.player.lifeState.stamina / C.player.dna.maxStamina) < 1);
		waitFor(() -> label(Ge.translateFormat("hud.Level", 2)) != null);
	}

	@Test
	public void e3TheWaveCountdown() throws Exception {
		onGame(() -> {
			// 125 is expected to show as 2:05. 2:04 and 2:03 are accepted too, since the countdown
			// may tick before a frame is checked.
			S.world.worldState.waveState = 125;
			S.sessions.broadcast(16, S.world.worldState);
			return null;
		});
		waitFor(() -> label("2:05") != null || label("2:04") != null || label("2:03") != null);
	}

	@Test
	public void e4TheDeadEffect() throws Exception {
		onGame(() -> {
			// Health is set to 0 on the server without an explicit broadcast here, yet the client
			// must still show the dead message.
			S.entity(C.playerId).lifeState.health = 0;
			return null;
		});
		waitFor(() -> label(Ge.translate("hud.DeadMessage")) != null);
		// The dead effect is found as a top-level stage Image tinted with red 0.5 and green 0.
		assertTrue(gl(() -> C.hud.stage.getActors().select(a -> a instanceof Image && a.getColor().r == 0.5f && a.getColor().g == 0).iterator().hasNext()));
	}

	@Test
	public void e5ThePausedMessage() throws Exception {
		// The paused label must appear after pause and be gone after resume.
		gl(() -> { C.gameManager.pause(); return null; });
		waitFor(() -> label(Ge.translate("hud.Paused")) != null);
		gl(() -> { C.gameManager.resume(); return null; });
		waitFor(() -> label(Ge.translate("hud.Paused")) == null);
	}

	@Test
	public void e6TabShowsAndHidesTheConsole() throws Exception {
		// The console is the first ConsolePanel among the stage's top-level actors; next() throws
		// if there is none.
		ConsolePanel console = gl(() -> (ConsolePanel) C.hud.stage.getActors().select(a -> a instanceof ConsolePanel).iterator().next());
		// Each TAB key-up toggles the console, so two of them bring it back to hidden.
		gl(() -> input().keyUp(Keys.TAB));
		assertTrue(console.isVisible());
		gl(() -> input().keyUp(Keys.TAB));
		assertFalse(console.isVisible());
	}

	@Test
	public void e7AFullBagsBarStaysOnTheBackpackButton() throws Exception {
		float right = gl(() -> {
			// A containerAmount of 1 is the full-bag case. After update, the right edge of the
			// button's last child, the bar, must not pass the button's width.
			C.player.containerAmount = 1;
			C.hud.backPackButton.update(C.player);
			return C.hud.backPackButton.getChildren().peek().getRight();
		});
		assertTrue(right + " > " + C.hud.backPackButton.getWidth(), right <= C.hud.backPackButton.getWidth());
	}

	@Test
	public void zQuitInTheCharacterWindowEndsTheGame() throws Exception {
		// Quit in the character window must end on the MainScreen, which is why this test sorts
		// last.
		tap(screenOf(find(PlayerStatsButton.class)));
		tap(screenOf(button(Ge.translate("options.Quit"))));
		app.waitForScreen(MainScreen.class);
	}

	// ---- helpers ----

	/** Lets the game run a few frames. */
	static void frames() throws InterruptedException {
		// Waits a fixed 150 ms rather than a counted number of frames.
		Thread.sleep(150);
	}

	/** The player's new item, once the client has it in the player's container. */
	static Entity give(final String name) throws Exception {
		// The item is created at the player's position on the server and picked there; the
		// returned id is the one looked up on the client.
		final int id = onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			com.pridanix.server.entity.Entity item = S.world.entities.create(DnaMap.get(name), p.posX, p.posY);
			p.pick(item);
			return made(item.id);
		});
		// Both must hold: the client knows the entity, and it is in the player's container.
		waitFor(() -> C.entities.get(id) != null && C.player.getContainer().contains(C.entities.get(id)));
		return gl(() -> C.entities.get(id));
	}

	static void openBackpack() throws Exception {
		tap(screenOf(C.hud.backPackButton));
		waitFor(() -> C.hud.inventoryPlayer.isVisible());
	}

	/** The player's inventory slot that holds the item; its first item is the one a drag moves. */
	static InventoryButton slotOf(final Entity item) throws Exception {
		// Picks the first slot whose items contain the item; next() throws if no slot holds it.
		return gl(() -> (InventoryButton) C.hud.inventoryPlayer.itemsPanel.getChildren().select(b -> ((InventoryButton) b).slot.items.contains(item)).iterator().next());
	}

	/** Types into the text field through the HUD's keys. */
	static void type(String field, String text) throws Exception {
		TextField f = find(TextField.class, field);
		// The field, all its ancestors and its stage must be in place before focus is given, since
		// the window opening it may not have shown yet.
		waitFor(() -> f.isVisible() && f.getStage() != null && f.ascendantsVisible());
		gl(() -> {
			// The field is cleared and given keyboard focus, so every keyTyped call in this one gl
			// call reaches it.
			f.setText("");
			C.hud.stage.setKeyboardFocus(f);
			for (char c : text.toCharArray()) input().keyTyped(c);
			return null;
		});
		// Fails if the field filtered or cut any typed character.
		assertEquals(text, f.getText());
	}

	/** The shown text button with the text. */
	static Actor button(String text) throws Exception {
		return gl(() -> {
			Array<Actor> all = new Array<Actor>();
			// The whole stage tree is searched, but buttons with a hidden ancestor are skipped, so
			// a hidden window's button with the same text is never returned.
			collect(C.hud.stage.getRoot(), all);
			for (Actor a : all) {
				if (a instanceof TextButton && a.ascendantsVisible() && text.equals(((TextButton) a).getText().toString())) return a;
			}
			// Thrown inside gl when no visible text button has the text.
			throw new AssertionError("no button " + text);
		});
	}

	static <T> T lastSent(int type) {
		T message = sentOf(type);
		// Fails the test instead of returning null, so callers can cast the result and read its
		// fields directly.
		if (message == null) fail("nothing sent of type " + type);
		return message;
	}
}
