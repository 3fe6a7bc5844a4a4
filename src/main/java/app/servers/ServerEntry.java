/*
 * Holds one advertised server: its mediation peer info, which is replaced on each refresh, and a
 * single Pong object that is decoded into in place.
 */
package app.servers;

import app.mediation.MediationPeer;
import app.protocol.Pong;

public class ServerEntry {
	public MediationPeer info;

	public final Pong pong = new Pong();

	public ServerEntry(MediationPeer info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "ServerInfo{" +
				"address='" + info.exposedAddress + '\'' +
				", port=" + info.exposedPort +
				", pong=" + pong +
				'}';
	}
}
