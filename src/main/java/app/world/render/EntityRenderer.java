/*
 * Builds per-frame sprite lists for game entities and draws them with an entity shader. Callers
 * submit entities, and particles through queueLight, into two SpriteBuffers: an overlay buffer for
 * shadows, markers and flagged entities, and a main buffer for the rest. Split sprites go through
 * addCharacterSprites, which stacks body, torso, legs, avatar layers and attachments as copies of
 * one base drawable. Other sprites go through addEntitySprites. render adds markers, sorts the
 * main buffer, sets GL state and uniforms, then draws overlay before main. The buffers are emptied
 * only by clear(), and update() advances the time that drives pulsing markers.
 */
package app.world.render;

import app.render.GameAssets;
import app.render.LayerEntry;
import app.render.SpriteFrame;
import app.render.TerrainTextures;
import app.render.UnitSprite;

import d1.b_2;

import app.model2.Character;
import definition.RenderInfo;
import app.model2.Stats;

import particles.ParticleBatch;

import game.entities.GameEntity;

import f1.p_2;

import game.flags.ActionFlags;

import game.GameManager;

import h1.f_2;
import h1.k_2;
import h1.l_2;

import p1.a_2;
import p1.e_2;

import game.particle.Particle;

import shaders.ShaderSource;

import app.game.CharacterActor;
import app.game.EnvironmentState;

import y0.i_2;

public class EntityRenderer implements e_2 {
    /**
     * Position nudges for a rider drawn on its mount, looked up by the mount's stored entity.rank.
     */
    static final k_2[] RANK_OFFSETS = new k_2[] {
            new k_2( -0.05f, 0.05f ),
            new k_2( 0f, 0f ),
            new k_2( 0.05f, -0.05f ),
            new k_2( -0.2f, -0.1f ),

            new k_2( -0.05f, 0.05f ),
            new k_2( 0f, 0f ),
            new k_2( 0.05f, -0.05f ),
            new k_2( 0.2f, -0.2f )
    };

    /**
     * Extra rotation given to the torso, indexed by rank, so a rank used here must stay within
     * 0..3.
     */
    static final float[] BOB_AMOUNTS = new float[] { 0.005f, 0f, 0.007f, 0.01f };

    /**
     * Weapon offsets for angles 1 and 2, chosen by torsoFrame (0 or 1). The third value becomes
     * posZ, which moves the weapon in the main buffer's depth sort.
     */
    static final l_2[] SIDE_OFFSETS_LEFT = new l_2[] { new l_2(0, 0, 1), new l_2(-0.07f, 0.06f, 1) };
    static final l_2[] SIDE_OFFSETS_RIGHT = new l_2[] { new l_2(0, 0, -1), new l_2(0.16f, 0.06f, -1) };

    final int columns = 3;
    final int rows = 3;
    final int startFrame = 1;
    final int layers = 3;
    /**
     * Multiplier on animTime in the walk-cycle rank calculation.
     */
    final float period = 212.05751f;

    private final a_2<GameEntity> pending;
    private final GameEntity highlightEntity;
    private final CharacterActor renderContext;
    private final ParticleBatch resources;
    private final EntityBatch batch;
    private final SpriteBuffer mainBuffer;
    private final SpriteBuffer overlayBuffer;
    private final p_2 shader;
    /**
     * Sum of every delta passed to update(); it drives the pulsing marker alpha.
     */
    private float time;

    public EntityRenderer( CharacterActor renderContext, ParticleBatch resources )
    {
        this.pending = new a_2<>();
        this.renderContext = renderContext;
        this.resources = resources;

        // One reusable entity for selection and target markers, repositioned by submit on each use
        // instead of being allocated.
        this.highlightEntity = new GameEntity();
        this.highlightEntity.active = true;
        this.highlightEntity.size.v( 1f, 1f );
        this.highlightEntity.setColor( 1f, 1f, 1f, 1f );

        this.batch = new EntityBatch();
        this.mainBuffer = new SpriteBuffer();
        this.overlayBuffer = new SpriteBuffer();

        final String vs = ShaderSource.read( "entity.vs" );
        final String fs = ShaderSource.read( "entity.fs" );

        // If U() reports false, construction stops with an exception that carries the text of R().
        this.shader = new p_2( vs, fs );
        if( !this.shader.U() )
        {
            throw new IllegalArgumentException( "couldn't compile shader: " + this.shader.R() );
        }
    }

    /**
     * add an entity according to its sprite
     */
    private void addEntitySprites( final SpriteBuffer buffer, final GameEntity entity, final UnitSprite sprite,
            final GameEntity entityRider )
    {
        // The first drawable for the entity. A rider layer, if any, is copied from it, so every
        // field set below is inherited.
        final EntityDrawable root = buffer.obtain();
        root.source = entity;

        final RenderInfo prop = entity.definition.renderInfo;
        // Maps the heading onto four facings, e.g. a heading of 350 rounds to 4 and wraps to 0,
        // and 260 gives 3.
        final int angle = Math.round( entity.heading / 90f ) % 4;
        // A negative visualX draws the entity at half alpha.
        final boolean isSource = entity.visualX < 0;
        final float reflectAlpha = isSource ? 0.5f : 1f;
        final boolean isResting;
        int rank = 0;
        float dir = 1f;

        // Self-animating definitions cycle through reflectFrames by animTime, with the modulo
        // wrapping the index, and always use the resting pose.
        if( prop.animationSpeed > 0 )
        {
            rank = f_2.e( entity.animTime ) % sprite.restSprite.reflectFrames.length;
            isResting = true;
        }
        else
        {
            final Character prot = entity.definition;

            if( prot.kind > 0 )
            {
                // The moving pose is used only while the entity is both blocked and moving.
                isResting = !entity.blocked || !entity.isMoving();

                // Cooldown overrides movement and picks frame 3. Noticeable velocity gives a
                // time-based walk frame, and standing still gives frame 1.
                if( entity.cooldown > 0 )
                {
                    rank = 3;
                }
                else if( entity.velocity.m() > 0.005f )
                {
                    rank = f_2.n( ( f_2.p( entity.animTime * period ) * 0.5f + 0.5f ) * 2f );
                }
                else
                {
                    rank = 1;
                }

                // flip to face left/right
                if( angle == 1 || angle == 3 )
                {
                    dir = -1f;
                }

                // Only a change of rank is written back. A change to rank 0 marks the entity for
                // removal, so drawing has a side effect on game state.
                if( rank != entity.rank )
                {
                    entity.rank = rank;

                    if( rank == 0 )
                    {
                        entity.pendingRemoval = true;
                    }
                }
            }
            else
            {
                if( prot.appearance != null )
                {
                    // Progress picks the frame, e.g. with 5 frames and progress 0.5, rank =
                    // round(4 * 0.5) = 2.
                    rank = Math.round( ( sprite.restSprite.reflectFrames.length - 1 ) * entity.getProgress() );
                }
                else if( ActionFlags.hasFlag( prot.col, 16 ) )
                {
                    if( angle == 0 || angle == 2 )
                    {
                        rank = 0;
                    }
                    else
                    {
                        rank = 1;
                    }
                }
                isResting = true;
            }
        }

        root.sprite = sprite.restSprite.getFrame( angle, rank, isResting );
        // A missing frame for this angle, rank and pose is treated as a data error rather than
        // skipped.
        if( root.sprite == null )
        {
            throw new IllegalStateException( "Invalid sprite for " + entity + " angle=" + angle + " frame=" + rank + " isResting=" + isResting );
        }

        final k_2 pos = entity.p;
        root.posX = pos.m + prop.offsetX;
        root.posY = pos.n + prop.offsetY;
        root.rotation = entity.visualX + prop.rotationOffset;
        root.scaleX = entity.size.m * dir * prop.scale;
        root.scaleY = entity.size.n * prop.scale;
        // The tint is copied, then its d component is replaced with reflectAlpha.
        root.colorMul.i( entity.tint ).d = reflectAlpha;
        // The entity equal to GameManager.previousWorld gets b_2.e as its added colour. Others use
        // their stats values, or b_2.i, the reset default, when stats are absent.
        if( GameManager.previousWorld == entity )
        {
            root.colorAdd.i( b_2.e );
        }
        else
        {
            final Stats stats = entity.definition.stats;
            if( stats != null )
            {
                root.colorAdd.g( stats.minY, stats.maxX, stats.maxY, 1f );
            }
            else
            {
                root.colorAdd.i( b_2.i );
            }
        }

        // Light is sampled after the offsets are applied, with rotation as the middle argument.
        // Layers copied from root reuse this value.
        root.light = this.renderContext.lighting.lightAt( root.posX, root.rotation, root.posY );

        // A rider is drawn only in the moving pose, and only when its definition sets flag bit 1.
        if( entityRider != null && !isResting )
        {
            final Character protRider = entityRider.definition;

            if( ( protRider.renderInfo.flags & 1 ) == 1 )
            {
                final UnitSprite perchSprite = GameAssets.getUnitSprite( protRider );

                final EntityDrawable perchEntry = buffer.addWithSprite( root,
                        perchSprite.restSprite.getFrame( angle, rank, false ) );

                // Reads the stored entity.rank. The animated and kind-0 branches above do not
                // update it in this call.
                final k_2 posOffset = RANK_OFFSETS[entity.rank];
                perchEntry.posX += posOffset.m;
                perchEntry.posY += posOffset.n;
                perchEntry.source = entityRider;
                perchEntry.colorMul.i( b_2.e );
                perchEntry.colorMul.d = reflectAlpha;
            }
        }
    }

    /**
     * Adds one layer copied from parent: the child entity under tagId if it exists, otherwise
     * avatar layer layerId for the entity's appearance. Nothing is added when neither is present.
     * The copy keeps parent's position, scale, light and colorAdd.
     */
    private void addAttachment( SpriteBuffer buffer, GameEntity entity, EntityDrawable parent, byte tagId, int layerId,
            int angle, int rank, boolean isResting, float alpha )
    {
        final GameEntity attachedEntity = entity.children.get( tagId );
        if( attachedEntity != null )
        {
            final UnitSprite subSprite = GameAssets.getUnitSprite( attachedEntity.definition );
            final EntityDrawable weapon = buffer.addWithSprite( parent,
                    subSprite.restSprite.getFrame( angle, rank, isResting ) );

            weapon.source = attachedEntity;
            weapon.colorMul.i( attachedEntity.tint );
            weapon.colorMul.d = alpha;
        }
        else
        {
            final LayerEntry entry = GameManager.sessionInfo.avatarLayers.getEntry( layerId, entity.appearance );
            if( entry != null && entry.poses != null )
            {
                final EntityDrawable weapon = buffer.addWithSprite( parent,
                        entry.poses.getFrame( angle, rank, isResting ) );

                weapon.source = entry;
                // Without an entry colour the parent's colorMul is kept, and only d is set to
                // alpha.
                if( entry.color != null ) weapon.colorMul.i( entry.color );
                weapon.colorMul.d = alpha;
            }
        }
    }

    /**
     * adds the body, attachment and avatar layer sprites of a character
     */
    private void addCharacterSprites( final SpriteBuffer buffer, final GameEntity entity, final UnitSprite sprite )
    {
        final RenderInfo prop = entity.definition.renderInfo;

        // Resting uses frame 0 for body and torso and no horizontal flip. Only a blocked, moving
        // character animates.
        final boolean isResting = !entity.blocked || !entity.isMoving();
        final b_2 defaultColor = b_2.e;

        final int angle = Math.round( entity.heading / 90f ) % 4;
        final boolean isSource = entity.visualX < 0;
        final float reflectAlpha = isSource ? 0.5f : 1f;
        final int rank;
        final int torsoFrame;
        float dir = 1f;

        if( isResting )
        {
            torsoFrame = 0;
            rank = 0;
        }
        else
        {
            // flip to face left/right
            if( angle == 1 || angle == 3 )
            {
                dir = -1f;
            }

            // An active action forces rank 3 and leaves entity.rank as it was. Only the walk
            // branch below writes the rank back.
            if( entity.action.isActive() )
            {
                rank = 3;
            }
            else
            {
                if( entity.velocity.m() > 0.005f )
                {
                    rank = f_2.n( ( f_2.p( entity.animTime * period ) * 0.5f + 0.5f ) * 2f );
                }
                else
                {
                    rank = 1;
                }

                if( rank != entity.rank )
                {
                    entity.rank = rank;

                    if( rank == 0 )
                    {
                        entity.pendingRemoval = true;
                    }
                }
            }

            // Cooldown switches the torso frame, which also selects the SIDE_OFFSETS entry for the
            // weapon.
            torsoFrame = entity.cooldown > 0 ? 1 : 0;
        }

        // Layer 0 colours the skin; defaultColor is the fallback when no colour is set.
        final b_2 skinColor = GameManager.sessionInfo.avatarLayers.getColor( 0, entity.appearance, defaultColor );

        final EntityDrawable protBase = buffer.obtain();
        protBase.source = entity;

        final k_2 pos = entity.p;

        protBase.posX = pos.m + prop.offsetX;
        protBase.posY = pos.n + prop.offsetY;
        protBase.rotation = entity.visualX + prop.rotationOffset;
        protBase.scaleX = entity.size.m * dir * prop.scale;
        protBase.scaleY = entity.size.n * prop.scale;
        protBase.colorMul.i( skinColor );
        protBase.colorMul.d = reflectAlpha;

        if( GameManager.previousWorld == entity )
        {
            protBase.colorAdd.i( defaultColor );
        }
        else
        {
            final Stats stats = entity.definition.stats;
            if( stats != null )
            {
                protBase.colorAdd.g( stats.minY, stats.maxX, stats.maxY, 1f );
            }
            else
            {
                protBase.colorAdd.i( b_2.i );
            }
        }

        // Unlike addEntitySprites, a missing body frame is not checked here.
        protBase.sprite = sprite.bodySprite.getFrame( angle, rank, isResting );

        protBase.light = this.renderContext.lighting.lightAt( protBase.posX, protBase.rotation, protBase.posY );

        // Attachments -3 and -5 (layers 8 and 9) copy the base and use the body rank, and they are
        // added before the torso.
        addAttachment( buffer, entity, protBase, (byte) -3, 8, angle, rank, isResting, reflectAlpha );
        addAttachment( buffer, entity, protBase, (byte) -5, 9, angle, rank, isResting, reflectAlpha );

        // torso
        final EntityDrawable protTorso = buffer.addWithSprite( protBase,
                sprite.torsoSprite.getFrame( angle, torsoFrame, isResting ) );

        // The torso bobs with the walk, e.g. rank 2 adds 0.007 to rotation. Its alpha is forced to
        // 1, so the torso ignores reflectAlpha.
        protTorso.rotation += BOB_AMOUNTS[rank];
        protTorso.colorMul.d = 1f;

        // The torso attachment uses torsoFrame, not rank, so it follows the torso's cooldown
        // frame.
        addAttachment( buffer, entity, protTorso, (byte) -2, 7, angle, torsoFrame, isResting, reflectAlpha );

        // legs
        final EntityDrawable protGun = buffer.addWithSprite( protTorso,
                sprite.legsSprite.getFrame( angle, 0, isResting ) );

        // hair
        final b_2 hairColor = GameManager.sessionInfo.avatarLayers.getColor( 4, entity.appearance, defaultColor );

        // Avatar layers 1, 3 and 2 are added in that order over the legs, all with the layer-4
        // colour; any absent layer is skipped.
        SpriteFrame bodyFrame = GameManager.sessionInfo.avatarLayers.getSprite( 1, entity.appearance, angle, isResting );
        if( bodyFrame != null )
        {
            final EntityDrawable hairEntry = buffer.addWithSprite( protGun, bodyFrame );
            hairEntry.colorMul.i( hairColor );
            hairEntry.colorMul.d = reflectAlpha;
        }

        bodyFrame = GameManager.sessionInfo.avatarLayers.getSprite( 3, entity.appearance, angle, isResting );
        if( bodyFrame != null )
        {
            final EntityDrawable hairEntry = buffer.addWithSprite( protGun, bodyFrame );
            hairEntry.colorMul.i( hairColor );
            hairEntry.colorMul.d = reflectAlpha;
        }

        bodyFrame = GameManager.sessionInfo.avatarLayers.getSprite( 2, entity.appearance, angle, isResting );
        if( bodyFrame != null )
        {
            final EntityDrawable hairEntry = buffer.addWithSprite( protGun, bodyFrame );
            hairEntry.colorMul.i( hairColor );
            hairEntry.colorMul.d = reflectAlpha;
        }

        // equipment
        final b_2 equipColor = defaultColor;
        // Attachment -1 (layer 6) is pinned to frame 0 and copies the legs drawable.
        addAttachment( buffer, entity, protGun, (byte) -1, 6, angle, 0, isResting, reflectAlpha );

        // The child under tag -4 is the same one submit passes as a rider; for split sprites it is
        // drawn here as a weapon instead.
        final GameEntity weapon = entity.children.get( (byte) -4 );
        if( weapon != null )
        {
            final Character weaponProt = weapon.definition;

            if( ( weaponProt.renderInfo.flags & 1 ) == 1 )
            {
                final UnitSprite gunSprite = GameAssets.getUnitSprite( weaponProt );

                final SpriteFrame[] gunSet = gunSprite.restSprite.getFrames( angle, isResting );
                // The frame wraps by set size, e.g. 4 frames and a value of 6 from f_2.e give
                // frame 2.
                final int indexGun = f_2.e( weapon.animTime ) % gunSet.length;

                final l_2 offsetGun;

                // Angles 0 and 3 use the right-side offsets; 1 and 2 use the left-side ones.
                if( angle == 0 || angle == 3 )
                {
                    offsetGun = SIDE_OFFSETS_RIGHT[torsoFrame];
                }
                else
                {
                    offsetGun = SIDE_OFFSETS_LEFT[torsoFrame];
                }

                // The gun copies the torso, so it takes the torso's bob rotation and alpha 1
                // before its own alpha is set.
                final EntityDrawable gunEntry = buffer.addWithSprite( protTorso, gunSet[indexGun] );
                gunEntry.source = weapon;
                gunEntry.offsetX = offsetGun.m;
                gunEntry.offsetY = offsetGun.n;
                gunEntry.posZ = offsetGun.o;
                gunEntry.colorMul.i( equipColor ).d = reflectAlpha;
            }
        }
    }

    /**
     * Releases the shader through its e() and disposes the batch; the renderer can't draw
     * afterwards.
     */
    @Override
    public void e()
    {
        this.shader.e();
        this.batch.dispose();
    }

    /**
     * Samples lighting for the particle's own position, then adds a copy of it to the main buffer.
     */
    public void queueLight( final Particle particle )
    {
        particle.light = this.renderContext.lighting.lightAt( particle.posX, particle.rotation, particle.posY );
        this.mainBuffer.addCopy( particle );
    }

    /**
     * Queues all sprites for one entity this frame: an optional shadow, its body layers and any
     * marker. Call it once per entity between clear() and render().
     */
    public void submit( final GameEntity entity )
    {
        final UnitSprite sprite = GameAssets.getUnitSprite( entity.definition );

        // Shadows go into the overlay buffer, which is drawn before the main buffer, so they sit
        // under the bodies.
        if( entity.isLagging || sprite.isSplit )
        {
            EntityDrawable shadow = this.overlayBuffer.obtain();
            shadow.posX = entity.p.m - 0.3f;
            shadow.posY = entity.p.n + 0.1f;
            shadow.colorMul.i( b_2.e );
            shadow.scaleX = entity.size.m * 1.5f;
            shadow.scaleY = entity.size.n * 1.5f;
            // The tilt is taken from the scaled height, e.g. scaleY 1.5 gives rotation -0.15.
            shadow.rotation = shadow.scaleY * -0.1f;
            shadow.sprite = GameAssets.shadowAsset;
        }

        if( sprite.isSplit )
        {
            addCharacterSprites( this.mainBuffer, entity, sprite );
        }
        else
        {
            // the attached entity
            final GameEntity entityRider = entity.children.get( (byte) -4 );
            final Character protEvent = entity.definition;

            // Definitions with flag bit 2 go to the overlay buffer, which is neither sorted and is
            // drawn beneath the main buffer.
            if( ( protEvent.renderInfo.flags & 2 ) == 2 )
            {
                addEntitySprites( this.overlayBuffer, entity, sprite, entityRider );
            }
            else
            {
                addEntitySprites( this.mainBuffer, entity, sprite, entityRider );
            }
        }

        // highlight selected entity
        if( GameManager.activeScene == entity )
        {
            this.highlightEntity.size.v( Math.abs( entity.size.m ) + 0.1f, Math.abs( entity.size.n ) + 0.1f );
            this.highlightEntity.p.d( entity.p );
            this.highlightEntity.visualX = entity.visualX;

            // time * π * 6 feeds f_2.p, and the result is scaled by 0.4 and raised by 0.6 to give
            // the pulsing d value.
            this.highlightEntity.tint.d = f_2.p( this.time * 3.1415927f * 6f ) * 0.4f + 0.6f;

            this.overlayBuffer.addEntity( this.highlightEntity, GameAssets.targetArrowAsset, highlightEntity.tint,
                    highlightEntity.tint );
        }
        else if( GameManager.previousWorld == entity )
        {
            this.highlightEntity.size.v( Math.abs( entity.size.m ) + 0.1f, Math.abs( entity.size.n ) + 0.1f );
            this.highlightEntity.p.d( entity.p );
            this.highlightEntity.visualX = entity.visualX;

            this.highlightEntity.tint.d = f_2.p( this.time * 3.1415927f * 6f ) * 0.4f + 0.6f;

            this.overlayBuffer.addEntity( this.highlightEntity, GameAssets.selectionAsset, this.highlightEntity.tint,
                    this.highlightEntity.tint );
        }
    }

    /**
     * Draws everything queued since the last clear(). It leaves both buffers filled, so clear()
     * must run before the next frame's submits.
     */
    public void render( CharacterActor layerContext, EnvironmentState environment )
    {
        // While menuWorld has a cooldown, its visualX is overwritten with a time-driven value,
        // then a marker is added at its position.
        if( GameManager.menuWorld.cooldown > 0 )
        {
            GameManager.menuWorld.visualX = f_2.p( this.time * 3.1415927f * 4f ) * 0.2f + 0.4f;

            this.mainBuffer.addEntity( GameManager.menuWorld, GameAssets.targetMarkAsset, b_2.e, b_2.e );
        }

        // A non-null config adds a drag marker in the overlay at config's m and n.
        if( GameManager.config != null )
        {
            final EntityDrawable drag = this.overlayBuffer.obtain();
            drag.posX = GameManager.config.m;
            drag.posY = GameManager.config.n;
            drag.rotation = 0f;
            drag.scaleX = 1f;
            drag.scaleY = 1f;
            drag.colorMul.i( b_2.e );
            drag.colorAdd.i( b_2.e );
            drag.sprite = GameAssets.dragAsset;
        }

        // The dragged entity is drawn once more in the main buffer, without a rider.
        final GameEntity entityDrag = GameManager.inputController.getDraggedEntity();
        if( entityDrag != null )
        {
            addEntitySprites( this.mainBuffer, entityDrag, GameAssets.getUnitSprite( entityDrag.definition ), null );
        }

        // Only the main buffer is sorted; the overlay stays in submission order.
        this.mainBuffer.flush();

        // Sprites blend over one another instead of depth testing, so draw order alone decides
        // what is on top.
        i_2.g.glDepthMask( false );
        i_2.g.glEnable( 3042 ); // GL_BLEND
        i_2.g.glDisable( 2929 ); // GL_DEPTH_TEST

        GameAssets.getFloatValues();

        this.shader.m();
        this.shader.d0( "u_ambientColor", this.resources.color.a, this.resources.color.b,
                this.resources.color.c, this.resources.color.d );
        this.shader.a0( "u_desaturation", environment.wetness );

        this.shader.e0( "u_lightMap", TerrainTextures.textures.lightTexture );
        // The light uniform gets the layer position moved by -16 on each axis, plus 32.
        this.shader.c0( "u_light", layerContext.position.m - 16f, layerContext.position.n - 16f, 32f );
        this.shader.Y( "u_projectionViewMatrix", layerContext.projectionMatrix );

        // Overlay first, then main, so main-buffer sprites cover shadows and markers.
        this.batch.begin( this.shader );
        i_2.g.glBlendFunc( 770, 771 ); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        this.batch.drawAll( this.overlayBuffer );
        this.batch.drawAll( this.mainBuffer );
        this.batch.end();

        // Restores the depth mask, disables blending and reselects texture unit 0. Depth testing
        // stays disabled.
        i_2.g.glDepthMask( true );
        i_2.g.glDisable( 3042 ); // GL_BLEND
        i_2.g.glActiveTexture( 33984 ); // GL_TEXTURE0
    }

    /**
     * Resets counts only; pooled drawables stay allocated for the next frame.
     */
    public void clear()
    {
        this.pending.clear();
        this.mainBuffer.reset();
        this.overlayBuffer.reset();
    }

    public void update( final float delta )
    {
        this.time += delta;
        // Once the sum overflows to infinity it compares greater than Float.MAX_VALUE and is reset
        // to 0.
        if( this.time > 3.40282347E38f ) this.time = 0;
    }
}
