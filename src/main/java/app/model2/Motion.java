/*
 * Plain data holder for a phase, a short frame array and a speed index.
 */
package app.model2;

public class Motion {
    public byte phase;
    public short[] frames;
    public short speedIndex;
}
