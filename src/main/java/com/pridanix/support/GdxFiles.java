/*
 * Adapts libGDX file access to the Files interface by wrapping each external or internal Gdx
 * handle in a GdxFile; Gdx.files must already be initialised.
 */
package com.pridanix.support;

import com.badlogic.gdx.Gdx;
import fabrica.ge.files.File;
import fabrica.ge.files.Files;

public class GdxFiles implements Files {

    @Override
    public File external(String path) {
        return new GdxFile(Gdx.files.external(path));
    }

    @Override
    public File internal(String path) {
        return new GdxFile(Gdx.files.internal(path));
    }

}
