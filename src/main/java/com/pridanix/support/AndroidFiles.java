/*
 * Android implementation of the engine's Files interface: external paths become AndroidFile
 * objects bound to the Context, and internal paths become wrapped libGDX internal file handles.
 */
package com.pridanix.support;

import android.content.Context;

import com.badlogic.gdx.Gdx;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;

public class AndroidFiles implements Files {
	Context context;
	
	public AndroidFiles(Context context) {
		this.context = context;
	}
	
	@Override 
	public File external (String path) {
		return new AndroidFile(context, path);
	}
	
	@Override
	public File internal (String path) {
		return new GdxFile(Gdx.files.internal(path));
	}
}
