/*
 * Handles an incoming world snapshot message by passing the snapshot and the current game's cursor
 * to WorldSnapshot.capture, then sending that cursor through the session handler while a session
 * is active.
 */
package persistence;

import app.net2.MessagePacket;
import app.net2.MessageReader;
import app.net2.MessageSink;
import app.game.GameScene;
import game.GameManager;
import snapshot.WorldSnapshot;

public class WorldSerializer implements MessageReader<WorldSnapshot> {

    @Override
    public WorldSnapshot create() {
        return new WorldSnapshot();
    }

    @Override
    public void store(MessageSink sink, MessagePacket packet, WorldSnapshot worldSnapshot) {
        GameScene session = GameManager.currentGame;
        // With no current game the message is dropped without capture.
        if (session == null) {
            return;
        }
        WorldSnapshot.capture(worldSnapshot, session.cursor);
        if (GameManager.isSessionActive()) {
            GameManager.sessionHandler.sendCursor(GameManager.currentGame.cursor);
        }
    }
}
