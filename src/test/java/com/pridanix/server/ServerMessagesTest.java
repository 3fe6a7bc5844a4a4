/*
 * Starts a server through TestServer's console commands and creates three users, giving ann role
 * 2, then joins ann and bob over TCP. Each test sends typed messages from one client and awaits,
 * on a client, a message of a given type that matches a predicate. Callers call mark before
 * sending, and send then await in order. Server entities are read and changed only on the game
 * thread through onGame. All tests share one world and the same two players, so entities from put
 * stay in the world unless a test removes them.
 */
package com.pridanix.server;

import static com.pridanix.server.TestServer.onGame;
import static com.pridanix.server.TestServer.put;
import static com.pridanix.server.TestServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Credit;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.core.pathfind.SortedArrayList;
import com.pridanix.server.TestServer.Client;
import com.pridanix.server.entity.Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each message the server handles, sent by clients joined over TCP, and what comes back. */
public class ServerMessagesTest {
	/**
	 * Joined in setup and closed in shutdown. cy joins only inside the test that uses it.
	 */
	static Client ann, bob;

	@BeforeClass
	public static void init() throws Exception {
		TestServer.init(0);
		run("user-add ann");
		// Role 2 is what lets ann's chat commands run while bob's are denied below.
		run("user-role ann 2");
		run("user-add bob");
		run("user-add cy");
		run("start map " + TestServer.port);
		ann = new Client();
		ann.join("ann");
		bob = new Client();
		bob.join("bob");
	}

	@AfterClass
	public static void shutdown() throws Exception {
		ann.close();
		bob.close();
		TestServer.shutdown();
	}

	/**
	 * Sends a type 21 message for the client's own player and returns it. Nothing is awaited here.
	 */
	static Act act(Client c, int action, int target) {
		Act a = new Act();
		a.id = c.charId;
		a.action = (byte) action;
		a.targetId = target;
		c.mark();
		c.send(21, a);
		return a;
	}

	/** Waits for the reaction of the client's player to the target. */
	static void reacts(Client c, int action, int target) throws Exception {
		c.<Act>await(21, a -> a.id == c.charId && a.action == action && a.targetId == target);
	}

	/**
	 * Puts the item next to ann and has her act on it with action 2. Returns once her action 12 on
	 * that item comes back.
	 */
	static int pick(String dna) throws Exception {
		int id = put(ann.charId, dna);
		act(ann, 2, id);
		reacts(ann, 12, id);
		return id;
	}

	/**
	 * fromSlot is -1. The message type is the caller's, and the tests send 25, 26 and 28 with it.
	 */
	static Drop drop(Client c, int type, int target, int x, int y) {
		Drop d = new Drop();
		d.id = c.charId;
		d.targetId = target;
		d.x = x;
		d.y = y;
		d.fromSlot = -1;
		c.mark();
		c.send(type, d);
		return d;
	}

	/**
	 * Returns the server's own entity object, fetched on the game thread.
	 */
	static Entity entity(int id) throws Exception {
		return onGame(() -> S.entity(id));
	}

	@Test
	public void chatReachesEveryoneAndRunsConsoleCommands() throws Exception {
		ChatMessage chat = new ChatMessage();
		chat.id = ann.charId;
		chat.text = "hello";
		bob.mark();
		ann.send(4, chat);
		// Type 4 chat from ann reaches bob with her id and text.
		bob.<ChatMessage>await(4, m -> m.id == ann.charId && m.text.equals("hello"));

		chat.text = "time 600";
		// Type 100 runs the text as a command. The window 600 to 610 allows the clock to advance
		// before bob's world update arrives.
		ann.send(100, chat);
		bob.<WorldState>await(16, w -> w.time >= 600 && w.time < 610);
		chat.text = "time x";
		ann.mark();
		ann.send(100, chat);
		// A bad number comes back to the sender as a type 100 reply naming the exception.
		ann.<ChatMessage>await(100, m -> m.text.contains("NumberFormatException"));
		// only a moderator runs them
		chat.id = bob.charId;
		chat.text = "time 0";
		bob.mark();
		bob.send(100, chat);
		bob.<ChatMessage>await(100, m -> m.text.equals("Access denied: time 0"));
		// bob's "time 0" was refused, so the clock still reads at least 600.
		assertTrue(onGame(() -> S.world.worldState.time) >= 600);
	}

	@Test
	public void leaveIsBroadcast() throws Exception {
		Client cy = new Client();
		// cy is a fresh client, so its leave does not disturb ann or bob.
		JoinResponse joined = cy.join("cy");
		Leave leave = new Leave();
		leave.charId = cy.charId;
		leave.userId = joined.userId;
		ann.mark();
		cy.send(2, leave);
		// ann receives the same Leave, so leaving is broadcast.
		ann.<Leave>await(2, l -> l.charId == cy.charId);
		cy.close();
	}

	@Test
	public void queryAnswersInPagesOf100() throws Exception {
		List<Integer> stones = new ArrayList<Integer>();
		for (int i = 0; i < 120; i++)
			stones.add(put(ann.charId, "Stone"));
		// Waits until ann has the DNA of the last of the 120 stones.
		ann.<DnaState>await(9, d -> d.id == stones.get(119));
		EntityQuery query = new EntityQuery();
		query.id = ann.charId;
		ann.mark();
		ann.send(8, query);
		// A reply with a positive offset marks another page. Sending that reply back asks for the
		// next page.
		EntityQuery next = ann.await(8, q -> q.offset > 0);
		ann.send(8, next);
		for (int id : stones)
			ann.<DnaState>await(9, d -> d.id == id);

		query.entityId = stones.get(0);
		ann.mark();
		ann.send(8, query);
		// A query naming an entity is answered with its position.
		ann.<PositionState>await(11, p -> p.id == stones.get(0));
		query.entityId = 99999;
		ann.send(8, query);
		// An unknown entity id is answered with a Leave for that id.
		ann.<Leave>await(2, l -> l.charId == 99999);
		onGame(() -> {
			// The stones are removed so later tests do not meet them.
			for (int id : stones) S.entity(id).remove();
			return null;
		});
	}

	@Test
	public void dnaAndNameChangesAreBroadcast() throws Exception {
		DnaState dna = new DnaState();
		dna.id = bob.charId;
		dna.dna = DnaMap.get("Player4");
		ann.mark();
		bob.send(9, dna);
		ann.<DnaState>await(9, d -> d.id == bob.charId && d.dna.name.equals("Player4"));

		CharState name = new CharState();
		name.id = bob.charId;
		name.name = "Bobby";
		name.username = "bob";
		bob.send(10, name);
		ann.<CharState>await(10, c -> c.id == bob.charId && c.name.equals("Bobby"));
		// The name change is followed by a type 21 action 20 from bob.
		ann.<Act>await(21, a -> a.id == bob.charId && a.action == 20);
	}

	@Test
	public void moveWalksThePlayer() throws Exception {
		int[] to = onGame(() -> {
			Entity p = S.entity(bob.charId);
			// Scans a 5x5 block around bob starting at i 2, so dx = i % 5 - 2 and dy = i / 5 - 2.
			// For example i 2 gives (0, -2). The first walkable tile other than bob's own is
			// returned.
			for (int i = 2; i < 25; i++) {
				int x = p.posX + i % 5 - 2, y = p.posY + i / 5 - 2;
				if (S.pathFinder.isValidLocation(p, x, y) && (x != p.posX || y != p.posY))
					return new int[] { x, y };
			}
			return null;
		});
		Move move = new Move();
		move.id = bob.charId;
		move.x = to[0];
		move.y = to[1];
		ann.mark();
		bob.send(20, move);
		// Any type 12 message to ann.
		ann.await(12, m -> true);
		// The walk takes ticks, so bob's position is polled until it equals the target.
		TestServer.waitFor(() -> entity(bob.charId).posX == to[0] && entity(bob.charId).posY == to[1]);
	}

	@Test
	public void aPathGoesThroughTheOnlyGapInAWall() throws Exception {
		// a wall down x = 4 with its one gap at y = 0
		Dna ground = new Dna(), wall = new Dna();
		// Nodes are indexed [y][x]. From (1,4) to (6,4) the only way past x = 4 is the gap at
		// (4,0).
		wall.density = 100;
		PathFinder finder = new PathFinder();
		finder.size = 8;
		finder.nodes = new Node[8][8];
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				finder.nodes[y][x] = new Node(x, y, x == 4 && y > 0 ? wall : ground);
		Entity walker = onGame(() -> S.entity(bob.charId));
		// The path is searched both with and without the boolean option set.
		assertTrue(finder.findPath(walker, 1, 4, 6, 4, 100, false, false));
		assertTrue(finder.findPath(walker, 1, 4, 6, 4, 100, true, false));
	}

	@Test
	public void theOpenListGivesItsCheapestNodeAfterTheFirstIsTaken() {
		SortedArrayList open = new SortedArrayList();
		open.init(1);
		Node a = new Node(0, 0, null), b = new Node(1, 0, null), d = new Node(2, 0, null);
		a.heuristic = 1;
		b.heuristic = 5;
		d.heuristic = 7;
		open.add(a);
		open.add(b);
		// Of a (1) and b (5), a comes first.
		assertSame(a, open.first(false));
		open.remove(a);
		open.add(d);
		// After a is removed and d (7) added, the lowest heuristic left is b.
		assertSame(b, open.first(false));
	}

	@Test
	public void actViewsPicksAndRotates() throws Exception {
		int chest = put(ann.charId, "Chest");
		// Action 8 on the chest answers with reaction 3, and action 16 with reaction 4 plus a
		// 90-degree rotation.
		act(ann, 8, chest);
		reacts(ann, 3, chest);
		act(ann, 16, chest);
		reacts(ann, 4, chest);
		ann.<PositionState>await(11, p -> p.id == chest && p.rotation == 90);
		int stone = put(ann.charId, "Stone");
		act(ann, 2, stone);
		// Action 2 on the stone makes ann its parent.
		ann.<PickState>await(14, p -> p.id == stone && p.parentId == ann.charId);
	}

	@Test
	public void craftUsesIngredientsOrCredits() throws Exception {
		Recipes recipes = new Recipes();
		recipes.id = ann.charId;
		recipes.crafterId = ann.charId;
		ann.mark();
		ann.send(22, recipes);
		// A type 22 Recipes request is answered for ann.
		ann.<Recipes>await(22, r -> r.id == ann.charId);

		Craft craft = new Craft();
		craft.id = ann.charId;
		craft.crafterId = ann.charId;
		craft.dnaToCraftId = (short) DnaMap.get("Bucket").id;
		craft.pick = true;
		ann.mark();
		ann.send(23, craft);
		// With no ingredients and no credits the craft answers with reaction 23.
		reacts(ann, 23, ann.charId);
		craft.credits = 5;
		ann.send(23, craft);
		// Offering 5 credits brings a Credit message of -3.
		ann.<Credit>await(31, c -> c.amount == -3);

		int wood = pick("Wood");
		pick("Wood");
		pick("Stone");
		craft.credits = 0;
		ann.mark();
		ann.send(23, craft);
		// With two Wood and a Stone the craft starts with reaction 18. The first Wood leaves the
		// world, so it was used up.
		reacts(ann, 18, ann.charId);
		ann.<Leave>await(2, l -> l.charId == wood);

		// A craft that fails to start after one that started leaves no task behind.
		assertTrue(onGame(() -> {
			craft.crafterId = ann.charId;
			S.entityTasks(ann.charId).craft(craft);
			craft.crafterId = 99999;
			S.entityTasks(ann.charId).craft(craft);
			return S.entityTasks(ann.charId).currentTask() == null;
		}));
	}

	@Test
	public void itemsAreEquippedStrippedDroppedDraggedAndTransferred() throws Exception {
		int bucket = put(ann.charId, "Bucket");
		Equip equip = new Equip();
		equip.id = ann.charId;
		equip.itemId = bucket;
		equip.equipSlot = 16;
		ann.mark();
		ann.send(24, equip);
		// Slot 16 equips the bucket, still parented to ann.
		ann.<PickState>await(14, p -> p.id == bucket && p.parentId == ann.charId && p.equipped == 16);
		equip.equipSlot = 0;
		equip.toSlot = -1;
		ann.mark();
		ann.send(24, equip);
		// Slot 0 with toSlot -1 unequips it.
		ann.<PickState>await(14, p -> p.id == bucket && p.equipped == 0);

		Entity me = entity(ann.charId);
		drop(ann, 25, bucket, me.posX, me.posY);
		// Type 25 answers with reaction 11 and leaves the bucket with no parent.
		reacts(ann, 11, bucket);
		ann.<PickState>await(14, p -> p.id == bucket && p.parentId == -1);
		drop(ann, 26, bucket, me.posX, me.posY);
		// Type 26 answers with reactions 12 and then 11.
		reacts(ann, 12, bucket);
		reacts(ann, 11, bucket);
		// A drag to no spot after that one keeps the item in hand.
		int held = put(ann.charId, "Berry");
		drop(ann, 26, held, -1, -1);
		reacts(ann, 12, held);
		// Two empty game-thread round trips let the server run whatever follows the reaction
		// before the parent is checked.
		onGame(() -> null);
		onGame(() -> null);
		assertEquals(ann.charId, entity(held).pickState.parentId);

		int chest = put(ann.charId, "Chest");
		int stone = pick("Stone");
		Transfer transfer = new Transfer();
		transfer.id = ann.charId;
		transfer.fromId = ann.charId;
		transfer.fromSlot = entity(stone).pickState.slot;
		transfer.toId = chest;
		// The stone goes from its slot in ann's inventory to the chest, with toSlot -1 and an
		// amount of 1.
		transfer.toSlot = -1;
		transfer.amount = 1;
		ann.mark();
		ann.send(27, transfer);
		reacts(ann, 12, chest);
		assertEquals(chest, entity(stone).pickState.parentId);
	}

	@Test
	public void extractFillsTheBucket() throws Exception {
		int bucket = pick("Bucket");
		Entity me = entity(ann.charId);
		drop(ann, 28, bucket, me.posX, me.posY);
		// Type 28 answers with reaction 5, after which the bucket's first content is Water.
		reacts(ann, 5, bucket);
		Dna water = DnaMap.get("Water");
		assertEquals(water, onGame(() -> S.entity(bucket).getContainer().get(0).dna));
	}

	static Modify modify(Client c, int target, int modifier) {
		Modify m = new Modify();
		m.id = c.charId;
		m.targetId = target;
		m.modifierId = modifier;
		// Sends a type 29 message without calling mark, so callers do that first.
		c.send(29, m);
		return m;
	}

	@Test
	public void modifyAttacksHealsAndConsumes() throws Exception {
		int tree = put(ann.charId, "Tree");
		ann.mark();
		modify(ann, tree, ann.charId);
		// ann as the modifier on a tree lowers its health below 30 and answers with reaction 9.
		ann.<LifeState>await(13, l -> l.id == tree && l.health < 30);
		reacts(ann, 9, tree);

		int berry = put(ann.charId, "Berry");
		ann.mark();
		modify(ann, berry, ann.charId);
		reacts(ann, 13, berry);

		int herb = pick("Herb");
		ann.mark();
		// The herb as the modifier on bob answers with reaction 15.
		modify(ann, bob.charId, herb);
		reacts(ann, 15, bob.charId);
	}

	static List<Integer> enemies() throws Exception {
		return onGame(() -> {
			List<Integer> ids = new ArrayList<Integer>();
			// Counts only the first `size` slots, and keeps ids of entities that are both active
			// and enemies.
			for (int i = 0; i < S.world.entities.size; i++) {
				Entity e = S.world.entities.items[i];
				if (e.active && e.enemy) ids.add(e.id);
			}
			return ids;
		});
	}

	@Test
	public void wavesAreWonAndLost() throws Exception {
		// on open ground, so that the raiders spawned around it can be reached
		int totem = onGame(() -> {
			Entity p = S.entity(ann.charId);
			// Scans the 15x15 block within 7 tiles of ann (dx = i % 15 - 7, dy = i / 15 - 7). The
			// first tile other than ann's whose whole 3x3 area is walkable gets the totem, and -1
			// is returned when there is none.
			for (int i = 0; i < 225; i++) {
				int x = p.posX + i % 15 - 7, y = p.posY + i / 15 - 7, open = 0;
				for (int j = 0; j < 9; j++)
					if (S.pathFinder.isValidLocation(p, x + j % 3 - 1, y + j / 3 - 1)) open++;
				if (open == 9 && (x != p.posX || y != p.posY))
					return S.world.entities.create(DnaMap.get("Totem"), x, y).id;
			}
			return -1;
		});
		act(ann, 4, totem);
		reacts(ann, 2, totem);
		ann.<DnaState>await(9, d -> d.id == totem && d.dna.name.equals("TotemLit"));
		// Lighting the totem spawns at least one enemy.
		assertTrue(enemies().size() > 0);
		// raiders that hit the player are hit back, so their deaths count from here
		ann.mark();
		run("ts 4");
		// Each raider is hit until its Leave arrives, and the list is fetched again, because new
		// raiders may appear.
		for (List<Integer> raiders = enemies(); !raiders.isEmpty(); raiders = enemies())
			for (int raider : raiders) {
				modify(ann, raider, ann.charId);
				ann.<Leave>await(2, l -> l.charId == raider);
			}
		// Clearing the wave raises the level to 2, brings a type 21 action 21, and turns the totem
		// back to Totem.
		ann.<WorldState>await(16, w -> w.level == 2);
		ann.<Act>await(21, a -> a.action == 21);
		ann.<DnaState>await(9, d -> d.id == totem && d.dna.name.equals("Totem"));
		run("ts 1");

		act(ann, 4, totem);
		ann.<DnaState>await(9, d -> d.id == totem && d.dna.name.equals("TotemLit"));
		// the raiders bring the lit totem down
		onGame(() -> S.entity(totem).lifeState.health = 0);
		ann.<Act>await(21, a -> a.action == 24);
		ann.<WorldState>await(16, w -> w.level == 1);
	}
}
