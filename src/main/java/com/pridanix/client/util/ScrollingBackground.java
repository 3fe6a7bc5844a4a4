/*
 * Image actor that draws a texture with its coordinates offset by uv, which act advances every
 * frame so the texture appears to scroll.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ScrollingBackground extends Image
{
    private final Texture texture;
    private final float tileU;
    private final float tileV;
    private final float us;
    private final float vs;

    public Vector2 uv = new Vector2();

    /**
     * us and vs are the uv increments per unit of delta; tileU and tileV are the coordinate span
     * drawn across the actor's bounds.
     */
    public ScrollingBackground(Texture texture, float tileU, float tileV, float us, float vs)
    {
        this.texture = texture;
        this.tileU = tileU;
        this.tileV = tileV;
        this.us = us;
        this.vs = vs;
    }

    @Override
    public void act (float delta)
    {
        super.act(delta);

        uv.x += us*delta;
        uv.y += vs*delta;
    }

    @Override
    public void draw (Batch batch, float parentAlpha)
    {
        Color color = getColor();
        batch.setColor(color);
        float u2 = uv.x + tileU;
        // uv grows without bound as the actor acts, so the texture repeats only when its wrap mode
        // is set to repeat.
        float v2 = uv.y - tileV;
        batch.draw(texture, getX(), getY(), getWidth(), getHeight(), uv.x, uv.y, u2, v2);
    }
}
