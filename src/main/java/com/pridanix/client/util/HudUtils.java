/*
 * Builds text buttons with a fixed height of 60 and a minimum width, which init lowers from 100 to
 * 50 on screens narrower than 800 pixels.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridanix.client.game.assets.HudAssets;

/**
 * Helper to build hud elements easily
 */
public class HudUtils
{
    public static final Color OK_COLOR = new Color(0.5f, 1, 0.5f, 1);

    private static int DEFAULT_BUTTON_HEIGHT = 60;
    private static int DEFAULT_BUTTON_WIDTH = 100;

    /**
     * Must run before buttons are built for the smaller width to apply; it never raises the width
     * back.
     */
    public static void init()
    {
        if (Gdx.graphics.getWidth() < 800)
        {
            DEFAULT_BUTTON_WIDTH=50;
        }
    }

    public static TextButton textButton(String text)
    {
        return textButton(text, HudAssets.textButttonStyle);
    }

    public static TextButton textButton(String text, TextButton.TextButtonStyle style)
    {
        TextButton button = new TextButton(text, style);
        button.setHeight(DEFAULT_BUTTON_HEIGHT);
        // Only widens: a button whose text already makes it wider than the minimum keeps its
        // width.
        if (button.getWidth() < DEFAULT_BUTTON_WIDTH)
        {
            button.setWidth(DEFAULT_BUTTON_WIDTH);
        }
        return button;
    }
}
