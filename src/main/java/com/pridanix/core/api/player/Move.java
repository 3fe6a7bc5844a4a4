/*
 * Holds an inherited id plus x and y coordinates.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Move extends Identifiable {

    public int x;
    public int y;
}
