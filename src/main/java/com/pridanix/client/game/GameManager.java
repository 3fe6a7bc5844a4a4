package com.pridanix.client.game;

import com.pridanix.client.C;
import com.pridanix.client.level.Level;
import com.pridanix.core.api.session.Pause;
import com.pridanix.server.S;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.EntityDao;
import com.pridanix.server.world.WorldStateDao;

import fabrica.ge.Ge;

import java.io.IOException;

public class GameManager {
	/**
	 * Server directories and autosave interval are assigned before S.init is called.
	 */
	public GameManager() {
		// configure server
		S.autoSaveInterval = 200;
		S.directoryInternal = "srv/";
		S.directoryBase = "pridanix/";
		S.directoryData = "pridanix/data/";
		S.init(new DaoUserAuthorizer(true));
	}

	public void delete(String id) {
		Ge.log.v("Deleting " + id);
		EntityDao.delete(id);
		WorldStateDao.delete(id);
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

			// The server and the local session both use port 9000, so the two must stay equal. An
			// IOException is only printed, leaving no session started.
			S.startServer(9000);
			S.startGameThread(level.worldName);
			S.sessions.startDiscovery(C.events
					.onRequestServerName());
			C.startSession("localhost", 9000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		S.stopGameThread();
		S.sessions.stopDiscovery();
	}
}
