/*
 * Computes day-cycle tint colors by linear interpolation between fixed key colors, writing into a
 * Color the caller supplies instead of allocating one. calculateAmbientColor maps a tick to one of
 * six segments running from NIGHT through MIDNIGHT, MORNING, NOON, AFTERNOON and EVENING back to
 * NIGHT. The two apply methods blend an existing color toward an overlay color by a factor t.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;

public class DayColor
{
    /**
     * Ticks per quarter of the cycle; the six segments together span ticks 0 to 1440.
     */
    static final float SIX_HOURS = 360f;

    static final Color NOON = new Color(0.1f, 0.1f, 0.1f, 1f);
    static final Color NIGHT = new Color(0f, 0f, 0.4f, 0.3f);
    static final Color MIDNIGHT = new Color(0f, 0f, 0.3f, 0.2f);
    static final Color MORNING = new Color(0.40f, 0.071f, 0.20f, 0.90f);
    static final Color AFTERNOON = new Color(0.25f, 0.126f, 0.30f, 0.90f);
    static final Color EVENING = new Color(0.50f, 0.0f, 0.10f, 0.70f);
    static final Color WAVE = new Color(0.0f, 0.3f, 0.6f, 0.50f);
    static final Color WARNING = new Color(0.5f, 0.2f, 0.2f, 0.50f);

    /**
     * t is expected in 0 to 1: 0 leaves the color unchanged and 1 gives WARNING's rgb. Alpha is
     * scaled rather than replaced, so at t = 1 it becomes color.a × 0.5.
     */
    public static void applyWarningColor(Color color, float t)
    {
        color.r = color.r * (1f - t) + WARNING.r * t;
        color.g = color.g * (1f - t) + WARNING.g * t;
        color.b = color.b * (1f - t) + WARNING.b * t;
        color.a = color.a * (1f - t) + color.a * WARNING.a * t;
    }

    /**
     * Same blend as applyWarningColor, toward WAVE.
     */
    public static void applyWaveColor(Color color, float t)
    {
        color.r = color.r * (1f - t) + WAVE.r * t;
        color.g = color.g * (1f - t) + WAVE.g * t;
        color.b = color.b * (1f - t) + WAVE.b * t;
        color.a = color.a * (1f - t) + color.a * WAVE.a * t;
    }

    /**
     * Example: tick 300 gives t1 ≈ 0.833, which lies in the MIDNIGHT to MORNING segment, with t2 =
     * (0.833 - 0.8) × 5 ≈ 0.167. Ticks are expected in 0 to 1440; outside that range t2 leaves 0
     * to 1.
     */
    public static void calculateAmbientColor(Color color, int tick)
    {
        float t1 = tick / SIX_HOURS;
        Color from;
        Color to;
        float t2;

        // Each multiplier rescales its segment to 0 to 1: segments 0.8 wide use 1.25, segments 0.2
        // wide use 5, and segments 1 wide use none.
        if (t1 < 0.8f)
        {
            from = NIGHT;
            to = MIDNIGHT;
            t2 = t1 * 1.25f;
        }
        else if (t1 < 1f)
        {
            from = MIDNIGHT;
            to = MORNING;
            t2 = (t1 - 0.8f) * 5f;
        }
        else if (t1 < 2f)
        {
            from = MORNING;
            to = NOON;
            t2 = (t1 - 1f);
        }
        else if (t1 < 3f)
        {
            from = NOON;
            to = AFTERNOON;
            t2 = (t1 - 2f);
        }
        else if (t1 < 3.2f)
        {
            from = AFTERNOON;
            to = EVENING;
            t2 = (t1 - 3f) * 5f;
        }
        else
        {
            from = EVENING;
            to = NIGHT;
            t2 = (t1 - 3.2f) * 1.25f;
        }

        color.r = from.r * (1f - t2) + to.r * t2;
        color.g = from.g * (1f - t2) + to.g * t2;
        color.b = from.b * (1f - t2) + to.b * t2;
        color.a = from.a * (1f - t2) + to.a * t2;
    }
}
