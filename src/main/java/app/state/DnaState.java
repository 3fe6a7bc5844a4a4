/*
 * Wraps a Character reference. copyFrom shares the source's reference and stamps the time, while
 * reset nulls it and zeroes the timestamp.
 */
package app.state;

import app.model2.Character;

public class DnaState extends TimestampedState {
  public Character dna;


  public void copyFrom(DnaState src) {
    this.dna = src.dna;

    touch();
  }
  public void reset() {
    this.dna = null;
    this.lastModified = 0;
  }

  public String toString() {
    return "DnaState{" +
        "dna=" + dna +
        ", lastModified=" + lastModified +
        ", id=" + species +
        '}';
  }

}
