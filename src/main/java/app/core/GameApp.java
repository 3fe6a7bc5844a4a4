/*
 * Drives the game's lifecycle by overriding the callbacks of h_2: d() scales the UI and shows
 * SplashScreen, f() runs each frame, a() and b() handle pause and resume, and e() tears down
 * sessions and assets. Screens are tracked as Screen enum values; showScreen pushes the current
 * one onto screenStack and builds the new one with g(), while goBack pops and rebuilds. A
 * transition overlay is rendered each frame once setTransitionCallback has been called.
 */
package app.core;

import app.menu.GameScreen;
import app.menu.MainMenuScreen;
import app.menu.SplashScreen;

import app.render.SpriteAtlas;
import app.render.TerrainTextures;
import app.render.UiAssets;

import common.AppLog;

import game.GameManager;

import java.util.Stack;

import resources.SharedResources;

import ui.TransitionHandler;
import ui.UiSetup;

import y0.h_2;
import y0.i_2;

public class GameApp extends h_2 {

    /**
     * Set by setTransitionCallback and never reset here, so once set the overlay renders on every
     * later frame.
     */
    private boolean overlayActive;
    /**
     * Set on resume and consumed by the next frame in f(), so SharedResources.resume() runs once
     * per resume.
     */
    private boolean needsResume;

    /**
     * An enum value, not a screen instance; screens are created fresh from it by createScreen.
     */
    private Screen currentScreen;
    private final Stack<Screen> screenStack = new Stack<>();
    private final TransitionHandler transitionHandler = new TransitionHandler();

    private y0.q_2 createScreen(Screen screen) {
        return switch (screen) {
            case MAIN -> new MainMenuScreen();
            case GAME -> new GameScreen();
        };
    }

    @Override
    public void a() {
        AppLog.logger.info("[PridanixGame] Paused");
        // Network clients are stopped on pause only outside the GAME screen; during a game they
        // keep running.
        if (currentScreen != Screen.GAME) {
            GameManager.stopMediationClient();
            GameManager.stopPeerSocket();
        }
        SharedResources.pause();
        super.a();
    }

    @Override
    public void b() {
        super.b();
        needsResume = true;
    }

    @Override
    public void d() {
        AppLog.logger.info("Pridanix: created");
        i_2.d.g(4, true);
        // Scales the UI to a width of 1000: a 2000x1200 screen gives uiScale 0.5 and a
        // viewDistance of 600.
        var uiScale = 1000.0f / i_2.b.getWidth();
        GameManager.viewDistance = i_2.b.getHeight() * uiScale;
        UiSetup.init();
        g(new SplashScreen());
    }

    @Override
    public void e() {
        // The joined flag is false when there is no session.
        GameManager.stopSession(GameManager.session != null && GameManager.session.joined, false);
        GameManager.stopMediationClient();
        GameManager.stopPeerSocket();
        SharedResources.dispose();
        UiAssets.dispose();
        SpriteAtlas.dispose();
        TerrainTextures.dispose();
        if (AppLog.translator != null) {
            AppLog.translator.reportMissingTags();
        }
        transitionHandler.dispose();
        super.e();
    }

    @Override
    public void f() {
        if (AppLog.running) {
            if (needsResume) {
                SharedResources.resume();
                needsResume = false;
            }
            if (!GameManager.isPaused) {
                // The frame time is capped at 1.0, so a 3-second stall adds only 1.0; nothing is
                // added while the game is paused.
                AppLog.elapsedTime += Math.min(i_2.b.e(), 1.0f);
            }
            if (overlayActive) {
                transitionHandler.render();
            }
            super.f();
        } else {
            // When AppLog.running is false, each frame calls i_2.a.d() instead of rendering.
            i_2.a.d();
        }
    }

    public void showScreen(Screen screen) {
        // Clears any pending transition callback before switching screens.
        transitionHandler.setCallback(null);
        g(createScreen(screen));
        // Only an existing screen is pushed, so the first call leaves the stack empty.
        if (currentScreen != null) {
            screenStack.add(currentScreen);
        }
        currentScreen = screen;
    }

    public void goBack() {
        // With no earlier screen it makes the same i_2.a.d() call that f() makes when not running.
        if (screenStack.isEmpty()) {
            i_2.a.d();
        } else {
            currentScreen = screenStack.pop();
            g(createScreen(currentScreen));
        }
    }

    public void popScreen() {
        // Only changes the tracked screen without creating one, and throws EmptyStackException on
        // an empty stack.
        currentScreen = screenStack.pop();
    }

    public void setTransitionCallback(TransitionHandler.Callback transitionCallback) {
        // A running transition is ended before its callback is replaced.
        if (overlayActive) {
            transitionHandler.end();
        }
        transitionHandler.setCallback(transitionCallback);
        overlayActive = true;
    }

    public enum Screen {
        MAIN,
        GAME
    }
}
