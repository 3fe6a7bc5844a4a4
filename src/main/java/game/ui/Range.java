package game.ui;

/**
 * Exposes a pair of integer bounds through getLow and getHigh.
 */
public interface Range {
    int getLow();

    int getHigh();
}
