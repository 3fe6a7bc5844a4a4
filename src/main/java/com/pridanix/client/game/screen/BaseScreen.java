/*
 * Draws a scene2d stage each frame on a black screen. The stage's own keyUp and touchUp feed
 * back() and the subclass hooks before normal handling, so subclasses react to input without
 * registering processors of their own, as long as show has made the stage the input processor.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;

/**
 * Base for menu-style screens. It provides a stage at least 500 wide, BACK key handling, a
 * click sound on buttons and background music.
 */
public abstract class BaseScreen implements Screen {
    private static Vector2 uvVector = new Vector2();
    /**
     * Makes sure the music is started only once, on the first render with playMusic set.
     */
    private boolean musicStarted = false;

    /**
     * Track name passed to Sounds.playMusic; null stops render from both starting music and
     * calling Sounds.update.
     */
    public String playMusic = "Menu";
    /**
     * At least 500 by VIEWPORT_HEIGHT; the stage grows in one direction to fill the window. BACK
     * calls back() first, then the keyUp and touchUp hooks run, and then the stage handles
     * the event itself.
     */
    public final Stage stage = new Stage(new ExtendViewport(500, C.VIEWPORT_HEIGHT)) {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.BACK) {
                back();
            }

            BaseScreen.this.keyUp(keycode);

            return super.keyUp(keycode);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            BaseScreen.this.touchUp(screenX, screenY, pointer, button);

            return super.touchUp(screenX, screenY, pointer, button);
        }
    };

    public BaseScreen() {
        // Clicks on any actor reach this listener, but the sound plays only when the event's
        // target actor is itself a Button.
        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof Button) {
                    Sounds.playClick();
                }
            }
        });
    }

    /**
     * Stretches the background to the stage's current size. Actors draw in the order they were
     * added, so call this before adding anything that must appear on top.
     */
    protected void addBackground() {
        HudAssets.loadBackgroundTexture();

        Image background = new Image(HudAssets.backgroundTexture);
        background.setScaling(Scaling.fill);
        background.setHeight(stage.getHeight());
        background.setWidth(stage.getWidth());
        background.setPosition(0, 0);
        stage.addActor(background);
    }


    protected abstract void back();


    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void hide() {
        // Hiding disposes the stage, so a screen instance is not shown again once hidden.
        dispose();
    }

    public void keyUp(int keycode) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        // Music is started lazily here rather than in show.
        if (playMusic != null) {
            if (!musicStarted) {
                musicStarted = true;
                Sounds.playMusic(playMusic, true);
            }

            Sounds.update(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // The stage must be the input processor for the keyUp and touchUp overrides above to run.
        Gdx.input.setInputProcessor(stage);
        // Each screen is reported under its simple class name.
        C.analytics.trackScreen(getClass().getSimpleName());
    }

    protected void touchUp(int screenX, int screenY, int pointer, int button) {
    }
}
