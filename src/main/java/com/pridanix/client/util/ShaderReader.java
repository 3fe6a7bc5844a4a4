/*
 * Returns the whole text of the named internal file, e.g. "light.frag" reads
 * data/shaders/light.frag.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.Gdx;

/**
 * Reads the shader sources the client ships under data/shaders.
 */
public class ShaderReader
{
    public static String readFromAssets(String name)
    {
        return Gdx.files.internal("data/shaders/" + name).readString();
    }
}
