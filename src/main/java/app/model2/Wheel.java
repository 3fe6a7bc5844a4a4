/*
 * Plain data holder for three sector bytes, a scale and linked and blocked short id lists.
 */
package app.model2;

public class Wheel {
    public byte sectorX;
    public byte sectorY;
    public byte sectorZ;
    public float scale;
    public short[] linkedIds;
    public short[] blockedIds;
}
