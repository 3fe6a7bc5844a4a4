/*
 * Holds health, stamina, infection, temperature and a few small counters, with threshold checks
 * derived from them.
 */
package app.state;

public class LifeState extends TimestampedState{
  public float health;
  public float stamina;
  public float infection;
  public short container;
  public byte flags;
  public byte counter;
  public float temperature;

  public void copyFrom(LifeState src) {
    this.health = src.health;
    this.stamina = src.stamina;
    this.infection = src.infection;
    this.container = src.container;
    this.flags = src.flags;
    this.counter = src.counter;
    this.temperature = src.temperature;
    touch();
  }

  public boolean isOverheated() {
    // The test is strictly above 50, so exactly 50 is not overheated.
    return temperature > 50;
  }
  public boolean isFrozen() {
    // The test is strictly below -1, so -1 itself is not frozen.
    return temperature < -1;
  }
  public boolean isInfected() {
    // Any positive infection, however small, counts.
    return infection > 0f;
  }
  public boolean isDead() {
    // Zero counts as dead, so a freshly reset state reports dead.
    return health <= 0f;
  }
  public void reset() {

    this.health = 0;
    this.stamina = 0;
    this.container = 0;
    this.flags = 0;
    this.counter = 0;
    this.temperature = 0;
    this.infection = 0f;
    this.lastModified = 0;
  }
  public String toString() {
    return "LifeState{" +
        "health=" + health +
        ", stamina=" + stamina +
        ", container=" + container +
        ", flags=" + flags +
        ", counter=" + counter +
        ", temperature=" + temperature +
        ", infection=" + infection +
        '}';
  }
  }
