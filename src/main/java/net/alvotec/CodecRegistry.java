/*
 * Builds the table that maps each message type id to the writer that serializes it, for callers to
 * index by id. Every call returns a fresh array filled with fresh writer instances.
 */
package net.alvotec;

import app.net2.MessageWriter;

import app.codec.FlagCodec;
import app.codec.TileSerializer;
import app.codec.TimerCodec;
import app.codec.PortalCodec;
import app.codec.CounterCodec;
import app.codec.ShapeListCodec;
import app.codec.PropertyCodec;
import app.codec.EntityCodec;
import app.codec.LinkCodec;
import app.codec.PlacedObjectSerializer;
import app.codec.TriggerCodec;
import app.codec.ExtendedObjectSerializer;
import app.codec.ZoneCodec;
import app.codec.SpawnCodec;
import app.codec.RegionCodec;

import base.HandshakeCodec;
import base.SessionCodec;
import base.StatusCodec;
import base.ResponseCodec;
import base.ControlCodec;

import bodies.BodySerializer;
import bodies.BodyCodec;
import bodies.ShapeCodec;
import bodies.FixtureCodec;
import bodies.JointCodec;
import bodies.PhysicsSerializer;
import bodies.SenseSerializer;
import bodies.MotorSerializer;
import bodies.ForceCodec;

public class CodecRegistry
{

    // writers indexed by message type id
    public static MessageWriter<?>[] createWriters()
    {
        // With 127 slots, valid ids run from 0 to 126; unassigned ids such as 5, 6 or 30 read as
        // null, while a negative id or one of 127 or more throws ArrayIndexOutOfBoundsException.
        MessageWriter[] writers = new MessageWriter[127];
        // Only the index matters, so the assignments can appear in any order.
        writers[102] = new FlagCodec();
        writers[0] = new HandshakeCodec();
        writers[1] = new SessionCodec();
        writers[2] = new StatusCodec();
        writers[101] = new ResponseCodec();
        writers[3] = new ControlCodec();
        writers[4] = new TileSerializer();
        // Ids 4 and 100 each get their own TileSerializer; likewise 18 and 20 each get a
        // LinkCodec, 25 and 26 a SpawnCodec, and 29 and 31 a TriggerCodec.
        writers[100] = new TileSerializer();
        writers[8] = new CounterCodec();
        writers[7] = new ShapeCodec();
        writers[9] = new FixtureCodec();
        writers[10] = new BodyCodec();
        writers[17] = new JointCodec();
        writers[11] = new BodySerializer();
        writers[12] = new PhysicsSerializer();
        writers[13] = new SenseSerializer();
        writers[14] = new MotorSerializer();
        writers[16] = new ForceCodec();
        writers[18] = new LinkCodec();
        writers[20] = new LinkCodec();
        writers[21] = new PlacedObjectSerializer();
        writers[19] = new PortalCodec();
        writers[22] = new TimerCodec();
        writers[29] = new TriggerCodec();
        writers[31] = new TriggerCodec();
        writers[23] = new ExtendedObjectSerializer();
        writers[24] = new ZoneCodec();
        writers[25] = new SpawnCodec();
        writers[26] = new SpawnCodec();
        writers[27] = new PropertyCodec();
        writers[28] = new RegionCodec();
        writers[15] = new EntityCodec();
        // Id 32 is the highest of the low block; the only ids above it are 100, 101 and 102.
        writers[32] = new ShapeListCodec();
        return writers;
    }
}
