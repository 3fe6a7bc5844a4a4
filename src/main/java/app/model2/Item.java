/*
 * Plain data holder for a single text label.
 */
package app.model2;

public class Item {
    public String label;
}
