/*
 * Plain data holder for a short path array, a current index and a looping flag.
 */
package app.model2;

public class Trail {
    public short[] path;
    public short index;
    public boolean looping;
}
