/*
 * Plain data holder for a kind byte, a short code array and an enabled flag.
 */
package app.model2;

public class Lane {
    public byte kind;
    public short[] codes;
    public boolean enabled;
}
