/*
 * Picks a game of one type to join. Each tick it records the first fresh matching server from the
 * join handler and the first matching live LAN peer. connectPending prefers the LAN peer, then the
 * server, and otherwise starts a random map. hasPendingTarget turns true once either is found or
 * two seconds have elapsed.
 */
package app.servers;

import app.net.DiscoveryClient;
import app.protocol.Pong;
import game.GameManager;
import game.maps.MapEntry;

import java.util.Collections;
import java.util.List;

public class AutoJoiner {
	private ServerEntry target;
	private DiscoveryClient source;
	private DiscoveryClient.Peer pendingEntry;
	private final byte type;

	private float timeLeft;

	public AutoJoiner(byte type) {
		this.type = type;
		// Countdown in the same units as tick's delta.
		timeLeft = 2;
	}

	public boolean hasPendingTarget() { return timeLeft < 0 || target != null || pendingEntry != null; }

	public void setSource(DiscoveryClient client) {
		source = client;
	}

	public void connectPending() {
		if (pendingEntry != null) {
			GameManager.joinLanSession(pendingEntry, "");
			return;
		}

		if (target != null) {
			GameManager.joinGame(target, "");
			return;
		}

		List<MapEntry> maps = GameManager.mapRegistry.getMaps(type);
		// Shuffling, then taking the first entry, picks a random map, which requires the map list
		// to be non-empty.
		Collections.shuffle(maps);
		MapEntry map = maps.get(0);

		if (type == 7) GameManager.clearCaches(map.name);
		GameManager.startGame(map, false);
	}

	public void tick(float delta) {
		timeLeft -= delta;

		for(ServerEntry entry : GameManager.joinHandler.getEntries()) {
			Pong pong = entry.pong;
			if (pong.type != type || pong.isStale()) continue;

			target = entry;
			break;
		}

		if (source == null) return;

		for (DiscoveryClient.Peer peer : source.getLivePeers()) {
			if (peer.state.pong.type != type) continue;
			pendingEntry = peer;
			break;
		}
	}
}
