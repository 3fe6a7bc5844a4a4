package app.state;

/**
 * A plain pair with public fields; the name starts as null and the count as zero.
 */
public class NameCount {
  public String name;
  public int count;
}
