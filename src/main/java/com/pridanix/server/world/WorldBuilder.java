/*
 * Builds terrain by procedure into world.terrain.data from three Perlin noise fields and a falloff
 * around the map centre. Each tile's elevation is mapped to a terrain level taken from DNA by
 * setupDnas, and the scan records a start position near the coast. Every drawn tile may also get a
 * static entity, so world.entities must exist first. The generateDynamicEntities pass relies on
 * startX and startY set by generate, since both passes keep entities at least 5 tiles from the
 * start.
 */
package com.pridanix.server.world;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.PerlinNoise;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class WorldBuilder {

	public int startX;
	public int startY;
	private Level[] levels;
	private Dna lakeDna;
	private Dna oceanDna;
	private Dna deepOceanDna;
	
	class Level {
		final ArrayList<Dna> dnas = new ArrayList<Dna>();
		
		public Level(){
			
		}
		
		public void add(Dna dna){
			dnas.add(dna);
		}
		
		/**
		 * The first DNA is the default. A later one takes over when dst is under its range and
		 * either the current pick has range 0 or the later one's range is smaller. For example,
		 * with A (range 0), B (100) and C (40), dst 30 gives C and dst 60 gives B.
		 */
		public Dna inRange(float dst){
			Dna o = null;
			for(int i=0;i<dnas.size();i++){
				Dna dna = dnas.get(i);
				if(o==null){
					o = dna;
				}else if(dst<dna.range && (o.range==0 || dna.range<o.range)){
					o = dna;
				}
			}
			return o;
		}
	}

	private void draw(World world, int x, int y, Dna terrainDna){
		// The DNA id is stored as a byte. The entity is then checked against the start position as
		// it stands at this point in the scan.
		world.terrain.data[y][x] = (byte) terrainDna.id;
		drawEntity(world, x, y, terrainDna, true);
	}
	
	public void generate(World world){
		
		setupDnas();
		
		boolean found = false;
		// Once set, the start location is no longer updated
		boolean locked = false;
		
		PerlinNoise noise = new PerlinNoise();
		PerlinNoise noise2 = new PerlinNoise(200);
		PerlinNoise noise3 = new PerlinNoise(300);
		
		float center = ((float)world.size/2f);
		
		startX = (int) center;
		startY = (int) center;
		
		for(int x=0;x<world.size;x++){
			for(int y=0;y<world.size;y++){
				double d1 = center-x;
				double d2 = center-y;
				// l1 is the plain distance from the centre and later picks a DNA within a level;
				// l2 adds a warp of noise times 50 and shapes the coastline.
				float l1 = (float) Math.sqrt(d1*d1+d2*d2);
				
				float warp = noise2.noise2((float)x/100f, (float)y/100f)*50f;
				d1 = center-x+warp;
				d2 = center-y+warp;
				float l2 = (float) Math.sqrt(d1*d1+d2*d2);
				
				float nl = l2/center;
				// After scaling, a tile is deep ocean once l2 passes about 0.851 of center; for
				// size 512 that is about 217.9 tiles from the centre.
				nl = nl*1.175f; //Increase continent size
				float border = 1;
				
				if(nl>1){ //Border deep ocean
					noise2.noise2((float)x/50f, (float)y/50f);
					draw(world, x, y, deepOceanDna);
					continue;
				}else if(nl>0.89f){ //Shallow ocean/flat land border
					draw(world, x, y, oceanDna);
					continue;
				}else if(nl>0.70f){ //Steep mountains land border
					// The ramp shrinks toward the coast: nl 0.8 gives r = 0.667, which caps
					// elevation through border.
					float r = (1f - nl)/0.3f;
					border = r*(0.25f + noise2.noise2((float)x/30f, (float)y/30f))*2f;
				}

				float e1 = (0.25f + noise.noise2((float)x/370f, (float)y/370f))*3.f;
				float e2 = 0.25f + noise2.noise2((float)x/40f, (float)y/40f);
				
				// mid sets an elevation floor that is highest at the centre, which raises the land
				// inland.
				float mid = 0.8f-nl*nl;
				
				float e = Math.min(
						Math.max(e1 + e2, mid), 
						border
				);
				
				boolean lake = e>=0.5f ? true : false;
				float water = noise3.noise2((float)x/10f, (float)y/10f)*1.25f;
				e = Math.min(e - (lake ? water : 0), border); //fake water level
				
				// The level index is clamped to 1..length-1, so level 0 comes only from the
				// deep-ocean branch. With 8 levels and e = 0.4, round(3.2) gives level 3.
				int levelIdx = MathUtils.round(levels.length*e);
				
				if(levelIdx>=levels.length)levelIdx = levels.length-1;
				if(levelIdx<1)levelIdx = 1; //min water level
				
				// Only tiles that began at elevation 0.5 or more and were pulled down to level 1
				// or below by the water noise become lakes.
				if(lake && levelIdx<=1){
					draw(world, x, y, lakeDna);
					continue;
				}
				
				// While unlocked, the last tile with nl above 0.5 at level 2 becomes the start.
				// The start locks at the first tile above level 2 after one has been found,
				// following the scan order of x first, then y.
				if(!locked){
					if(nl>0.5f && levelIdx==2){
						startX = x;
						startY = y;
						found = true;
					}
					if(found && levelIdx>2){
						locked = true;
					}
				}
				
				Level level = levels[levelIdx];
				draw(world, x, y, level.inRange(l1));
			}
		}
	}
	
	public void generateDynamicEntities(World world, PathFinder pathFinder){
		for(int x=0;x<world.size;x++){
			for(int y=0;y<world.size;y++){
				Dna terrainDna = DnaMap.get(world.terrain.data[y][x]);
				// This pass uses a density limit of 50.
				if(pathFinder.nodes[y][x].dna.density<=50){
					Entity e = drawEntity(world, x, y, terrainDna, false);
					if(e!=null){
						pathFinder.updateDensity(e, x, y);
					}
				}
			}
		}
	}
	
	private Entity drawEntity(World world, int x, int y, Dna terrainDna, boolean onlyStatic){
		if(terrainDna.generate!=null){
			float r = MathUtils.random();
			if(r>0.9f){
				int index = MathUtils.random(0, terrainDna.generate.dnas.length-1);
				Dna dynamicDna = DnaMap.get(terrainDna.generate.dnas[index]);
				int rnd = MathUtils.random(100);
				if(rnd<=dynamicDna.abundancy){
					return generateEntity(world, dynamicDna, x, y, onlyStatic);
				}
			}
		}
		return null;
	}
	
	private Entity generateEntity(World world, Dna dna, int x, int y, boolean onlyStatic){
		Entity e = null;
		
		boolean ok = true;
		if(onlyStatic && dna.speed>0)ok=false;
		if(!onlyStatic && dna.speed==0)ok=false;
		
		if(ok){
			float dx = startX - x;
			float dy = startY - y;
			float distanceToStart = (float) Math.sqrt((dx*dx) + (dy*dy));
			
			// Skips tiles closer than 5 in straight-line distance to the start. With the start at
			// (100,100), tile (103,104) is exactly 5 away and is still used.
			if(distanceToStart<5)
				return null;
			
			e = world.entities.create(dna, x, y);
			e.tickCount = MathUtils.random(59);
			if(dna.starve){
				e.lifeState.health = (short) MathUtils.random(dna.maxHealth/2, dna.maxHealth);
				e.lifeState.stamina = (short) MathUtils.random(dna.maxStamina/2, dna.maxStamina);
				e.setLifeState(e.lifeState);
			}
		}
		return e;
	}
	
	private void setupDnas(){
		TreeSet<Dna> tree = new TreeSet<Dna>(new Comparator<Dna>() {

			@Override
			public int compare(Dna o1, Dna o2) {
				// The comparator never returns 0, so DNAs on the same level are all kept rather
				// than dropped as duplicates. Equal levels keep the order of DnaMap.listAll, which
				// makes the first listed DNA each level's inRange default.
				return o1.terrainLevel<o2.terrainLevel ? -1 : 1;
			}
		});
		
		int levelCount = 0;
		
		for(Dna d : DnaMap.listAll()){
			// terrainLevel -1 marks the lake; 0 and other negative values are ignored. Positive
			// levels map to levels[terrainLevel-1].
			if(d.terrainLevel==-1){
				lakeDna = d;
			}else if(d.terrainLevel>0){
				tree.add(d);
				if(d.terrainLevel>levelCount)levelCount = d.terrainLevel;
			}
		}
		
		levels = new Level[levelCount];
		
		for(Dna dna : tree){
			Level level = levels[dna.terrainLevel-1];
			if(level==null)level = new Level();
			level.add(dna);
			levels[dna.terrainLevel-1] = level;
		}
		
		// The first DNA on level 1 is used as deep ocean and the first on level 2 as ocean.
		deepOceanDna = levels[0].dnas.get(0);
		oceanDna = levels[1].dnas.get(0);
	}
}
