/*
 * Encodes and decodes SyncState through one shared 1000-byte ByteBuffer, wrapped by BufferOutput
 * for writing and BufferInput for reading. The layout is a short header (written as 3), an int
 * tick, then blocks, entities, projectiles and effects. readState must consume them in that same
 * order. Callers clear the buffer before writing, and flip it after filling before reading.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.codec.AppearanceCodec;
import app.codec.BodyCodec;
import app.codec.DnaCodec;
import app.io.BufferInput;
import app.io.BufferOutput;
import app.worldcodec.BlockCodec;

public class SyncCodec {
  public final ByteBuffer buffer = ByteBuffer.allocate(1000);

  private final BufferOutput out = new BufferOutput(buffer);
  private final BufferInput in = new BufferInput(buffer);

  private final DnaCodec entityCodec = new DnaCodec();
  private final BodyCodec projectileCodec = new BodyCodec();
  private final AppearanceCodec effectCodec = new AppearanceCodec();
  private final BlockCodec blockCodec = new BlockCodec();

  public void readState(SyncState state) throws IOException {
    int header = in.readShort();
    state.tick = in.readInt();

    // The header is passed to each sub-codec as a short.
    blockCodec.read(state.blocks, in, (short) header);
    
    entityCodec.read(state.entities, in, (short) header);

    projectileCodec.read(state.projectiles, in, (short) header);

    effectCodec.read(state.effects, in, (short) header);
  }

  public void writeState(SyncState state) throws IOException {
    int header = 3;
    out.writeShort(header);
    out.writeInt(state.tick);

    blockCodec.write(state.blocks, out);

    // Only the three collections that carry a cursor are reset to 0 before their codecs write
    // them.
    state.entities.cursor = 0;
    state.projectiles.cursor = 0;
    state.effects.cursor = 0;
    entityCodec.write(state.entities, out);
    projectileCodec.write(state.projectiles, out);
    effectCodec.write(state.effects, out);

  }

}
