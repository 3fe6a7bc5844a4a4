package com.pridanix.core.api.dna;

import com.pridanix.core.api.Identifiable;

/**
 * Filled by DnaCompiler; other DNAs are referenced by short id, not by object.
 */
public class Dna extends Identifiable {
	public String name;
	public String translatedName;
	/**
	 * Packed as alpha<<24 | blue<<16 | green<<8 | red.
	 */
	public int color;
	public boolean starve;
	public byte terrainLevel;
	public byte visibility;
	public short maxHealth;
	public short maxStamina;
	/**
	 * Health regained per tick at full stamina.
	 */
	public byte heal;
	public int actions;
	public int surface;
	public byte bounds;
	public int mobility;
	public short fly;
	public byte density;
	public byte height;
	public byte speed;
	public byte abundancy;
	public short range;
	public float actionRange;
	public float rate;
	
	public int chase;
	public int evade;
	public int follow;
	public int group;
	
	public final Intelligence intelligence = new Intelligence();
	
	public short modifyHealth;
	public short modifyStamina;
	public short modifySpeed;
	public int modify;
	public boolean modifyAccumulate;
	
	public short modifyRange;
	public Cast cast;

	public Container container;
	
	public Split split;
	public Extract extract;
	
	/**
	 * -1 when there is no splash element, 0 when it is empty.
	 */
	public short splash;
	public Generate generate;
	
	public short stack;
	public Morph morph;
	public short switchTo;
	
	public Spawn spawn;
	public Respawn respawn;
	/**
	 * Null when there are no recipes; DnaMap collects only DNAs where this is non-null.
	 */
	public Recipe[] recipes;
	
	public Light light;
	public ActiveHours activeHours;
	public int equip;

	/**
	 * World level from which it can be built or joins waves.
	 */
	public byte level;
	/**
	 * Removed every expire ticks; 0 never expires.
	 */
	public byte expire;
	/**
	 * Above 0 it starts a wave.
	 */
	public byte wave;
	/**
	 * Keeps spawning the squads of a started wave.
	 */
	public boolean spawnWave;
	/**
	 * Id of the DNA dropped on death; 0 drops nothing.
	 */
	public short drop;
	/**
	 * Ids of the DNAs one of which is created with it; never null.
	 */
	public short[] createWith = new short[0];
}
