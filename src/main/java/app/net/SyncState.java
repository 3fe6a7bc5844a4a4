/*
 * Holds one tick's synced data, which SyncCodec writes and reads in field order. blocks alone is
 * non-final and may be replaced.
 */
package app.net;

import app.state.AppearanceState;
import app.state.CharState;
import app.state.DnaState;
import app.world.BlockState;

public class SyncState {
  public int tick;
  public BlockState blocks = new BlockState();
  public final DnaState entities = new DnaState();
  public final CharState projectiles = new CharState();
  public final AppearanceState effects = new AppearanceState();

}
