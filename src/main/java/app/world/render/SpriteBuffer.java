/*
 * Keeps a growable pool of EntityDrawable records that the renderer fills each frame and draws in
 * array order. obtain hands out the next slot, creating it on first use and resetting it on reuse,
 * so a returned reference is valid only until reset() and the next obtain of that slot. The add
 * methods fill a fresh slot from a particle, an entity or an existing drawable, and flush orders
 * the filled range before drawing.
 */
package app.world.render;

import app.render.SpriteFrame;

import d1.b_2;

import game.entities.GameEntity;

import java.util.Comparator;

import logging.AppLog;

import p1.v_2;

import game.particle.Particle;

public class SpriteBuffer {
    /**
     * Slots at count and beyond may hold stale or null entries from earlier frames.
     */
    public EntityDrawable[] sprites = new EntityDrawable[500];
    public int count;

    private final Comparator<EntityDrawable> depthComparator = new Comparator<EntityDrawable>() {
        @Override
        public int compare( EntityDrawable e1, EntityDrawable e2 )
        {
            // Arguments are swapped to sort in descending order, e.g. light 0.5 with posZ -1 (key
            // 1.5) comes before light 0.8 with posZ 0 (key 0.8).
            return Float.compare( e2.light - e2.posZ, e1.light - e1.posZ );
        }
    };

    public EntityDrawable obtain()
    {
        if( this.count >= this.sprites.length )
        {
            // Grows by 100 past the current count, e.g. 500 full slots become 600.
            final int length = this.count + 100;
            final EntityDrawable[] array = new EntityDrawable[length];
            System.arraycopy( this.sprites, 0, array, 0, this.sprites.length );
            this.sprites = array;

            AppLog.logger.info( "[EntityRendererBuffer] increase capacity to " + this.sprites.length );
        }

        // Drawables are created lazily and then kept for reuse across frames.
        if( this.sprites[this.count] == null )
        {
            this.sprites[this.count] = new EntityDrawable();
        }

        this.count++;

        final EntityDrawable entry = this.sprites[this.count - 1];
        // Reuse needs reset, or fields left over from the last frame would leak into this one.
        entry.reset();

        return entry;
    }

    public void addCopy( final Particle particle )
    {
        final EntityDrawable entry = obtain();
        entry.posX = particle.posX;
        entry.posY = particle.posY;
        entry.scaleX = particle.scaleX;
        entry.scaleY = particle.scaleY;
        entry.rotation = particle.rotation;
        entry.colorMul.i( particle.colorMul );
        entry.sprite = particle.sprite;
        entry.source = particle;
    }

    public void addEntity( final GameEntity entity, SpriteFrame sprite, final b_2 colorMul, final b_2 colorAdd )
    {
        final EntityDrawable entry = obtain();
        entry.posX = entity.p.m;
        entry.posY = entity.p.n;
        entry.scaleX = entity.size.m;
        entry.scaleY = entity.size.n;
        entry.rotation = entity.visualX;

        entry.colorMul.i( colorMul );
        entry.colorAdd.i( colorAdd );
        entry.sprite = sprite;
        entry.source = entity;
    }

    /**
     * Returns the copy so callers can offset or recolour this layer without changing original.
     */
    public EntityDrawable addWithSprite( final EntityDrawable original, final SpriteFrame sprite )
    {
        final EntityDrawable entry = obtain();
        entry.copyFrom( original );
        entry.sprite = sprite;
        return entry;
    }

    public void reset()
    {
        this.count = 0;
    }

    public void flush()
    {
        // sort by descending light minus depth offset
        if( this.count > 1 )
        {
            v_2.a().b( this.sprites, this.depthComparator, 0, count );
        }
    }
}
