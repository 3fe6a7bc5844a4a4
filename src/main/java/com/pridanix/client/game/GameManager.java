package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.pridanix.client.C;
import com.pridanix.client.level.Level;
import com.pridanix.core.api.session.Pause;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.EntityDao;
import com.pridanix.server.world.World;
import com.pridanix.server.world.WorldStateDao;

import fabrica.ge.Ge;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class GameManager {
	private volatile World generating, generated;

	/**
	 * Server directories and autosave interval are assigned before S.init is called.
	 */
	public GameManager() {
		// configure server
		S.autoSaveInterval = 200;
		S.directoryInternal = "srv/";
		S.directoryBase = "pridanix/";
		// The DNAs are read from data/dna.dat (internal: the working directory, where the client
		// compiles them); the saves and users go to data/ in the home directory (external).
		S.directoryData = "data/";
		S.init(new DaoUserAuthorizer(true));
	}

	public void delete(String id) {
		Ge.log.v("Deleting " + id);
		EntityDao.delete(id);
		WorldStateDao.delete(id);
	}

	public void delete(Level level) {
		delete(level.worldName);
	}

	/**
	 * Generates the level's world with the given difficulty on its own thread; the progress reads
	 * 100 once it is saved. If it can't be made, the error is logged and the menu shows again.
	 */
	public void createGame(final Level level, final byte difficulty) {
		delete(level);
		generated = generating = null;
		new Thread() {
			@Override
			public void run() {
				try {
					DnaMap.init(true, S.directoryData);
					generating = new World(level.worldName);
					generating.generate();
					generating.worldState.difficulty = difficulty;
					generating.doSave();
					generated = generating;
				} catch (IOException e) {
					Ge.log.e("Unable to create " + level.worldName + ": " + e.getMessage());
					Gdx.app.postRunnable(C::backToMainMenu);
				}
			}
		}.start();
	}

	public int getWorldGenerateProgress() {
		return generated != null ? 100 : generating == null ? 0 : Math.min(generating.generationProgress, 99);
	}

	/**
	 * Sets the level's saved world state (null when it has none) and the time of its save.
	 */
	public void loadLevelState(final Level level) {
		WorldStateDao dao = WorldStateDao.create(level.worldName);
		level.worldState = null;
		if (dao.exists()) {
			try {
				dao.open(state -> level.worldState = WorldState.copy(state, null));
				level.lastModified = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
						.format(new Date(Ge.files.external(S.directoryData + level.worldName + "_state.data").lastModified()));
			} catch (IOException e) {
				Ge.log.e("Unable to read " + level.worldName + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Clients are told of the pause through message type 101 before the game thread is paused;
	 * resume uses the same type.
	 */
	public void pause() {
		Pause p = new Pause();
		p.paused = true;
		S.sessions.broadcast(101, p);
		S.pauseGameThread();
	}

	public void resume() {
		Pause p = new Pause();
		p.paused = false;
		S.sessions.broadcast(101, p);
		S.resumeGameThread();
	}
	public void save() {
		if (S.world != null) {
			S.world.save();
		}
	}

	public void startGame() {
		// when play map set this to false
		if (C.settings.firstTimePlaying) {
			C.settings.firstTimePlaying = false;
			C.settings.save();
		}

		try {
			Level level = new Level(Ge.translate("level.Map.Name"), "map");

			Ge.log.v("GameManager starting level: " + level.name);

			// The server and the local session both use port 9000, so the two must stay equal. On an
			// IOException no session starts and the menu shows again (the intro would retry every
			// frame).
			S.startServer(9000);
			S.startGameThread(level.worldName);
			S.sessions.startDiscovery(C.events
					.onRequestServerName());
			C.startSession("localhost", 9000);
		} catch (IOException e) {
			e.printStackTrace();
			C.backToMainMenu();
		}
	}

	/**
	 * Starts the level's world and its server, like startGame, without opening a session; LAN
	 * discovery only for multiplayer.
	 */
	public void start(Level level, boolean multiplayer) {
		if (C.settings.firstTimePlaying) {
			C.settings.firstTimePlaying = false;
			C.settings.save();
		}
		try {
			S.startServer(9000);
			S.startGameThread(level.worldName);
			if (multiplayer) {
				S.sessions.startDiscovery(C.events.onRequestServerName());
			}
		} catch (IOException e) {
			Ge.log.e("Unable to start " + level.worldName + ": " + e.getMessage());
		}
	}

	/**
	 * Stops the world (saving it), its LAN announcement and its port, so another server on this
	 * machine can take the port while the menu shows.
	 */
	public void stop() {
		S.stopGameThread();
		S.sessions.stopDiscovery();
		S.stopServer();
	}
}
