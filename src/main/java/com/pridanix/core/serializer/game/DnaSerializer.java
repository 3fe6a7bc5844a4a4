package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.dna.ActiveHours;
import com.pridanix.api.dna.Cast;
import com.pridanix.api.dna.Container;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Extract;
import com.pridanix.api.dna.Generate;
import com.pridanix.api.dna.Light;
import com.pridanix.api.dna.Morph;
import com.pridanix.api.dna.Recipe;
import com.pridanix.api.dna.Respawn;
import com.pridanix.api.dna.Spawn;
import com.pridanix.api.dna.Split;

import java.nio.ByteBuffer;

/**
 * Layout: fixed fields, then a feature bit mask, then the optional blocks the mask names, then the
 * recipe count and lists, and finally equip. readContent must consume fields in exactly the order
 * writeContent emits them, so any change has to be made on both sides.
 */
public class DnaSerializer extends Serializer<Dna> {
    /**
     * Each flag is a distinct power of two so several can be combined in one mask. A new flag
     * needs an unused bit, such as 1024.
     */
    static final int SPAWN = 1;
    static final int MORPH = 2;
    static final int SPLIT = 4;
    static final int GENERATE = 8;
    static final int LIGHT = 16;
    static final int ACTIVE_HOURS = 32;
    static final int EXTRACT = 64;
    static final int CONTAINER = 128;
    static final int CAST = 256;
    static final int RESPAWN = 512;

    @Override
    public Dna alloc() {
        return new Dna();
    }

    @Override
    public void free(Dna dna) {

    }

    @Override
    protected void readContent(Dna dna, ByteBuffer data) {
        dna.id = data.getShort();
        dna.name = readUTF(data);
        // Boolean fields read as true only for byte 1. The writer emits 0 or 1.
        dna.starve = data.get() == 1;
        dna.terrainLevel = data.get();
        dna.maxHealth = data.getShort();
        dna.maxStamina = data.getShort();
        dna.actions = data.getInt();
        dna.color = data.getInt();
        dna.range = data.getShort();
        dna.actionRange = data.getFloat();

        dna.intelligence.targeting = data.get();
        dna.intelligence.pathMode = data.get();
        dna.intelligence.pathRange = data.getShort();

        dna.rate = data.getFloat();
        dna.abundancy = data.get();
        dna.surface = data.get();
        dna.mobility = data.getInt();
        dna.fly = data.getShort();
        dna.height = data.get();
        dna.bounds = data.get();
        dna.density = data.get();
        dna.speed = data.get();
        dna.group = data.getInt();
        dna.modify = data.getInt();
        dna.modifyHealth = data.getShort();
        dna.modifyStamina = data.getShort();
        dna.modifySpeed = data.getShort();
        dna.modifyAccumulate = data.get() == 1;
        dna.modifyRange = data.getShort();
        dna.chase = data.getInt();
        dna.evade = data.getInt();
        dna.follow = data.getInt();
        dna.switchTo = data.getShort();
        dna.splash = data.getShort();
        dna.stack = data.getShort();

        // bit mask telling which optional blocks follow
        int features = data.getInt();

        // The order of the blocks comes from the order of these checks, not from the bit values.
        // CONTAINER (128) comes first and SPAWN (1) second, and the writer uses the same order.
        if ((features & CONTAINER) == CONTAINER) {
            dna.container = new Container();
            dna.container.size = data.get();
            dna.container.dnas = readShorts(data);
            dna.container.stash = data.get() == 1;
        }

        if ((features & SPAWN) == SPAWN) {
            dna.spawn = new Spawn();
            dna.spawn.interval = data.getShort();
            dna.spawn.range = data.getShort();
            dna.spawn.dnas = readShorts(data);
        }

        if ((features & RESPAWN) == RESPAWN){
            dna.respawn = new Respawn();
            dna.respawn.dnas = readShorts(data);
        }

        if ((features & MORPH) == MORPH) {
            dna.morph = new Morph();
            dna.morph.delay = data.getShort();
            dna.morph.dnas = readShorts(data);
        }

        if ((features & SPLIT) == SPLIT) {
            dna.split = new Split();
            dna.split.random = data.get() == 1;
            dna.split.range = data.getShort();
            dna.split.amountsAndDnas = readShorts(data);
        }

        if ((features & GENERATE) == GENERATE) {
            dna.generate = new Generate();
            dna.generate.interval = data.getShort();
            dna.generate.dnas = readShorts(data);
        }

        if ((features & LIGHT) == LIGHT) {
            dna.light = new Light();
            dna.light.range = data.getFloat();
            dna.light.r = data.getFloat();
            dna.light.g = data.getFloat();
            dna.light.b = data.getFloat();
        }

        if ((features & ACTIVE_HOURS) == ACTIVE_HOURS) {
            dna.activeHours = new ActiveHours();
            dna.activeHours.start = data.get();
            dna.activeHours.end = data.get();
        }

        if ((features & EXTRACT) == EXTRACT) {
            dna.extract = new Extract();
            dna.extract.dna = data.getShort();
            dna.extract.surfaces = data.getInt();
        }

        if ((features & CAST) == CAST) {
            dna.cast = new Cast();
            dna.cast.dnas = readShorts(data);
            dna.cast.spawn = data.get() == 1;
            dna.cast.speed = data.getFloat();
        }

        // The count travels as a signed byte, so only 0..127 recipes round-trip. A count of 128
        // reads back as -128 and the loop is skipped.
        int recipesCount = data.get();
        // A zero count creates no array, so recipes keeps the value the Dna already had.
        if (recipesCount > 0) {
            dna.recipes = new Recipe[recipesCount];
            for (int i = 0; i < dna.recipes.length; i++) {
                dna.recipes[i] = new Recipe();
                dna.recipes[i].ingredients = readShorts(data);
            }
        }

        dna.equip = data.getInt();
    }

    @Override
    public int size() {
        // The name and the short lists vary in length, so no fixed size is given.
        return 0;
    }

    @Override
    protected void writeContent(Dna dna, ByteBuffer data) {
        // The id is narrowed to short. Values outside -32768..32767 wrap.
        data.putShort((short) dna.id);
        writeUTF(data, dna.name);
        data.put((byte) (dna.starve ? 1 : 0));
        data.put(dna.terrainLevel);
        data.putShort(dna.maxHealth);
        data.putShort(dna.maxStamina);
        data.putInt(dna.actions);
        data.putInt(dna.color);
        data.putShort(dna.range);
        data.putFloat(dna.actionRange);

        data.put(dna.intelligence.targeting);
        data.put(dna.intelligence.pathMode);
        data.putShort(dna.intelligence.pathRange);

        data.putFloat(dna.rate);
        data.put(dna.abundancy);
        // surface is narrowed to a single byte.
        data.put((byte) dna.surface);
        data.putInt(dna.mobility);
        data.putShort(dna.fly);
        data.put(dna.height);
        data.put(dna.bounds);
        data.put(dna.density);
        data.put(dna.speed);
        data.putInt(dna.group);
        data.putInt(dna.modify);
        data.putShort(dna.modifyHealth);
        data.putShort(dna.modifyStamina);
        data.putShort(dna.modifySpeed);
        data.put((byte) (dna.modifyAccumulate ? 1 : 0));
        data.putShort(dna.modifyRange);
        data.putInt(dna.chase);
        data.putInt(dna.evade);
        data.putInt(dna.follow);
        data.putShort(dna.switchTo);
        data.putShort(dna.splash);
        data.putShort(dna.stack);

        // The mask marks each optional part that is non-null. A block is written only when its bit
        // is set, which keeps the reader aligned with the writer.
        int features = 0;
        if (dna.container != null) {
            features |= CONTAINER;
        }

        if (dna.spawn != null) {
            features |= SPAWN;
        }

        if (dna.respawn != null) {
            features |= RESPAWN;
        }

        if (dna.morph != null) {
            features |= MORPH;
        }

        if (dna.split != null) {
            features |= SPLIT;
        }

        if (dna.generate != null) {
            features |= GENERATE;
        }

        if (dna.light != null) {
            features |= LIGHT;
        }

        if (dna.activeHours != null) {
            features |= ACTIVE_HOURS;
        }

        if (dna.extract != null) {
            features |= EXTRACT;
        }

        if (dna.cast != null) {
            features |= CAST;
        }

        data.putInt(features);

        // These blocks must follow the same order that readContent checks them in.
        if (dna.container != null) {
            data.put(dna.container.size);
            writeShorts(dna.container.dnas, data);
            data.put((byte) (dna.container.stash ? 1 : 0));
        }

        if (dna.spawn != null) {
            data.putShort(dna.spawn.interval);
            data.putShort(dna.spawn.range);
            writeShorts(dna.spawn.dnas, data);
        }

        if (dna.respawn != null) {
            writeShorts(dna.respawn.dnas, data);
        }

        if (dna.morph != null) {
            data.putShort(dna.morph.delay);
            writeShorts(dna.morph.dnas, data);
        }

        if (dna.split != null) {
            data.put((byte) (dna.split.random ? 1 : 0));
            data.putShort(dna.split.range);
            writeShorts(dna.split.amountsAndDnas, data);
        }

        if (dna.generate != null) {
            data.putShort(dna.generate.interval);
            writeShorts(dna.generate.dnas, data);
        }

        if (dna.light != null) {
            data.putFloat(dna.light.range);
            data.putFloat(dna.light.r);
            data.putFloat(dna.light.g);
            data.putFloat(dna.light.b);
        }

        if (dna.activeHours != null) {
            data.put(dna.activeHours.start);
            data.put(dna.activeHours.end);
        }

        if (dna.extract != null) {
            data.putShort(dna.extract.dna);
            data.putInt(dna.extract.surfaces);
        }

        if (dna.cast != null) {
            writeShorts(dna.cast.dnas, data);
            data.put((byte) (dna.cast.spawn ? 1 : 0));
            data.putFloat(dna.cast.speed);
        }

        // Null recipes are written as a count of 0, which the reader turns back into no array.
        if (dna.recipes != null) {
            data.put((byte) dna.recipes.length);
            for (int i = 0; i < dna.recipes.length; i++) {
                writeShorts(dna.recipes[i].ingredients, data);
            }
        } else {
            data.put((byte) 0);
        }

        // equip is always the last field. The reader takes it after the recipe lists.
        data.putInt(dna.equip);
    }
}
