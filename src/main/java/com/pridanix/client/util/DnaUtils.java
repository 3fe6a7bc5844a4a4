/*
 * Unpacks a Dna's packed int color into a libgdx Color, filling and returning the instance passed
 * in.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.pridanix.core.api.dna.Dna;

public class DnaUtils
{
    public static Color color(Dna dna, Color color)
    {
        // Bytes run from alpha in the high byte down to red in the low byte, so 0xFF0000FF gives
        // opaque red.
        int a = (dna.color >> 24) & 0xFF;
        int b = (dna.color >> 16) & 0xFF;
        int g = (dna.color >>  8) & 0xFF;
        int r = (dna.color >>  0) & 0xFF;
        color.set(r / 255f, g / 255f, b / 255f, a / 255f);
        return color;
    }
}
