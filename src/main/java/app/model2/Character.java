/*
 * Holds the per-character state as public fields on top of what Dna provides, including the
 * inherited species id. An instance initializer gives every Character four empty IdFilters, an
 * empty ids array, an EventLog and a StateFlags before any constructor body runs, so none of these
 * start out null. toString joins the name with the species.
 */
package app.model2;

import game.flags.StateFlags;
import genetics.Dna;

public class Character extends Dna {
    public byte mode;
    public byte flags;
    public short lives;
    public short iconId;
    public boolean active;
    /**
     * Marked transient, so standard Java serialization skips it and it comes back null after
     * deserialization.
     */
    public transient Object cache;
    public String[] tags;
    public Lane appearance;
    public Slots[] slots;
    public Cargo bounds;
    public short spriteId;
    public Trail trail;
    public byte stance;
    public Wheel meshData;
    public byte skill;
    public float angle;
    public short cooldown;
    public float rotation;
    public float velX;
    public float velY;
    public float velZ;
    public HourRange route;
    public byte kind;
    public int experience;
    public Stats stats;
    public int maxExp;
    public boolean frozen;
    public float weight;
    public int lastTick;
    public transient Object userData;
    public BodyData bodyData;
    public Path path;
    public short stamina;
    public byte priority;
    public float height;
    public short width;
    public Collider collider;
    /**
     * Final and created with the object, so callers change its fields but never replace it.
     */
    public final PathOptions options = new PathOptions();
    public Anim anim;
    public int score;
    public float cost;
    public byte group;
    public byte team;
    public float baseHealth;
    public float turnRate;
    public int col;
    public IdFilter includeFilter;
    public short[] ids;
    public short speed;
    public boolean visible;
    public String title;
    public short mana;
    public byte faction;
    public float gold;
    public Motion motion;
    public byte mood;
    public short bonus;
    public boolean ready;
    public short ammo;
    public float sightRange;
    /**
     * Final without an inline value, so it must be assigned exactly once, which the instance
     * initializer does.
     */
    public final EventLog events;
    public short armor;
    public int tick;
    public boolean alive;
    public short rank;
    public Hitbox hitbox;
    public final StateFlags timers;
    public int depth;
    public byte facing;
    public float posX;
    public float posY;
    public int extra;
    public IdFilter excludeFilter;
    public IdFilter hitFilter;
    public int row;
    public String name;
    public Item item;
    public Effect[] effects;
    public short regen;

    public byte priority2;
    public IdFilter dodgeFilter;

    {
        // Runs for every constructor. The filters referenced by accepts checks therefore always
        // exist, even when they hold no entries.
        includeFilter = new IdFilter();
        excludeFilter = new IdFilter();
        hitFilter = new IdFilter();
        dodgeFilter = new IdFilter();
        // An empty array rather than null lets loops over ids run zero times instead of throwing.
        ids = new short[0];
        events = new EventLog();
        // timers is final like events, so the initializer is its only assignment point.
        timers = new StateFlags();
    }

    @Override
    public String toString() {
        // species comes from Dna. A null name is printed as "null" by string concatenation.
        return this.name + " (" + this.species + ")";
    }

}
