/*
 * Checks who may join the server and what a joined player keeps across a restart, using
 * TestServer's Client to speak the game protocol over TCP. The class setup adds four users with
 * different roles and starts listening, while each test starts the world itself. A join answers
 * with code 2 when admitted, and with 1 or 3 and an error key when refused.
 */
package com.pridanix.server;

import static com.pridanix.server.TestServer.put;
import static com.pridanix.server.TestServer.run;
import static org.junit.Assert.assertEquals;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.server.TestServer.Client;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Joining the server over TCP, and a world played this way saved and loaded back. */
public class ServerJoinTest {

	@BeforeClass
	public static void init() throws Exception {
		TestServer.init(0);
		run("user-add ann");
		run("user-add pat");
		run("user-role pat 0");
		run("user-add ban");
		run("user-role ban 3");
		run("user-add mod");
		run("user-role mod 2");
		run("listen " + TestServer.port);
	}

	@AfterClass
	public static void shutdown() throws Exception {
		TestServer.shutdown();
	}

	/**
	 * Joins with the user name as token and checks the refusal code and message key.
	 */
	static void refused(Client client, String token, int code, String message) throws Exception {
		JoinResponse response = client.join(token);
		assertEquals(code, response.code);
		assertEquals(message, response.message);
	}

	@Test
	public void joinIsRefusedOrAdmitted() throws Exception {
		// With no world running, even a user with the default role gets code 1.
		run("stop-game");
		Client client = new Client();
		refused(client, "ann", 1, "error.WorldNotStarted");
		run("start-game");
		refused(client, "ban", 3, "error.Banned");
		refused(client, "pat", 3, "error.RolePending");
		refused(client, "zed", 3, "error.InvalidUser");
		// A user given role 2 is admitted.
		assertEquals(2, client.join("mod").code);
		// the client's own server creates unknown users
		S.userAuthorizer = new DaoUserAuthorizer(true);
		assertEquals(2, client.join("zed").code);
		S.userAuthorizer = new DaoUserAuthorizer();

		JoinResponse response = client.join("ann");
		assertEquals(2, response.code);
		assertEquals("map", response.map);
		client.<CharState>await(10, c -> c.id == client.charId && c.username.equals("ann"));
		Client again = new Client();
		// A second connection for the same user gets the same character.
		assertEquals(response.charId, again.join("ann").charId);
		client.close();
		again.close();
	}

	@Test
	public void playedWorldIsSavedAndLoadedBack() throws Exception {
		run("start-game");
		Client client = new Client();
		int player = client.join("ann").charId;
		CharState name = new CharState();
		name.id = player;
		name.name = "Annie";
		name.username = "ann";
		client.send(10, name);
		// The Stone is picked with an Act of action 2 sent as type 21. The PickState of type 14
		// then shows it held by the player.
		int stone = put(player, "Stone");
		Act pick = new Act();
		pick.id = player;
		pick.targetId = stone;
		pick.action = 2;
		client.send(21, pick);
		client.<PickState>await(14, p -> p.id == stone && p.parentId == player);

		run("stop-game");
		run("start-game");
		// After the restart, the same character, its new name and the held Stone all come back
		// from the save.
		assertEquals(player, client.join("ann").charId);
		client.<CharState>await(10, c -> c.id == player && c.name.equals("Annie"));
		client.<PickState>await(14, p -> p.id == stone && p.parentId == player);
		client.close();
	}
}
