/*
 * Tracks what the client sees around the player: the terrain grid, the world state, and entities
 * held in visible, mapped and 11 per-layer lists. update takes the current position and frame
 * delta. The first call re-applies the player's position and sends an entity query. Later calls
 * resend the query after a move or once the timeout runs out, and they mark the terrain view dirty
 * after larger moves.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;

public class Vision {
	/**
	 * Both ranges are compared against squared distances: 40 means about 6.3 units, and 400 means
	 * 20 units.
	 */
	static final float RANGE = 40f;
	static final float TERRAIN_RANGE = 20 * 20;
	
	/**
	 * Set when the terrain view position has moved
	 */
	public boolean isDirty;
	
	public boolean worldStateChanged;
	public int viewPositionX;
	public int viewPositionY;
	/**
	 * Starts far away so the first update after loading triggers both refreshes.
	 */
	Vector2 lastPos = new Vector2(-1000, -1000);
	Vector2 lastTerrainPos = new Vector2(-1000, -1000);
	Vector2 pos = new Vector2();


	private float timeout;
	private EntityQuery entityQuery = new EntityQuery();

	public final int size;
	public final Terrain terrain;
	/**
	 * All entities in vision
	 */
	public final Layer visibleEntities;
	/**
	 * All mapped entities
	 */
	public final Layer mappedEntities;
	/**
	 * Visible entities per layer
	 * 0 - shadows
	 */
	public final Array<Entity>[] layers;
	private boolean loadingEntities;
	public final WorldState worldState;
	
	public boolean isLoading;
	
	@SuppressWarnings("unchecked")
	public Vision(Terrain terrain) {
		this.size = terrain.size;
		this.terrain = terrain;
		
		visibleEntities = new Layer();
		mappedEntities = new Layer();
		layers = new Array[11];
		for (int i = 0; i < layers.length; i++)
		{
			layers[i] = new Array<Entity>();
		}
		
		loadingEntities = true;
		this.worldState = new WorldState(); 
		
		isLoading = true;
		MiniMapTexture.dispose();
		MiniMapTexture.create(terrain);
	}
	
	/**
	 * Shadowed entities also go into layer 0. A layer outside 0..10 is rethrown as an
	 * IllegalStateException that names the entity.
	 */
	public void add(Entity entity) {
		visibleEntities.add(entity);
		try
		{
			if (entity.shadowed){
				layers[0].add(entity);
			}
			layers[entity.layer].add(entity);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new IllegalStateException("Unable do add " + entity + " to vision at layer " + entity.layer, e);
		}
	}

	public void addToMap(Entity entity) {
		mappedEntities.add(entity);
		
	}

	public void clear() {
		mappedEntities.count = 0;
		visibleEntities.count = 0;
		for (int i = 0; i < layers.length; i++)
		{
			layers[i].clear();
		}
	}

	public void refreshVision () {
		Ge.log.v("Refreshing vision");
		// Pushing the last positions far away makes the next update re-query entities and mark the
		// terrain dirty.
		lastPos.add(-100000, -100000);
		lastTerrainPos.add(-100000, -100000);
	}
	
	public Dna terrainAt(float x, float y) {
		// Truncates, then clamps to the grid: x = -3.7 gives 0, and x = size + 2 gives size - 1.
		// Rows are indexed by y.
		int _x = (int) x;
		int _y = (int) y;
		_x = MathUtils.clamp(_x, 0, size - 1);
		_y = MathUtils.clamp(_y, 0, size - 1);
		
		return DnaMap.get(terrain.data[_y][_x]);
	}

	public void update(Messenger messenger, float x, float y, float delta) {
		// Stays true only through the first update, while the initial entity query is sent.
		isLoading = true;
		if (loadingEntities)
		{
			C.player.setPositionState(C.player.positionState);
			loadingEntities = false;

			entityQuery.id = C.playerId;
			entityQuery.entityId = 0;
			entityQuery.offset = 0;
			messenger.send(8, entityQuery);
		}
		else
		{
			isLoading = false;
			pos.x = x;
			pos.y = y;
			if (lastPos.dst2(pos) >= RANGE || timeout <= 0)
			{
				// Counts down by each frame's delta, so a player standing still still re-queries
				// once it reaches zero.
				timeout = 20;
				lastPos.set(pos);

				entityQuery.id = C.playerId;
				entityQuery.entityId = 0;
				entityQuery.offset = 0;
				messenger.send(8, entityQuery);
				Ge.log.v("Vision - updating entities @ " + x + ":" + y);
			}
			else
			{
				timeout -= delta;
			}
			
			if (lastTerrainPos.dst2(pos) >= TERRAIN_RANGE)
			{
				lastTerrainPos.set(pos);
				viewPositionX = (int)x;
				viewPositionY = (int)y;
				isDirty = true;
				Ge.log.v("Vision - updating terrain @ " + x + ":" + y);
			}	

			C.objectives.setWave(worldState.wave, worldState.level);
		}
	}

}
