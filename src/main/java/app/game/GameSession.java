/*
 * Client side of a network session. start opens a Messenger on the local port, connects to the
 * host, sends the login request reliably and starts a thread that sends heartbeat message 102
 * every two seconds while running is true. The login reply decides whether the session joins,
 * setting the level and building a new GameScene, or records an error text. update polls messages
 * and stops the session when the peer goes idle. Socket failures stop the session, and message
 * errors make the app leave the game.
 */
package app.game;

import net.alvotec.CodecRegistry;
import core.App;
import level.Level;
import log.AppLog;
import app.terrain.MapLoader;
import message.LoginRequest;
import message.LoginResponse;
import message.Tag;
import app.net2.Connection;
import app.net2.MessagePacket;
import app.net2.MessageSink;
import app.net2.Messenger;
import app.net2.Peer;
import protocol.Protocol;
import world.WorldDefinition;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class GameSession implements Peer.PeerListener, Messenger.ErrorListener, Runnable {

    public String errorMessage;
    public boolean joined;
    public byte responseCode;
    public boolean keepAlive;
    public boolean saveProgress;
    /**
     * Cleared by stop to end the heartbeat loop; run sets it to true again when its thread starts.
     */
    private boolean running = true;
    private final int localPort;
    private int peerId;
    private String host;
    private int port;
    private Messenger connection;
    /**
     * True only when the host is the literal string "localhost".
     */
    private boolean local;
    private final Tag heartbeat = new Tag();

    public GameSession(int localPort) {
        this.localPort = localPort;
    }

    @Override
    public void onClientDisconnect(Connection conn) {
        AppLog.logger.debug("[GameSession] onClientDisconnect " + conn);
    }

    @Override
    public void onError(Throwable cause, MessagePacket packet) {
        // Logs the packet along with its first dataLength bytes of data.
        AppLog.logger.error("[GameSession] error: " + packet + " " + Arrays.toString(Arrays.copyOfRange(packet.data, 0, packet.dataLength)), cause);
        App.platform.report(cause);
        cause.printStackTrace();
        App.leave(true, false);
    }

    @Override
    public void onPeerSocketFail(Throwable cause) {
        AppLog.logger.error("[GameSession] onPeerSocketFail", cause);
        App.platform.report(cause);
        // The guard stops a repeat socket failure from stopping a session that has already
        // stopped.
        if (running) {
            this.stop();
        }
    }

    public String getAddress() {
        return host + ":" + port;
    }

    @Override
    public void onClientConnect(Connection conn) {
        AppLog.logger.debug("[GameSession] onClientConnect " + conn);
    }

    /**
     * Requires start to have run, since connection is created there.
     */
    public MessageSink getSink() {
        return connection.getSink(peerId);
    }

    public boolean isLocal() {
        return this.local;
    }

    /**
     * sessionId also serves as the peer id for later sends, idle checks and getSink.
     */
    public void start(int sessionId, String host, int port, LoginRequest connectData) throws SocketException, UnknownHostException {
        this.host = host;
        this.port = port;

        connection = new Messenger(localPort, App.getExecutor(), CodecRegistry.createCodecs(), Protocol.handlers(), 3);
        connection.setListener(this);
        connection.setFailureListener(this);
        this.local = "localhost".equals(host);

        this.peerId = sessionId;
        InetAddress remoteAddress = InetAddress.getByName(host);

        // The connection is made before the reliable login (message 1) is sent, and the heartbeat
        // thread starts last, once the peer exists.
        connection.connect(sessionId, remoteAddress, port);
        connection.sendReliable(sessionId, 1, connectData);
        new Thread(this).start();
    }

    @Override
    public void onPeerSocketClose() {
        AppLog.logger.debug("[GameSession] onPeerSocketClose");
    }

    public void poll() {
        connection.poll();
    }

    /**
     * Code 2 joins; 1 and 3 store a localized message, 4 stores the raw message, and any other
     * code stores fixed text. A missing level throws before setLevel runs, while a missing terrain
     * throws after it, so joined stays false in both cases.
     */
    public void onLoginResponse(LoginResponse loginResponse) {
        responseCode = loginResponse.code;
        joined = false;
        if (loginResponse.code == 2) {
            AppLog.logger.info("Authorized to join the game char id: " + loginResponse.characterId);
            App.characterId = loginResponse.characterId;
            String mapName = App.mapName = loginResponse.mapName;
            Level level = App.levels.get(mapName);
            if (level == null) {
                throw new IllegalStateException("Level not found: " + loginResponse.mapName);
            }
            App.gameManager.setLevel(level);
            WorldDefinition terrain = MapLoader.terrains.get(loginResponse.mapName);
            if (terrain == null) {
                throw new IllegalStateException("Map not found: " + loginResponse.mapName);
            }
            App.scene = new GameScene(terrain);
            joined = true;

        } else if (loginResponse.code == 4) {
            AppLog.logger.info("Failed to join, internal error: " + loginResponse.message);
            errorMessage = loginResponse.message;

        } else if (loginResponse.code == 1) {
            AppLog.logger.info("Server is loading: " + loginResponse.message);
            errorMessage = AppLog.localize(loginResponse.message);

        } else if (loginResponse.code == 3) {
            AppLog.logger.info("Access denied: " + loginResponse.message);
            errorMessage = AppLog.localize(loginResponse.message);

        } else {
            AppLog.logger.info("Invalid response code: " + loginResponse.code);
            errorMessage = "Invalid response code";
        }
    }

    /**
     * Unless App.ignoreTimeout is set, an idle peer stops the session right after polling.
     */
    public void update() {
        connection.poll();
        if (!App.ignoreTimeout) {
            if (connection.isIdle(peerId)) {
                AppLog.logger.debug("[GameSession] idle timeout, will stop");
                this.stop();
            }
        }
    }

    /**
     * joined and running go false before the close, so the heartbeat loop exits on its next check;
     * the scene is disposed and cleared after App.endSession receives the save and keep-alive
     * flags.
     */
    public void stop() {
        AppLog.logger.debug("[GameSession] stop");
        joined = false;
        running = false;
        connection.close();

        App.endSession(saveProgress, keepAlive);
        if (App.scene != null) {
            App.scene.dispose();
            App.scene = null;
        }
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            // The sequence is incremented before each send, so the first heartbeat carries 1 on a
            // fresh Tag.
            heartbeat.sequence++;
            connection.send(peerId, 102, heartbeat);
            try {
                Thread.sleep(2000);

            } catch (InterruptedException e) {
                AppLog.logger.error("[GameSession] heartbeat thread interrupted", e);
            }
        }
        AppLog.logger.debug("[GameSession] heartbeat thread stopped");
    }
}
