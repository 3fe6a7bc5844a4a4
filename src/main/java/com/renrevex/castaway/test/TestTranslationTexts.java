/*
 * Boots enough of the client to load the translation table for the system locale. It then asks
 * once, with debug on, for the text of every DNA entry with terrainLevel 0 and for every
 * achievement. render is empty, so nothing is drawn. dispose frees the translation table and the
 * HUD and entity assets.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.achivement.Achievement;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;

import java.util.Locale;

public class TestTranslationTexts implements ApplicationListener {
	public static void main(String[] args) {
		new LwjglApplication(new TestTranslationTexts(), "Translation", 800, 480, true);
	}

	@Override
	public void create() {
		Ge.files = new GdxFiles();
		Locale locale = Locale.getDefault();
		// The language is chosen among the four listed, based on the default locale, and the log
		// line below reports which one was picked.
		Ge.translate = new Translate(locale, "en", "es", "it", "pt");
		Ge.translate.setDebug(true);
		Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));

		Ge.log.v("Locale: "+ locale +" selected translation: "+ Ge.translate.getLanguage());

		Entity target = new Entity();
		target.id = 1;

		HudAssets.create();
		EntityAssets.create();
		Sounds.create();		

		DnaMap.init(true, "srv/");
		
		C.initGameXML();
		
		C.context = new GameContext();
		C.entities = new Entities(256);
		
		// Achievements are loaded so the loop at the end has entries to walk.
		C.achievements = new AchievementManager();
		C.achievements.load();
		C.showTutorial = true;
		
		// The keys take the form dna.<name>. The returned strings are discarded, so each call only
		// runs the lookup.
		for (Dna dna : DnaMap.listAll()) {
			if (dna.terrainLevel == 0)
				Ge.translate.get("dna."+ dna.name);
		}
		
		for (Achievement achievement : C.achievements.achievements) {
			Ge.translate.get("achievement."+ achievement.id);
			
			// Type 2 achievements also get a description key, so id 5 looks up achievement.5 and
			// then achievement.5.Desc.
			if (achievement.type == 2)
				Ge.translate.get("achievement."+ achievement.id +".Desc");
		}
	}

	@Override
	public void render() {
		
	}

	@Override
	public void resize(int w, int h) {
	}

	@Override
	public void dispose() {
		Ge.translate.dispose();
		
		HudAssets.dispose();
		EntityAssets.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
