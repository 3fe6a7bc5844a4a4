/*
 * Writes and reads a creature as a fixed sequence: id, active flag, an optional auth state after a
 * presence flag, age, species as a short, then position, shape, link, movement and timers through
 * one component serializer each. read must consume the fields in exactly the order write produces
 * them, and after each component is read it is refreshed to rebuild derived data.
 */
package entity;

import java.io.IOException;

import codec.BodyCodec;
import codec.BodySerializer;
import codec.MotorSerializer;
import codec.PhysicsSerializer;
import codec.RecallSerializer;
import codec.SenseSerializer;
import app.persist.Serializer;
import registry.DefinitionRegistry;
import app.state.NameCount;
import stream.DataReader;
import stream.DataWriter;

public class CreatureSerializer extends Serializer<Creature> {

    private final RecallSerializer recallSerializer = new RecallSerializer();
    private final BodyCodec thoughtSerializer = new BodyCodec();
    private final BodySerializer bodySerializer = new BodySerializer();
    private final PhysicsSerializer physicsSerializer = new PhysicsSerializer();
    private final SenseSerializer senseSerializer = new SenseSerializer();
    private final MotorSerializer motorSerializer = new MotorSerializer();

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public Creature create() {
        return new Creature();
    }

    @Override
    public void read(Creature object, DataReader reader, int version) throws IOException {
        object.id = reader.readInt();
        object.active = reader.readBoolean();
        if (reader.readBoolean()) {
            object.authState = new NameCount();
            this.recallSerializer.read(object.authState, reader, version);
        }
        object.age = reader.readInt();
        // The stored species is resolved back to a definition through the registry before the
        // owner info is refreshed.
        object.ownerInfo.definition = DefinitionRegistry.lookup(reader.readShort());
        object.ownerInfo.refresh();

        this.bodySerializer.read(object.position, reader, version);
        object.position.refresh();

        this.physicsSerializer.read(object.shape, reader, version);
        object.shape.refresh();

        this.senseSerializer.read(object.link, reader, version);
        object.link.refresh();

        this.motorSerializer.read(object.movement, reader, version);
        object.movement.refresh();

        this.thoughtSerializer.read(object.timers, reader, version);
        // Timers are refreshed only when a name was read; position, shape, link and movement are
        // always refreshed.
        if (object.timers.name != null) {
            object.timers.refresh();
        }
    }

    @Override
    public void write(Creature object, DataWriter writer) throws IOException {
        writer.writeInt(object.id);
        boolean hasState = object.hasAuthState();
        // A creature holding an auth state is written as active even when its own flag is false,
        // so it reads back active.
        writer.writeBoolean(object.active || hasState);
        writer.writeBoolean(hasState);
        if (hasState) {
            this.recallSerializer.write(object.authState, writer);
        }
        writer.writeInt(object.age);
        // A missing definition or species 0 throws here, after id, flags, auth state and age have
        // already gone to the writer; the species must fit in a short to round-trip.
        if (object.ownerInfo.definition == null || object.ownerInfo.definition.species == 0) {
            throw new IllegalStateException(object.id + " has empty DNA " + object.ownerInfo);
        }
        writer.writeShort((short)object.ownerInfo.definition.species);
        this.bodySerializer.write(object.position, writer);
        this.physicsSerializer.write(object.shape, writer);
        this.senseSerializer.write(object.link, writer);
        this.motorSerializer.write(object.movement, writer);
        this.thoughtSerializer.write(object.timers, writer);
    }
}
