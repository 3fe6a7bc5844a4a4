/*
 * Builds a HUD window: a skinned background, a corner icon, an "X" label, a centred title and a
 * scroll pane wrapping a content group that callers fill through contents. The window starts
 * hidden. Colour reads and writes go to the background image alone, and setWidth resizes the
 * background, title, scroller and content together.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

public class Window extends Group {
    final Hud hud;

    private Image windowBg;
    private Image icon;
    private Label titleLabel;
    public Group windowContent;
    ScrollPane windowScroller;

    public Window(final Hud hud, float width, float height) {
        this.hud = hud;

        // super is used because the overridden setWidth touches windowScroller, which does not
        // exist yet at this point.
        super.setWidth(width);
        super.setHeight(height);

        setVisible(false);

        windowBg = new Image(HudAssets.skinWindow);
        windowBg.setWidth(getWidth());
        windowBg.setHeight(getHeight());

        addActor(windowBg);

        icon = new Image();
        icon.setWidth(50);
        icon.setHeight(50);
        icon.setX(10);
        icon.setY(getHeight() - icon.getHeight());
        addActor(icon);

        Label closeLabel = new Label("X", HudAssets.labelLightStyle);
        closeLabel.setColor(1, 1, 1, 0.75f);
        // 1 = center alignment
        closeLabel.setAlignment(1);
        closeLabel.setSize(50, 50);

        closeLabel.setPosition(width - closeLabel.getWidth() - 10, getHeight() - closeLabel.getHeight());
        addActor(closeLabel);

        titleLabel = new Label("", HudAssets.labelLightStyle);
        titleLabel.setHeight(22);
        titleLabel.setX(0);
        titleLabel.setWidth(getWidth());
        // The title band sits 14 units below the top edge; with height 400 it spans y 364 to 386.
        titleLabel.setY(getHeight() - titleLabel.getHeight() - 14);
        // 1 = center alignment
        titleLabel.setAlignment(1, 1);
        titleLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The title label spans the full width and is added after the X label, so a click
                // anywhere in its band, including over the X, lands here and closes windows
                // through C.hud.
                C.hud.setWindowState(Hud.WindowState.NONE);
            }
        });
        addActor(titleLabel);

        windowContent = new Group();

        windowScroller = new ScrollPane(windowContent);
        windowScroller.setY(10);
        windowScroller.setX(10);
        windowScroller.setWidth(getWidth() - 20);
        // The scroller runs from y 10 up to a point below the title; for height 400 its height is
        // 364 - 22 - 5 = 337, so it ends at 347.
        windowScroller.setHeight(titleLabel.getY() - titleLabel.getHeight() - 5);
        addActor(windowScroller);

        // The content group is sized to the viewport here, and only its width follows later
        // setWidth calls.
        windowContent.setWidth(windowScroller.getWidth());
        windowContent.setHeight(windowScroller.getHeight());
    }

    /**
     * Replaces all content; each actor is stretched to the content width, while its height and
     * position are left to the caller. Calling it with no arguments just empties the window.
     */
    public void contents(Actor... actors) {
        windowContent.clear();

        for (int i = 0; i < actors.length; i++) {
            windowContent.addActor(actors[i]);
            actors[i].setWidth(windowContent.getWidth());
        }
    }

    /**
     * Returns the background's own Color, so actions or code that change the window's colour or
     * alpha act on the background only.
     */
    @Override
    public Color getColor() {
        return windowBg.getColor();
    }

    public float getContentHeight() {
        return windowScroller.getHeight();
    }

    public float getContentWidth() {
        return windowContent.getWidth();
    }

    /**
     * Alpha is forced to 1.
     */
    public void setColor(float r, float g, float b) {
        windowBg.setColor(r, g, b, 1);
    }

    @Override
    public void setColor(Color color) {
        windowBg.setColor(color);
    }

    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public void setTitle(String title) {
        this.titleLabel.setText(title);
    }

    /**
     * Keeps the 10-unit margins on both sides: width 500 gives a 480-wide scroller and content,
     * and layout lets the pane adapt to the new size. The icon and X label keep their positions.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        windowScroller.setWidth(getWidth() - 20);
        windowContent.setWidth(windowScroller.getWidth());
        windowScroller.layout();
        windowBg.setWidth(width);
        titleLabel.setWidth(width);
    }
}
