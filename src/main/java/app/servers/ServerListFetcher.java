/*
 * Builds the joinable server list from mediation peers and connects to a chosen server. Each
 * refresh decodes the peers' advertised data into ServerEntry objects cached by peer id, so
 * entries persist across refreshes. Peers whose pong echoes this instance's nonce are skipped.
 */
package app.servers;

import app.codec.PacketEncoder;
import app.mediation.MediationClient;
import app.mediation.MediationPeer;
import app.ping.PingSender;
import app.protocol.LoginRequest;
import app.util.MathUtil;
import game.GameManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListFetcher {
	private final Map<Integer, ServerEntry> serversById = Collections.synchronizedMap(new HashMap<>());
	private final List<ServerEntry> results = new ArrayList<>();

	private final ByteBuffer buffer = ByteBuffer.allocate(512);
	private final PacketEncoder encoder = new PacketEncoder();
	private final PingSender pingSender = new PingSender(buffer);

	// Servers whose pong carries this value are left out of the results
	public final short nonce;

	public ServerListFetcher() {
		nonce = (short)MathUtil.randomInt(Short.MIN_VALUE, Short.MAX_VALUE);
	}

	public void connect(ServerEntry entry, LoginRequest loginRequest) {
		try {
			MediationClient client = GameManager.startMediationClient();
			client.setTargetPeer(entry.info);

			if (GameManager.errorHandler.getError() != null) {
				GameManager.errorHandler.notifyUnavailable();
				return;
			}

			// Peers on the same host are reached through their internal address and port, and all
			// others through the exposed ones.
			if (client.isSameHost(entry.info)) GameManager.startSession(0, entry.info.internalAddress, entry.info.internalPort, loginRequest);
			else GameManager.startSession(0, entry.info.exposedAddress, entry.info.exposedPort, loginRequest);
		} catch (IOException e) {
			GameManager.errorHandler.logError(e);
		}
	}

	public List<ServerEntry> refreshServers() {
		// The same list object is cleared and reused, so a list returned earlier changes on the
		// next refresh.
		results.clear();

		try {
			MediationClient client = GameManager.startMediationClient();
			List<MediationPeer> peers = client.getActivePeers();

			for(MediationPeer peer : peers) {
				if (peer.data == null) continue;

				// Retrieve or create the ServerInfo object for this peerId
				ServerEntry server = serversById.get(peer.peerId);

				if (server == null) {
					server = new ServerEntry(peer);
					serversById.put(peer.peerId, server);
				}

				// Copy the peer data into the buffer and read it into the pong
				buffer.clear();
				buffer.put(peer.data);
				// Flipping limits reading to the bytes just copied. A payload larger than the
				// 512-byte buffer makes put throw BufferOverflowException.
				buffer.flip();

				encoder.encode(server.pong, pingSender, 1);
				// Info is updated after decoding, so a known peer id picks up a changed address.
				server.info = peer;

				if (server.pong.nonce == nonce) continue;
				results.add(server);
			}
		} catch (IOException e) { e.printStackTrace(); }

		return results;
	}
}
