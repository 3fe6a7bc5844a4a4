package com.pridanix.client;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import fabrica.ge.Ge;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.screen.SplashScreen;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.HudUtils;

public class PridanixApplication extends Game {

	/**
	 * Set by resume; render waits for the user before restarting music.
	 */
	private boolean resumed;

	@Override
	public void create() {
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight(); 
		float ppiX = Gdx.graphics.getPpiX();
		float ppiY = Gdx.graphics.getPpiY();
		
		AnalyticsManager.event("ScreenResolution", 100, 
							"resolution", String.format("%dx%d", width, height),
							"screenWidth", width,
							"screenHeight", height,
							"ppiX", ppiX,
							"ppiY", ppiY); 
		
		
		Ge.log.v("Pridanix: created");
		// Back and menu keys are captured so the game handles them.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		
		// init globals
		HudUtils.init();

		// Show splash
		setScreen(new SplashScreen());
	}

	@Override
	public void dispose() {
		
		// Ends the session before assets are disposed; the flag tells whether a session is still
		// active.
		C.stopSession(C.session != null && C.session.active);
		// The session's own stop (C.onSessionStopped) would run on a frame that never comes: the
		// local game is stopped and saved, and the game screen released, now.
		if (C.gameManager != null) {
			C.gameManager.stop();
		}
		if (C.gameScreen != null) {
			C.gameScreen.dispose();
		}
		
		Sounds.dispose();
		HudAssets.dispose();
		TerrainAssets.dispose();
		FrameBuffers.dispose();
		// Translation is optional, so it is disposed only when one was set.
		if (Ge.translate != null) {
			Ge.translate.dispose();
		}
		
		super.dispose();
		
		AnalyticsManager.event("App.OnDispose", 0);
	}

	@Override
	public void pause() {
		Sounds.pauseMusic();
		
		super.pause();
		
		AnalyticsManager.event("App.OnPause", 0);		
	}
	
	@Override
	public void render() {
		// The render() method is called many times
	    if (Ge.running) {		    	
	    	// Returning early skips super.render, so the active screen is not drawn until the user
	    	// is present.
	    	if (resumed) {
	    		// Don't resume if the user is not present
	    		if (!C.userPresent) return;
	    	    
	    		Sounds.resumeMusic();
	    		resumed = false;
	    	}
	    	
			super.render();
	    } else {
	    	// Once Ge.running turns false, the next frame exits the application.
	    	Gdx.app.exit();
	    }
	}

	@Override	
	public void resume() {
		super.resume();

		resumed = true;
		
		AnalyticsManager.event("App.OnResume", 0);			
	}
}
