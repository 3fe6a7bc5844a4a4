/*
 * Pairs an id, kept in inherited species, with a slot.
 */
package app.state;

import genetics.Dna;

public class SlotRef extends Dna {
  public int slot = -1;
  public SlotRef() {
  }
  public SlotRef(int id,int slot) {
    this.species=id;
    this.slot = slot;
  }

}
