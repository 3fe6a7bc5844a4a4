/*
 * Base state whose touch stamps lastModified with the current wall-clock milliseconds.
 */
package app.state;

import genetics.Dna;

public abstract class TimestampedState extends Dna {
  public long lastModified = 0;

  public void touch() {
    lastModified = System.currentTimeMillis();
  }
}
