/*
 * Encodes a Dna definition as a variable-length record and decodes it back. The record has a long
 * run of fixed scalar fields, then an int mask, then only the optional blocks whose references
 * were non-null when written, then the recipe lists and a short tail of byte fields. writeContent
 * derives the mask from which block references are set, and readContent uses that mask to decide
 * which blocks to consume. Both methods walk the blocks in one fixed sequence. Because nothing on
 * the wire separates fields, one misplaced read shifts every field after it.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.dna.ActiveHours;
import com.pridanix.core.api.dna.Cast;
import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.dna.Generate;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.dna.Morph;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.api.dna.Respawn;
import com.pridanix.core.api.dna.Spawn;
import com.pridanix.core.api.dna.Split;

import java.io.IOException;

/**
 * Layout: fixed fields, then a feature bit mask, then the optional blocks the mask names, then the
 * recipe count and lists (with their prices), equip, and last heal, level, expire, wave and
 * spawnWave. readContent must consume fields in exactly the order writeContent emits them, so any
 * change has to be made on both sides.
 */
public class DnaSerializer extends Serializer<Dna> {
    /**
     * Each flag is a distinct power of two, so each takes one bit of the features int. The bit
     * values do not set the block order. That order is fixed by the sequence of if statements,
     * with container first and cast last.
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
    protected void readContent(Dna dna, MessageInputStream data, int version) throws IOException {
        // id travels as a short, and writeContent narrows it with a cast, so ids outside -32768 to
        // 32767 do not round-trip.
        dna.id = data.readShort();
        dna.name = data.readString();
        // Booleans take one byte each: 1 reads as true and any other value as false.
        dna.starve = data.readByte() == 1;
        dna.terrainLevel = data.readByte();
        dna.maxHealth = data.readShort();
        dna.maxStamina = data.readShort();
        dna.actions = data.readInt();
        dna.color = data.readInt();
        dna.range = data.readShort();
        dna.actionRange = data.readFloat();

        // These three values are stored into the existing dna.intelligence object without creating
        // it, so the Dna handed in must already hold one.
        dna.intelligence.targeting = data.readByte();
        dna.intelligence.pathMode = data.readByte();
        dna.intelligence.pathRange = data.readShort();

        dna.rate = data.readFloat();
        dna.abundancy = data.readByte();
        dna.surface = data.readByte();
        dna.mobility = data.readInt();
        dna.fly = data.readShort();
        dna.height = data.readByte();
        dna.bounds = data.readByte();
        dna.density = data.readByte();
        dna.speed = data.readByte();
        dna.group = data.readInt();
        dna.modify = data.readInt();
        dna.modifyHealth = data.readShort();
        dna.modifyStamina = data.readShort();
        dna.modifySpeed = data.readShort();
        dna.modifyAccumulate = data.readByte() == 1;
        dna.modifyRange = data.readShort();
        dna.chase = data.readInt();
        dna.evade = data.readInt();
        dna.follow = data.readInt();
        dna.switchTo = data.readShort();
        dna.splash = data.readShort();
        dna.stack = data.readShort();

        // bit mask telling which optional blocks follow
        int features = data.readInt();

        // Each present block is built as a fresh object and then filled. When a bit is clear,
        // nothing is read for that block and the field keeps whatever value the Dna already had.
        if ((features & CONTAINER) == CONTAINER) {
            dna.container = new Container();
            dna.container.size = data.readByte();
            dna.container.dnas = data.readShorts();
            dna.container.stash = data.readByte() == 1;
        }

        if ((features & SPAWN) == SPAWN) {
            dna.spawn = new Spawn();
            dna.spawn.interval = data.readShort();
            dna.spawn.range = data.readShort();
            dna.spawn.dnas = data.readShorts();
        }

        if ((features & RESPAWN) == RESPAWN){
            dna.respawn = new Respawn();
            dna.respawn.dnas = data.readShorts();
        }

        if ((features & MORPH) == MORPH) {
            dna.morph = new Morph();
            dna.morph.delay = data.readShort();
            dna.morph.dnas = data.readShorts();
        }

        if ((features & SPLIT) == SPLIT) {
            dna.split = new Split();
            dna.split.random = data.readByte() == 1;
            dna.split.range = data.readShort();
            dna.split.amountsAndDnas = data.readShorts();
        }

        if ((features & GENERATE) == GENERATE) {
            dna.generate = new Generate();
            dna.generate.interval = data.readShort();
            dna.generate.dnas = data.readShorts();
        }

        if ((features & LIGHT) == LIGHT) {
            dna.light = new Light();
            dna.light.range = data.readFloat();
            dna.light.r = data.readFloat();
            dna.light.g = data.readFloat();
            dna.light.b = data.readFloat();
        }

        if ((features & ACTIVE_HOURS) == ACTIVE_HOURS) {
            dna.activeHours = new ActiveHours();
            dna.activeHours.start = data.readByte();
            dna.activeHours.end = data.readByte();
        }

        // extract.surfaces travels as a full int, whereas the top-level surface field is a single
        // byte.
        if ((features & EXTRACT) == EXTRACT) {
            dna.extract = new Extract();
            dna.extract.dna = data.readShort();
            dna.extract.surfaces = data.readInt();
        }

        if ((features & CAST) == CAST) {
            dna.cast = new Cast();
            dna.cast.dnas = data.readShorts();
            dna.cast.spawn = data.readByte() == 1;
            dna.cast.speed = data.readFloat();
        }

        // The count is a single byte. A count of 0 or less creates no array and leaves dna.recipes
        // as it was, which matches the 0 that writeContent emits for null recipes.
        int recipesCount = data.readByte();
        if (recipesCount > 0) {
            dna.recipes = new Recipe[recipesCount];
            for (int i = 0; i < dna.recipes.length; i++) {
                dna.recipes[i] = new Recipe();
                // Each recipe is its ingredient shorts followed by a short price, repeated count
                // times.
                dna.recipes[i].ingredients = data.readShorts();
                dna.recipes[i].price = data.readShort();
            }
        }

        // equip is read only after every recipe list, so a wrong recipe count shifts equip and all
        // later fields.
        dna.equip = data.readInt();

        dna.heal = data.readByte();
        dna.level = data.readByte();
        dna.expire = data.readByte();
        dna.wave = data.readByte();
        dna.spawnWave = data.readByte() == 1;
    }

    @Override
    public int size() {
        // Returns 0 rather than a byte count, because the name string and the short lists make the
        // record length vary.
        return 0;
    }

    @Override
    protected void writeContent(Dna dna, MessageOutputStream data) throws IOException {
        data.writeShort((short) dna.id);
        data.writeString(dna.name);
        data.writeByte((byte) (dna.starve ? 1 : 0));
        data.writeByte(dna.terrainLevel);
        data.writeShort(dna.maxHealth);
        data.writeShort(dna.maxStamina);
        data.writeInt(dna.actions);
        data.writeInt(dna.color);
        data.writeShort(dna.range);
        data.writeFloat(dna.actionRange);

        data.writeByte(dna.intelligence.targeting);
        data.writeByte(dna.intelligence.pathMode);
        data.writeShort(dna.intelligence.pathRange);

        data.writeFloat(dna.rate);
        data.writeByte(dna.abundancy);
        // surface is narrowed to a byte here and read back with readByte, so only its low 8 bits
        // survive.
        data.writeByte((byte) dna.surface);
        data.writeInt(dna.mobility);
        data.writeShort(dna.fly);
        data.writeByte(dna.height);
        data.writeByte(dna.bounds);
        data.writeByte(dna.density);
        data.writeByte(dna.speed);
        data.writeInt(dna.group);
        data.writeInt(dna.modify);
        data.writeShort(dna.modifyHealth);
        data.writeShort(dna.modifyStamina);
        data.writeShort(dna.modifySpeed);
        data.writeByte((byte) (dna.modifyAccumulate ? 1 : 0));
        data.writeShort(dna.modifyRange);
        data.writeInt(dna.chase);
        data.writeInt(dna.evade);
        data.writeInt(dna.follow);
        data.writeShort(dna.switchTo);
        data.writeShort(dna.splash);
        data.writeShort(dna.stack);

        // The mask is built from which optional references are non-null and is written before any
        // block, so the reader knows what follows before it reaches it.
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

        // Example: a Dna with only spawn and light set gives 1 | 16 = 17. readContent then reads
        // the spawn block, then the light block, and skips all the others.
        data.writeInt(features);

        // Blocks must be written in the same sequence as the if statements in readContent.
        // Swapping two here without swapping them there makes the reader take one block's bytes as
        // another's.
        if (dna.container != null) {
            data.writeByte(dna.container.size);
            data.writeShorts(dna.container.dnas);
            data.writeByte((byte) (dna.container.stash ? 1 : 0));
        }

        if (dna.spawn != null) {
            data.writeShort(dna.spawn.interval);
            data.writeShort(dna.spawn.range);
            data.writeShorts(dna.spawn.dnas);
        }

        if (dna.respawn != null) {
            data.writeShorts(dna.respawn.dnas);
        }

        if (dna.morph != null) {
            data.writeShort(dna.morph.delay);
            data.writeShorts(dna.morph.dnas);
        }

        if (dna.split != null) {
            data.writeByte((byte) (dna.split.random ? 1 : 0));
            data.writeShort(dna.split.range);
            data.writeShorts(dna.split.amountsAndDnas);
        }

        if (dna.generate != null) {
            data.writeShort(dna.generate.interval);
            data.writeShorts(dna.generate.dnas);
        }

        if (dna.light != null) {
            data.writeFloat(dna.light.range);
            data.writeFloat(dna.light.r);
            data.writeFloat(dna.light.g);
            data.writeFloat(dna.light.b);
        }

        if (dna.activeHours != null) {
            data.writeByte(dna.activeHours.start);
            data.writeByte(dna.activeHours.end);
        }

        if (dna.extract != null) {
            data.writeShort(dna.extract.dna);
            data.writeInt(dna.extract.surfaces);
        }

        if (dna.cast != null) {
            data.writeShorts(dna.cast.dnas);
            data.writeByte((byte) (dna.cast.spawn ? 1 : 0));
            data.writeFloat(dna.cast.speed);
        }

        if (dna.recipes != null) {
            // The array length is written as one byte, so only its low 8 bits are carried.
            data.writeByte((byte) dna.recipes.length);
            for (int i = 0; i < dna.recipes.length; i++) {
                data.writeShorts(dna.recipes[i].ingredients);
                data.writeShort(dna.recipes[i].price);
            }
        } else {
            // A null recipes array is sent as a count of 0, which readContent treats as no
            // recipes.
            data.writeByte((byte) 0);
        }

        // The reader takes equip and the fields after it once the recipe lists are read.
        data.writeInt(dna.equip);

        data.writeByte(dna.heal);
        data.writeByte(dna.level);
        data.writeByte(dna.expire);
        data.writeByte(dna.wave);
        data.writeByte((byte) (dna.spawnWave ? 1 : 0));
    }
}
