/*
 * Plain data holder for a short radius and a short array shape.
 */
package app.model2;

public class Hitbox {
    public short radius;
    public short[] shape;

}
