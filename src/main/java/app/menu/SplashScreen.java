/*
 * Fades a splash image in and then loads every asset and setting on the render thread before
 * switching to the main menu. The fade begins after six frames and gains half its opacity per
 * second. Loading runs once the opacity passes full, and a failure is logged and reported, leaving
 * the splash on screen.
 */
package app.menu;

import common.AppLog;
import app.core.GameApp;
import app.game.AssetLoader;
import app.render.GameAssets;
import app.render.SpriteAtlas;
import app.render.TerrainTextures;
import app.render.UiAssets;
import app.terrain.MapLoader;
import graphics.Texture;
import game.GameManager;
import widget.Image;
import audio.Sounds;
import text.Translator;
import engine.Gdx;

import java.util.Locale;

public class SplashScreen extends BaseScreen {

    private final Texture splashTexture;
    private final Image splashImage;
    private int frames;
    private float progress;

    public SplashScreen() {
        splashTexture = new Texture("data/textures/splash.jpg");
        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
        splashTexture.setFilter(filter, filter);
        splashImage = new Image(splashTexture);
        splashImage.setX((stage.getWidth() - splashImage.getWidth()) / 2);
        splashImage.setY((stage.getHeight() - splashImage.getHeight()) / 2);
        this.progress = 0;
        splashImage.getColor().a = progress;
        stage.addActor(splashImage);
        // The splash plays no music.
        this.music = null;
    }

    private void loadAssets() {
        Locale defaultLocal = Locale.getDefault();
        // The translator is built before any later step runs, so those steps can already look up
        // text.
        AppLog.translator = new Translator(defaultLocal, "en", "pt", "es", "it");
        AppLog.translator.setDebug(GameManager.isDebug);
        AppLog.translator.loadTranslations(AppLog.storage.read("data/config/translation.properties"));
        AppLog.logger.info("Locale: " + defaultLocal + " selected translation: " + AppLog.translator.getLanguageTag());
        GameManager.loadGameConfig();
        Sounds.init();
        MapLoader.loadConfig();
        TerrainTextures.load();
        SpriteAtlas.load();
        // Both UI and game assets take the atlas, so SpriteAtlas.load must run first.
        GameAssets.init(SpriteAtlas.atlas);
        UiAssets.init(SpriteAtlas.atlas);
        UiAssets.loadMenuBackground();
        GameManager.sessionInfo = new AssetLoader(GameManager.gameConfig);
        GameManager.packetHandler.init();
        GameManager.gameLoop.load();
        GameManager.sessionConfig.load();
        GameManager.eventBus.start();
        GameManager.mapRegistry.load();
        GameManager.saveLedger();
        GameManager.coinManager.init();
        AppLog.logger.info("initialized");
    }

    @Override
    public void render(float delta) {
        // Frames 0 to 5 only draw, so the fade starts from a rendered screen.
        if (frames > 5) {
            if (progress < 1) {
                // At 60 frames per second this adds about 0.0083 a frame, so full opacity takes
                // about two seconds.
                progress += 0.5f * delta;
                if (progress > 1) {
                    progress = 1;
                    // Runs just once: progress is held at 1, so the progress < 1 test fails on
                    // every later frame, even after a failure.
                    try {
                        loadAssets();
                        GameManager.stateListener.showScreen(GameApp.Screen.MAIN);
                        return;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        AppLog.logger.error("Unable to load assets, please try reinstalling", t);
                        GameManager.errorHandler.report(new Throwable("Unable to load assets, please try reinstalling", t));
                    }
                }
            }
            splashImage.getColor().a = progress;
        }
        frames++;
        super.render(delta);
    }

    @Override
    protected void onBack() {
        Gdx.app.exit();
    }

    @Override
    public void resetStage() {
        super.resetStage();
        // The texture is freed here after the stage reset, as the splash image uses it.
        splashTexture.dispose();
    }
}
