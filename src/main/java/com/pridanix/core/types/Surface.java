/*
 * Defines surface flags and offers two parsers: parseSurface reads exactly one name and returns
 * its flag, while parseSurfaces splits on spaces and ORs the flags of every known word. match
 * reports whether two masks share any surface.
 */
package com.pridanix.core.types;

public class Surface {

    public static final int NONE = 0;
    public static final int WATER = 0b0001;
    public static final int LAND = 0b0010;
    public static final int SAND = 0b0100;
    public static final int SEA = 0b1000;
    public static final int GROUND = 0b10000;

    public static boolean match(int a, int b) {
        return (a & b) > 0;
    }

    /**
     * Compares the whole string, so "water land" returns NONE here but WATER|LAND = 3 from
     * parseSurfaces; null also returns NONE.
     */
    public static int parseSurface(String surfaces) {
        if ("water".equalsIgnoreCase(surfaces)) {
            return WATER;
        } else if ("land".equalsIgnoreCase(surfaces)) {
            return LAND;
        } else if ("sand".equalsIgnoreCase(surfaces)) {
            return SAND;
        } else if ("sea".equalsIgnoreCase(surfaces)) {
            return SEA;
        } else if ("ground".equalsIgnoreCase(surfaces)) {
            return GROUND;
        }

        return NONE;
    }

    /**
     * Unknown words add nothing; WATER and SEA are separate bits, so a mask parsed from "sea"
     * alone does not match WATER.
     */
    public static int parseSurfaces(String surfaces) {
        String[] surfacesArray = surfaces.split(" ");
        int value = 0;

        for (int j = 0; j < surfacesArray.length; j++) {
            String surface = surfacesArray[j];
            if (surface.equalsIgnoreCase("water")) {
                value |= 0b0001;
            } else if (surface.equalsIgnoreCase("land")) {
                value |= 0b0010;
            } else if (surface.equalsIgnoreCase("sand")) {
                value |= 0b0100;
            } else if (surface.equalsIgnoreCase("sea")) {
                value |= 0b1000;
            } else if (surface.equalsIgnoreCase("ground")) {
                value |= 0b10000;
            }
        }

        return value;
    }

}
