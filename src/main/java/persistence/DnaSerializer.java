/*
 * Handles an incoming Dna message: when GameManager knows an entity for the species value and a
 * game scene is current, that scene selects the species as its player.
 */
package persistence;

import app.net2.MessagePacket;
import app.net2.MessageReader;
import app.net2.MessageSink;
import app.game.GameScene;
import game.GameManager;
import genetics.Dna;

public class DnaSerializer implements MessageReader<Dna> {
    @Override
    public Dna create() {
        return new Dna();
    }

    @Override
    public void store(MessageSink sink, MessagePacket packet, Dna container) {
        // An unknown species, or no current game, leaves the scene unchanged.
        if (GameManager.getEntity(container.species) == null) {
            return;
        }
        GameScene scene = GameManager.currentGame;
        if (scene != null) {
            scene.entities.selectPlayer(container.species);
        }
    }
}
