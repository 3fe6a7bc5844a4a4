/*
 * World holds one world's terrain, entities and WorldState, and runs their lifecycle.
 * loadOrGenerate first tries to read state and entities from two external files. If either file is
 * missing, it generates the world instead: static entities per tile, then the queued terrain
 * spawners, then 10000 evolve steps, then dynamic entities, then spawns from the XML map, and
 * finally a save. Once loading is cleared, update advances the entities, ticks and broadcasts the
 * game minute, and now and then spawns a random entity. Entity placement reads and updates the
 * density grid of the shared S.pathFinder, and saves are requested through a retry counter that
 * update and updatePaused use up.
 */
package com.pridanix.server.world;

import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Surface;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entities;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.data.Visitor;
import fabrica.ge.files.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class World {

	/**
	 * Threshold for randomSpawnTimer: once the summed delta passes 60, one spawnRandomEntity
	 * attempt runs and the timer restarts at zero.
	 */
	static final float RANDOM_SPAWN_RATE = 60f;
	/**
	 * Filters passed to generateEntity: STATIC rejects DNA with speed above 0, DYNAMIC rejects DNA
	 * with speed 0, and ALL accepts both.
	 */
	static final int ENTITY_TYPE_ALL = 2;
	static final int ENTITY_TYPE_DYNAMIC = 1;
	static final int ENTITY_TYPE_STATIC = 0;
	
	public final int size;
	
	public final Terrain terrain;
	public final String name;
	public Entities entities;
	public WorldState worldState;
	public float timeScale = 1;
	public int generationProgress;
	public boolean spawnOnlyStaticEntities;
	/**
	 * Summed delta; when it passes 1, one game minute is added and the timer drops back to 0, so
	 * any excess is discarded.
	 */
	private float minuteTime;
	public boolean loading;
	
	/**
	 * save() sets this to 3. Every update or updatePaused call runs doSave while it is positive.
	 * Success sets it to 0 and failure lowers it by one, so one request makes at most three failed
	 * attempts.
	 */
	private int requestSaveAttempts;
	private float randomSpawnTimer;
	/**
	 * Filled by drawEntity only during the static pass; createSpawnedEntities uses it up and then
	 * clears it.
	 */
	private final ArrayList<PositionState> terrainSpawners;
	
	/**
	 * The terrain comes from SharedAssets, loaded from data/maps/<name>.terrain when absent.
	 */
	public World(String name) throws IOException {
		this.name = name;
		if(!SharedAssets.terrains.containsKey(name)){
			SharedAssets.loadTerrain(name);
		}
		this.terrain = SharedAssets.terrains.get(name);
		// The map is treated as a square of size by size tiles, indexed as data[y][x] throughout.
		this.size = terrain.size;
		worldState = new WorldState();
		terrainSpawners = new ArrayList<PositionState>();
		loading = true;
	}
	
	/**
	 * Visits every tile. Only tiles whose pathfinder node density is at most 75 get a draw, and
	 * each created entity is written into the density grid so that the later dynamic pass and
	 * pathfinding see the tile as occupied.
	 */
	private void createEntities(int entityType){
		
		for(int x=0;x<size;x++){
			for(int y=0;y<size;y++){
				Dna terrainDna = DnaMap.get(terrain.data[y][x]);
				if(S.pathFinder.nodes[y][x].dna.density<=75){
					Entity e = drawEntity(x, y, terrainDna, entityType);
					if(e!=null){
						S.pathFinder.updateDensity(e, x, y);
					}
				}
			}
		}
	}
	
	private void createSpawnedEntities(){
		// Shuffling makes it random which spawners fall past a spawn DNA's guaranteed count and
		// must win the abundancy roll.
		Collections.shuffle(terrainSpawners);
		HashMap<Dna, Integer> counts = new HashMap<Dna, Integer>();
		
		for(PositionState p : terrainSpawners){
			Dna terrainDna = DnaMap.get(p.terrainDna);
			
			int index = MathUtils.random(0, terrainDna.spawn.dnas.length-1);
			Dna spawnDna = DnaMap.get(terrainDna.spawn.dnas[index]);
			
			Integer spawnCount = counts.get(spawnDna);
			if(spawnCount==null)spawnCount = new Integer(0);
			
			boolean spawn;
			
			// The first range spawns of each spawn DNA always succeed; after that each one
			// succeeds with abundancy percent. For example, with range 3 and abundancy 20, spawns
			// one to three are certain and the fourth has a 20 in 100 chance (random(1,100) <=
			// 20).
			if(spawnCount<terrainDna.spawn.range){
				spawn = true;
			}else{
				int rnd = MathUtils.random(1, 100);
				spawn = rnd <= spawnDna.abundancy ? true : false;
			}
			
			if(spawn){
				Entity e = generateEntity(spawnDna, p.x, p.y, ENTITY_TYPE_ALL);
				spawnCount = spawnCount+1;
				counts.put(spawnDna, spawnCount);
				Ge.log.v("Terrain spawned "+e+" - total: "+spawnCount);
			}
		}
		
		// Cleared so that a later generation starts from an empty queue.
		terrainSpawners.clear();
	}
	
	private Entity drawEntity(int x, int y, Dna terrainDna, int entityType){
		if(terrainDna.generate!=null){
			float r = MathUtils.random();
			// Only about one tile in ten tries its terrain's generate list.
			if(r>0.9f){
				int index = MathUtils.random(0, terrainDna.generate.dnas.length-1);
				Dna dynamicDna = DnaMap.get(terrainDna.generate.dnas[index]);
				// random(100) returns 0 to 100 inclusive, so abundancy 30 passes on 31 of 101
				// values, which is about 3% per tile once combined with the 10% gate.
				int rnd = MathUtils.random(100);
				if(rnd<=dynamicDna.abundancy){
					return generateEntity(dynamicDna, x, y, entityType);
				}
			}
		}
		
		// A tile is queued as a spawner only when the generate branch did not return, and only in
		// the static pass, so each tile is queued at most once per generation.
		if(entityType==ENTITY_TYPE_STATIC && terrainDna.spawn!=null){
			PositionState ps = new PositionState();
			ps.terrainDna = (short) terrainDna.id;
			ps.set(x, y);
			terrainSpawners.add(ps);
		}
		
		return null;
	}
	
	private Entity generateEntity(Dna dna, int x, int y, int entityType){
		Entity e = null;
		
		boolean spawn = true;
		// With ENTITY_TYPE_ALL neither check trips, so the entity is always created.
		if(entityType==ENTITY_TYPE_STATIC && dna.speed>0)spawn=false;
		if(entityType==ENTITY_TYPE_DYNAMIC && dna.speed==0)spawn=false;
		
		if(spawn){
			e = entities.create(dna, x, y);
			// Entities whose DNA has activeHours start asleep; all others start awake.
			e.awake = dna.activeHours!=null ? false : true;
			// The random start in 0..59 staggers entity ticks so they do not all fire together.
			e.tickCount = MathUtils.random(59);
			if(dna.starve){
				// Entities that starve start with health and stamina between half and full, and
				// setLifeState applies the changed values.
				e.lifeState.health = (short) MathUtils.random(dna.maxHealth/2, dna.maxHealth);
				e.lifeState.stamina = (short) MathUtils.random(dna.maxStamina/2, dna.maxStamina);
				e.setLifeState(e.lifeState);
			}
			if(dna.createWith.length>0){
				int i = MathUtils.random(dna.createWith.length-1);
				Dna itemDna = DnaMap.get(dna.createWith[i]);
				Entity item = entities.create(itemDna, x, y);
				// Equips one random item from createWith in the right hand.
				e.equip(item, EquipSlot.RIGHT_HAND);
			}
		}
		return e;
	}
	
	/**
	 * Returns false unless both the state file and the entity file exist, which makes
	 * loadOrGenerate generate instead. Any failure while reading is rethrown as an IOException.
	 */
	private boolean load() throws IOException {
		
		WorldStateDao worldStateDao = WorldStateDao.create(name);
		EntityDao entityDao = EntityDao.create(name);
		
		if(worldStateDao.exists() && entityDao.exists()){
			
			try{
				Ge.log.v("Loading world: "+name+"...");
				// Cleared so that a state file with no records is caught by the null check below.
				worldState = null;
				worldStateDao.open(new Visitor<WorldState>() {

					@Override
					public void visit(WorldState item) {
						worldState = WorldState.copy(item, new WorldState());
					}
				});
				worldStateDao.close();
				
				if(worldState==null){
					Ge.log.e("WARNING! Unable to load world state!");
					worldState = new WorldState();
				}
				
				// The pathfinder grid is reset from the terrain before entities load, so each
				// loaded entity's density update lands on a fresh grid.
				S.pathFinder.init(terrain);
				entities = new Entities(size, S.pathFinder);
				
				entityDao.open(new Visitor<Entity>() {

					@Override
					public void visit(Entity item) {
						entities.load(item);
						S.pathFinder.updateDensity(item, item.positionState.x, item.positionState.y);
					}
				});
				entityDao.close();
				// Runs only after every entity has been visited.
				entities.afterLoad();
				
				Ge.log.v("World entities loaded: "+entities.size);
				Ge.log.v("World loaded: "+name);
				
				return true;
			}catch(Exception ex){
				ex.printStackTrace();
				throw new IOException("Unable to load world: "+name, ex);
			}
		}else{
			return false;
		}
	}
	
	/**
	 * One attempt at a random tile. It stops early if the tile's density is above 75, if the
	 * terrain has no generate list, if the terrain has a container, or if the abundancy roll
	 * fails.
	 */
	private void spawnRandomEntity(){
		int x = MathUtils.random(0, size-1);
		int y = MathUtils.random(0, size-1);
		Dna terrainDna = DnaMap.get(terrain.data[y][x]);
		
		if(S.pathFinder.nodes[y][x].dna.density>75)return;
		if(terrainDna.generate==null)return;
		
		int index = MathUtils.random(0, terrainDna.generate.dnas.length-1);
		Dna dynamicDna = DnaMap.get(terrainDna.generate.dnas[index]);
		
		if(terrainDna.container!=null)return;
		
		int rnd = MathUtils.random(100);
		if(rnd>dynamicDna.abundancy)return;
		
		Entity e = generateEntity(dynamicDna, x, y, ENTITY_TYPE_ALL);
		Ge.log.v("Random spawn "+e+" @ "+x+":"+y);
	}

	/**
	 * Writes the world state and then entities items[0..size). On any exception the retry counter
	 * drops by one, so update tries again on its next call until the attempts run out.
	 */
	public void doSave(){
		WorldStateDao worldStateDao = WorldStateDao.create(name);
		EntityDao entityDao = EntityDao.create(name);
		try{
			Ge.log.v("Saving world: "+name+"...");
			
			if(worldState==null){
				worldState = new WorldState();
				Ge.log.v("WorldState not created for: "+name+"...");
			}
			
			worldStateDao.add(worldState);
			worldStateDao.save();
			worldStateDao.close();
			
			for(int i=0; i<entities.size;i++){
				entityDao.add(entities.items[i]);
			}
			entityDao.save();
			entityDao.close();
			
			requestSaveAttempts = 0;
		}catch(Exception ex){
			ex.printStackTrace();
			requestSaveAttempts--;
		}
	}
	
	/**
	 * First, if the DNA has a respawn list, copies the position of the nearest active entity in
	 * S.world whose DNA is on that list, comparing squared distances from dst2. Otherwise it
	 * searches inward from a border. Returns false and leaves p unchanged when neither search
	 * finds a tile.
	 */
	public boolean findSpawnLocation(Entity e, PositionState p){
		
		if(e.dna.respawn!=null && e.dna.respawn.dnas.length>0){
			short[] dnas = e.dna.respawn.dnas;
			
			Set<Dna> set = new HashSet<>();
			for(int i=0;i<dnas.length;i++){
				Dna dna = DnaMap.get(dnas[i]);
				set.add(dna);
			}
			
			float dst = Float.MAX_VALUE;
			Entity closest = null;
			
			for(int i=0;i<S.world.entities.size;i++){
				Entity z = S.world.entities.items[i];
				if(z!=null && z.active && z.dna!=null){
					if(set.contains(z.dna)){
						float tdst = e.dst2(z);
						if(closest==null || tdst<dst){
							dst = tdst;
							closest = z;
						}
					}
				}
			}
			
			if(closest!=null){
				p.x = closest.posX;
				p.y = closest.posY;
				p.terrainDna = (short) S.world.terrainAt(p.x, p.y).id;
				return true;
			}
		}
		
		int locationX = -1;
		int locationY = -1;
		
		// The search line lies within a quarter of the size from the centre; for size 256, q is 64
		// and centerY falls in 64..192.
		int q = size/4;
		int centerY = (size/2) + MathUtils.random(-q, q);
		
		Dna search = null;
		
		// Picks one of four edges at random and walks along the line from that edge until it
		// reaches the first tile whose surface matches 6.
		int pos = MathUtils.random(0, 3);
		
		if(pos==0){ //From top
			for(int i=0;i<size;i++){
				search = terrainAt(centerY, i);
				if(Surface.match(search.surface, 6)){
					locationX = centerY;
					locationY = i;
					break;
				}
			}
		}else if(pos==1){ //From bottom
			for(int i=size-1;i>=0;i--){
				search = terrainAt(centerY, i);
				if(Surface.match(search.surface, 6)){
					locationX = centerY;
					locationY = i;
					break;
				}
			}
		}else if(pos==2){ //From left
			for(int i=0;i<size;i++){
				search = terrainAt(i, centerY);
				if(Surface.match(search.surface, 6)){
					locationX = i;
					locationY = centerY;
					break;
				}
			}
		}else if(pos==3){ //From right
			for(int i=size-1;i>=0;i--){
				search = S.world.terrainAt(i, centerY);
				if(Surface.match(search.surface, 6)){
					locationX = i;
					locationY = centerY;
					break;
				}
			}
		}
		
		if(locationX!=-1 && locationY!=-1 && search!=null){
			p.x = locationX;
			p.y = locationY;
			p.terrainDna = (short) search.id;
			return true;
		}
		
		return false;
	}
	
	public void generate(){
		
		Ge.log.v("Generating new world of size: "+size);

		worldState = new WorldState();
		// The time starts at 8*60, which is 480.
		worldState.time = 8*60;
		timeScale = 1f;
		generationProgress = 0;
		spawnOnlyStaticEntities = true;
		
		generationProgress = 10;
		
		// The pathfinder must be initialised before createEntities reads node density. S.world is
		// set before entities are created.
		S.pathFinder.init(terrain);
		S.world = this;
		entities = new Entities(size, S.pathFinder);
        
        terrainSpawners.clear();
		createEntities(ENTITY_TYPE_STATIC);
		
		generationProgress = 20;
        
        createSpawnedEntities();

		generationProgress = 30;

		// Progress runs from 30 up to 79 during evolving; at i = 5000 it is 5000*50/10000 + 30 =
		// 55.
		int evolveCount = 10000;
		Ge.log.v("Evolving the static world "+evolveCount+" times...");
		
		entities.update(1);
		
        for(int i=0;i<evolveCount;i++){
        	entities.evolve();
        	
        	generationProgress = i*50/evolveCount + 30;
        }
        
        Ge.log.v("Static entities generated: "+entities.size);

        spawnOnlyStaticEntities = false;
        
		// The dynamic pass runs after evolving, so it skips tiles that static growth has made
		// denser than 75.
		createEntities(ENTITY_TYPE_DYNAMIC);
		
		generationProgress = 90;
		
		//Map spawned entities
		File mapFile = Ge.files.internal("data/maps/"+name+".xml");
		if(mapFile.exists()){
			try {
				XmlReader reader = new XmlReader();
				XmlReader.Element map = reader.parse(mapFile.read());
				// Each spawn element names a DNA and an x and y. The type is chosen from the DNA's
				// speed so that generateEntity's filter always lets it through. Only
				// SerializationException is caught here.
				for(XmlReader.Element spawn : map.getChildrenByNameRecursively("spawn")){
					Dna dna = DnaMap.get(spawn.getAttribute("dna"));
					int x = spawn.getIntAttribute("x");
					int y = spawn.getIntAttribute("y");
					Entity e = generateEntity(dna, x, y, dna.speed>0 ? ENTITY_TYPE_DYNAMIC : ENTITY_TYPE_STATIC);
					Ge.log.v("Map spawned: "+e);
				}
			} catch (SerializationException e1) {
				e1.printStackTrace();
			}
		}
		
		Ge.log.v("World generated: "+name+" with "+entities.size+" entities");
        
        // Progress reaches 100 only after the save call returns.
        doSave();
        
        generationProgress = 100;
	}
	
	public Entity initPlayer(String username){
		Entity e = null;
		
		// Looks up an existing player by username; the null checks are needed because entries in
		// items can be null.
		for(Entity z : entities.items){
			if(z!=null){
				if(z.charState!=null){
					if(username.equals(z.charState.username)){
						e = z;
						break;
					}
				}
			}
		}
		
		if(e==null){
			
			String[] players = new String[]{"Player1", "Player2", "Player3", "Player4"};
			// random(3) returns 0 to 3, covering all four player DNA names.
			int index = MathUtils.random(3);
			
			e = entities.create(DnaMap.get(players[index]));
			
			CharState charState = new CharState();
			charState.name = "Player";
			charState.username = username;
			e.setCharState(charState);
			
			PositionState position = new PositionState();
			
			Session s = S.sessions.getRandomSession();
			
			// A new player starts at the position of a random session's player, or on the border
			// search when there is none.
			if(s!=null && s.player!=null){
				position.x = s.player.posX;
				position.y = s.player.posY;
			}else{
				findSpawnLocation(e, position); //From border
			}
			
			e.setPositionState(position);
			
			Ge.log.v("New player created ("+e.charState.name+" as "+e.dnaState.dna.name+") at "+e.positionState.x+":"+e.positionState.y);
		}else{
			Ge.log.v("Loaded player ("+e.charState.name+" as "+e.dnaState.dna.name+") at "+e.positionState.x+":"+e.positionState.y);
			// Returning players keep their stored position and only reload their inventory.
			entities.loadInventory(e);
		}
		
		e.controlled = true;
		e.connected = true;
		e.requestBroadcastContainer = true;
		e.requestBroadcastStates = true;
		
		return e;
	}
	
	public void loadOrGenerate() throws IOException {
		if(!load()){
			generate();
		}
		
		// Set only after load or generate returns; if load throws, loading stays true.
		loading = false;
	}
	
	public void save(){
		// Defers the write to the next update or updatePaused call.
		requestSaveAttempts = 3;
	}
	
	/**
	 * Takes x then y, but indexes data[y][x] to match the grid layout.
	 */
	public Dna terrainAt(int x, int y){
		return DnaMap.get(terrain.data[y][x]);
	}

	public void update(float delta){
		
		if(requestSaveAttempts>0){
			doSave();
		}
		
		if(entities!=null){
			// Runs the body once for each whole step below timeScale, each with the full delta:
			// timeScale 2.5 runs 3 times (i = 0, 1, 2), and 0 runs none, which stops both time and
			// spawning.
			for(int i=0;i<timeScale;i++){
		        entities.update(delta);
		        minuteTime += delta;
		        
		        // With delta 0.4, minuteTime goes 0.4, 0.8, 1.2, so a minute passes on every third
		        // iteration. Each new minute is broadcast to all sessions with code 16.
		        if(minuteTime>1){
		        	minuteTime = 0;
		        	worldState.increaseMinute();
		        	S.sessions.broadcast(16, worldState);
		        }
		        
		        randomSpawnTimer+=delta;
		        if(randomSpawnTimer>RANDOM_SPAWN_RATE){
		        	randomSpawnTimer = 0;
		        	spawnRandomEntity();
		        }
			}
	    }
	}
	
	/**
	 * While paused, only pending save requests are handled.
	 */
	public void updatePaused(){
		if(requestSaveAttempts>0){
			doSave();
		}
	}
}
