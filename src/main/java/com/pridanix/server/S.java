package com.pridanix.server;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;
import com.pridanix.core.api.security.AccessDenied;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.SessionManager;
import com.pridanix.server.stats.ServerStats;
import com.pridanix.server.task.TaskManager;
import com.pridanix.server.user.authorizer.UserAuthorizer;
import com.pridanix.server.waves.GameLogic;
import com.pridanix.server.world.World;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Static holder for server-wide state shared by commands, the game loop and network handlers.
 */
public class S {

	//Broadcast to the game discovery service
	public static InetAddress broadcastAddress;

	//Server
    public static GameServer server;

    //Game
    public static Game game;
	public static final PathFinder pathFinder = new PathFinder();
    public static final GameLogic logic = new GameLogic();

    public static final int MAX_ENTITIES = 5000;
    // The world is instantiated when the game is started
	public static World world;
    public static UserAuthorizer userAuthorizer;
	public static SessionManager sessions;
	public static ServerStats stats;
	/**
	 * In seconds. 0 disables periodic stats.
	 */
	public static float statsInterval;
	//In seconds
	public static int autoSaveInterval;

	public static String directoryBase;
	public static String directoryData;
	public static String directoryInternal = "./";

	private S() {  }

	/**
	 * Must run before any command touches S.sessions.
	 */
	public static void init(UserAuthorizer a) {
		sessions = new SessionManager();
		userAuthorizer = a;
	}

	/**
	 * Calling again stops the running server and replaces it.
	 */
	public static void startServer(int port) throws IOException {
		if (server != null)
			server.stop();
		server = new GameServer(port);
		server.start();
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
        }
	}

	/**
	 * DnaMap must be loaded before the world is built. A running game stops first (saving its
	 * world), so two loops never run at once; the world is loaded on the caller's thread, then a
	 * game thread starts.
	 */
	public static void startGameThread(String name) throws IOException {
		stopGameThread();

        DnaMap.init(true, directoryData);

		world = new World(name);
		world.loadOrGenerate();
        logic.init(world);

		game = new Game(world);
		game.start();
	}

	public static void pauseGameThread() {
		if (game != null)
			game.setPaused(true);
	}

	public static void resumeGameThread() {
		if (game != null)
			game.setPaused(false);
	}

	public static void stopGameThread() {

		if (game != null) {
			// Saving waits until the loop has exited, so it never overlaps a tick. A game started
			// meanwhile (from the loop's own thread) is left alone.
			final Game stopping = game;
			game.stop(new Runnable() {
				@Override
				public void run() {
					if (game == stopping)
						stopGame(true);
				}
			});
		} else {
			stopGame(true);
        }
	}

	/**
	 * Sessions are dropped first. S.world is cleared only when saving, so stopGame(false) keeps
	 * it.
	 */
	public static void stopGame(boolean save) {
        sessions.leaveAll();
		game = null;
		if (save && world != null) {
			world.save();
			world = null;
		}
	}

	/**
	 * Check that the current connection of messenger can control charId
	 */
	public static boolean isSigned(Messenger messenger, int charId, String msg) {
		if (world == null) {
			AccessDenied response = new AccessDenied();
			// Code 5: no world loaded. Code 3: character exists but is not controlled. Code 4:
			// character missing.
			response.code = 5;
			messenger.send(0, response);
			return false;
		}

		Entity ent = world.entities.get(charId);

		if (ent != null && ent.controlled && ent.connected) {
			//The player can connect and control a character
			return true;
		}

		if (ent != null && ent.active) {
			// A character inside a container passes when its container is active, controlled and
			// connected. No AccessDenied is sent on either result.
			if (ent.pickState.isInsideContainer()) {
				//Maybe is on board so not controlled
				ent = S.entity(ent.pickState.parentId);
				if (ent != null && ent.active && ent.controlled && ent.connected)
					return true;
				return false;
			}

			//Char exits but is not controlled
			AccessDenied response = new AccessDenied();
			response.code = 3;
			messenger.send(0, response);

			if (msg != null)
				Ge.log.v("Access denied: " + msg);

			return false;
		}

		//Char doesn't exist
		AccessDenied response = new AccessDenied();
		response.code = 4;
		messenger.send(0, response);

		if (msg != null)
			Ge.log.v("Access denied: "+msg);

		return false;

	}

	public static boolean isValidEntity(int entityId) {
		if (world == null)
			return false;

		Entity ent = world.entities.get(entityId);
		// A controlled entity counts as valid even when it is inactive.
		return (ent != null && (ent.active || ent.controlled));
	}

	public static Entity entity(int entityId) {
		Entity ent = null;

        // Negative ids or no world give null. Inactive entities are still returned and only
        // logged.
        if (world != null && entityId >= 0) {
        	ent = world.entities.get(entityId);

            if (ent != null && !ent.active && !ent.controlled) {
            	Ge.log.e(ent+" is not active - created="+ent.created+", requestRemoval="+ent.requestRemoval);
            }
		}

		return ent;
	}

	public static TaskManager entityTasks(int entity) {
		return world == null ? null : world.entities.get(entity).taskManager;
	}

}
