/*
 * Converts a Character to and from a flat binary record with no field tags or lengths, so readFrom
 * must consume exactly the sequence writeTo produces. The record is a long run of fixed scalars,
 * four IdFilter blocks, a bit mask naming which of thirteen optional sub-objects follow, two
 * byte-counted arrays, more scalars, an events block and a byte-counted string list. The private
 * readTransform and writeTransform helpers encode every IdFilter, including the one inside Path.
 * getVersion reports 0 and readFrom never looks at its version argument.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.model2.Anim;
import app.model2.BodyData;
import app.model2.Cargo;
import app.model2.Character;
import app.model2.Collider;
import app.model2.Effect;
import app.model2.HourRange;
import app.model2.Hitbox;
import app.model2.IdFilter;
import app.model2.Item;
import app.model2.Lane;
import app.model2.Motion;
import app.model2.Path;
import app.model2.Slots;
import app.model2.Stats;
import app.model2.Trail;
import app.model2.Wheel;
import app.persist.Serializer;
import java.io.IOException;

/**
 * Any field added to Character must go in at the same position in both readFrom and writeTo; a
 * change made on one side only shifts every later value in the record.
 */
public class LevelCodec extends Serializer<Character> {

	/**
	 * Reads one IdFilter as two ints followed by two compact values, in the order writeTransform
	 * emits them, and returns a new object on each call.
	 */
	private IdFilter readTransform(DataReader dr) throws IOException {
		IdFilter tr = new IdFilter();
		tr.primaryCount = dr.readInt();
		tr.secondaryCount = dr.readInt();
		tr.allowIds = dr.readCompact();
		tr.denyIds = dr.readCompact();
		return tr;
	}

	/**
	 * tr is dereferenced directly, so a null filter makes writeTo fail with a
	 * NullPointerException.
	 */
	private void writeTransform(IdFilter tr, DataWriter dw) throws IOException {
		dw.writeInt(tr.primaryCount);
		dw.writeInt(tr.secondaryCount);
		dw.writeCompact(tr.allowIds);
		dw.writeCompact(tr.denyIds);
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public Character create() {
		return new Character();
	}

	/**
	 * Fills an existing Character in wire order; nested holders such as timers, options and events
	 * are assigned into rather than created, so data must already contain them.
	 */
	@Override
	public void readFrom(Character data, DataReader dr, int version) throws IOException {
		// Read as a signed short, so a typeId outside -32768..32767 comes back changed after
		// writeTo narrows it.
		data.typeId = dr.readShort();
		data.name = dr.readString();
		data.experience = dr.readInt();
		data.timers.value = dr.readInt();
		data.lastTick = dr.readInt();
		data.ready = dr.readBoolean();
		data.visible = dr.readBoolean();
		data.stance = dr.readByte();
		data.gold = dr.readFloat();
		data.flags = dr.readByte();
		data.maxExp = dr.readInt();
		data.kind = dr.readByte();
		data.angle = dr.readFloat();
		data.weight = dr.readFloat();
		data.col = dr.readInt();
		data.level = dr.readShort();
		data.damage = dr.readFloat();
		data.options.tier = dr.readByte();
		data.options.grade = dr.readByte();
		data.options.weight = dr.readShort();
		data.baseHealth = dr.readFloat();
		data.skill = dr.readByte();
		data.row = dr.readInt();
		data.depth = dr.readInt();
		data.armor = dr.readShort();
		data.rank = dr.readByte();
		data.mood = dr.readByte();
		data.faction = dr.readByte();
		data.tick = dr.readInt();
		data.score = dr.readInt();
		data.stamina = dr.readShort();
		data.width = dr.readShort();
		data.layer = dr.readShort();
		data.mana = dr.readShort();
		data.lives = dr.readShort();
		data.frozen = dr.readBoolean();
		data.alive = dr.readBoolean();
		data.mode = dr.readByte();
		data.group = dr.readByte();
		data.team = dr.readByte();
		data.posX = dr.readFloat();
		data.posY = dr.readFloat();
		data.posZ = dr.readFloat();
		data.velX = dr.readFloat();
		data.velY = dr.readFloat();
		data.velZ = dr.readFloat();
		data.turnRate = dr.readFloat();
		// The filters come in a fixed order: include, exclude, hit, dodge. Swapping two here
		// without doing the same in writeTo would exchange their contents without any error.
		data.includeFilter = readTransform(dr);
		data.excludeFilter = readTransform(dr);
		data.hitFilter = readTransform(dr);
		data.dodgeFilter = readTransform(dr);
		data.spriteId = dr.readShort();
		data.iconId = dr.readShort();
		data.bonus = dr.readShort();
		data.speed = dr.readShort();
		{
			// bit mask telling which optional sections follow
			int flags = dr.readInt();
			// Sections are read in a fixed order that is not bit order: 0x80 first, then 0x01,
			// 0x200, 0x02 and so on. With flags 0x81, the appearance section comes before the
			// collider section. A sub-object whose bit is clear is left as it already was in data.
			if ((flags & 0x00000080) == 0x00000080) {
				data.appearance = new Lane();
				data.appearance.kind = dr.readByte();
				data.appearance.codes = dr.readCompact();
				// Stored as a byte; only 1 reads as true and any other value gives false.
				data.appearance.enabled = dr.readByte() == 1;
			}
			if ((flags & 0x00000001) == 0x00000001) {
				data.collider = new Collider();
				data.collider.first = dr.readShort();
				data.collider.second = dr.readShort();
				data.collider.triggers = dr.readCompact();
			}
			if ((flags & 0x00000200) == 0x00000200) {
				data.bodyData = new BodyData();
				data.bodyData.points = dr.readCompact();
			}
			if ((flags & 0x00000002) == 0x00000002) {
				data.trail = new Trail();
				data.trail.index = dr.readShort();
				data.trail.path = dr.readCompact();
				data.trail.looping = dr.readBoolean();
			}
			if ((flags & 0x00000004) == 0x00000004) {
				data.anim = new Anim();
				data.anim.time = dr.readFloat();
				data.anim.keys = dr.readCompact();
				data.anim.mode = dr.readByte();
			}
			if ((flags & 0x00000008) == 0x00000008) {
				data.hitbox = new Hitbox();
				data.hitbox.radius = dr.readShort();
				data.hitbox.shape = dr.readCompact();
			}
			if ((flags & 0x00000010) == 0x00000010) {
				data.stats = new Stats();
				data.stats.minX = dr.readFloat();
				data.stats.minY = dr.readFloat();
				data.stats.maxX = dr.readFloat();
				data.stats.maxY = dr.readFloat();
			}
			if ((flags & 0x00000020) == 0x00000020) {
				data.route = new HourRange();
				data.route.start = dr.readByte();
				data.route.end = dr.readByte();
			}
			if ((flags & 0x00000040) == 0x00000040) {
				data.motion = new Motion();
				data.motion.speedIndex = dr.readShort();
				data.motion.frames = dr.readCompact();
				data.motion.phase = dr.readByte();
			}
			if ((flags & 0x00000100) == 0x00000100) {
				data.cargo = new Cargo();
				data.cargo.items = dr.readCompact();
				// Uses the same 1-means-true byte encoding as appearance.enabled.
				data.cargo.active = dr.readByte() == 1;
				data.cargo.weight = dr.readFloat();
				data.cargo.height = dr.readFloat();
			}
			if ((flags & 0x00000400) == 0x00000400) {
				data.wheel = new Wheel();
				data.wheel.scale = dr.readFloat();
				data.wheel.sectorX = dr.readByte();
				data.wheel.sectorY = dr.readByte();
				data.wheel.sectorZ = dr.readByte();
				data.wheel.linkedIds = dr.readCompact();
				data.wheel.blockedIds = dr.readCompact();
			}
			if ((flags & 0x00000800) == 0x00000800) {
				data.item = new Item();
				data.item.label = dr.readString();
			}
			if ((flags & 0x00001000) == 0x00001000) {
				data.path = new Path();
				data.path.weight = dr.readFloat();
				data.path.cost = dr.readFloat();
				data.path.steps = dr.readByte();
				data.path.priority = dr.readShort();
				// pathState is not created here, so a freshly constructed Path must already supply
				// it.
				data.path.pathState.state = dr.readByte();
				data.path.pathState.phase = dr.readByte();
				// Path carries a full IdFilter in the same four-field layout as the top-level
				// filters.
				data.path.waypoints = readTransform(dr);
			}
		}
		data.ammo = dr.readShort();
		{
			// A count of zero or below leaves data.slots as it was, so an empty slots array
			// written by writeTo does not come back as an empty array.
			byte len = dr.readByte();
			if (len > 0) {
				data.slots = new Slots[len];
				for (int i = 0; i < data.slots.length; ++i) {
					data.slots[i] = new Slots();
					data.slots[i].data = dr.readCompact();
				}
			}
		}
		{
			// Effects use the same signed-byte count and skip-on-zero rule as slots; each entry is
			// two floats, a short and a boolean.
			byte len = dr.readByte();
			if (len > 0) {
				data.effects = new Effect[len];
				for (int i = 0; i < data.effects.length; ++i) {
					data.effects[i] = new Effect();
					data.effects[i].strength = dr.readFloat();
					data.effects[i].intensity = dr.readFloat();
					data.effects[i].durationIndex = dr.readShort();
					data.effects[i].repeating = dr.readBoolean();
				}
			}
		}
		data.extra = dr.readInt();
		data.visibleFlag = dr.readBoolean();
		data.facing = dr.readByte();
		data.priority = dr.readByte();
		data.ids = dr.readCompact();
		data.cooldown = dr.readShort();
		data.sightRange = dr.readFloat();
		data.rotation = dr.readFloat();
		// There are eight event values, the string first; writeTo emits them in this same order.
		data.events.label = dr.readString();
		data.events.rate = dr.readFloat();
		data.events.offset = dr.readFloat();
		data.events.minValue = dr.readFloat();
		data.events.maxValue = dr.readFloat();
		data.events.spread = dr.readFloat();
		data.events.ticks = dr.readInt();
		data.events.limit = dr.readInt();
		// Unlike slots and effects, tags is always replaced: a zero count yields an empty array,
		// and a negative byte count throws NegativeArraySizeException.
		data.tags = new String[dr.readByte()];
		for (int i = 0; i < data.tags.length; ++i) data.tags[i] = dr.readString();
	}

	@Override
	public void writeTo(Character data, DataWriter dw) throws IOException {
		dw.writeShort((short) data.typeId);
		dw.writeString(data.name);
		dw.writeInt(data.experience);
		// timers, options and events are dereferenced without checks, so writeTo needs them
		// non-null just as readFrom does.
		dw.writeInt(data.timers.value);
		dw.writeInt(data.lastTick);
		dw.writeBoolean(data.ready);
		dw.writeBoolean(data.visible);
		dw.writeByte(data.stance);
		dw.writeFloat(data.gold);
		dw.writeByte(data.flags);
		dw.writeInt(data.maxExp);
		dw.writeByte(data.kind);
		dw.writeFloat(data.angle);
		dw.writeFloat(data.weight);
		dw.writeInt(data.col);
		dw.writeShort(data.level);
		dw.writeFloat(data.damage);
		dw.writeByte(data.options.tier);
		dw.writeByte(data.options.grade);
		dw.writeShort(data.options.weight);
		dw.writeFloat(data.baseHealth);
		dw.writeByte(data.skill);
		dw.writeInt(data.row);
		dw.writeInt(data.depth);
		dw.writeShort(data.armor);
		dw.writeByte(data.rank);
		dw.writeByte(data.mood);
		dw.writeByte(data.faction);
		dw.writeInt(data.tick);
		dw.writeInt(data.score);
		dw.writeShort(data.stamina);
		dw.writeShort(data.width);
		dw.writeShort(data.layer);
		dw.writeShort(data.mana);
		dw.writeShort(data.lives);
		dw.writeBoolean(data.frozen);
		dw.writeBoolean(data.alive);
		dw.writeByte(data.mode);
		dw.writeByte(data.group);
		dw.writeByte(data.team);
		dw.writeFloat(data.posX);
		dw.writeFloat(data.posY);
		dw.writeFloat(data.posZ);
		dw.writeFloat(data.velX);
		dw.writeFloat(data.velY);
		dw.writeFloat(data.velZ);
		dw.writeFloat(data.turnRate);
		// Filters have no null marker, so all four must be non-null here, unlike the optional
		// sections below.
		writeTransform(data.includeFilter, dw);
		writeTransform(data.excludeFilter, dw);
		writeTransform(data.hitFilter, dw);
		writeTransform(data.dodgeFilter, dw);
		dw.writeShort(data.spriteId);
		dw.writeShort(data.iconId);
		dw.writeShort(data.bonus);
		dw.writeShort(data.speed);
		{
			// bit mask telling which optional sections follow
			int flags = 0;
			if (data.appearance != null) flags |= 0x00000080;
			if (data.collider != null) flags |= 0x00000001;
			if (data.bodyData != null) flags |= 0x00000200;
			if (data.trail != null) flags |= 0x00000002;
			if (data.anim != null) flags |= 0x00000004;
			if (data.hitbox != null) flags |= 0x00000008;
			if (data.stats != null) flags |= 0x00000010;
			if (data.route != null) flags |= 0x00000020;
			if (data.motion != null) flags |= 0x00000040;
			if (data.cargo != null) flags |= 0x00000100;
			if (data.wheel != null) flags |= 0x00000400;
			if (data.item != null) flags |= 0x00000800;
			if (data.path != null) flags |= 0x00001000;
			dw.writeInt(flags);
			// Section bodies must follow the same sequence readFrom uses, starting with
			// appearance, not ascending bit order.
			if (data.appearance != null) {
				dw.writeByte(data.appearance.kind);
				dw.writeCompact(data.appearance.codes);
				// This boolean is encoded as a 1 or 0 byte, unlike trail.looping, which uses
				// writeBoolean.
				dw.writeByte((byte) (data.appearance.enabled ? 1 : 0));
			}
			if (data.collider != null) {
				dw.writeShort(data.collider.first);
				dw.writeShort(data.collider.second);
				dw.writeCompact(data.collider.triggers);
			}
			if (data.bodyData != null) {
				dw.writeCompact(data.bodyData.points);
			}
			if (data.trail != null) {
				dw.writeShort(data.trail.index);
				dw.writeCompact(data.trail.path);
				dw.writeBoolean(data.trail.looping);
			}
			if (data.anim != null) {
				dw.writeFloat(data.anim.time);
				dw.writeCompact(data.anim.keys);
				dw.writeByte(data.anim.mode);
			}
			if (data.hitbox != null) {
				dw.writeShort(data.hitbox.radius);
				dw.writeCompact(data.hitbox.shape);
			}
			if (data.stats != null) {
				dw.writeFloat(data.stats.minX);
				dw.writeFloat(data.stats.minY);
				dw.writeFloat(data.stats.maxX);
				dw.writeFloat(data.stats.maxY);
			}
			if (data.route != null) {
				dw.writeByte(data.route.start);
				dw.writeByte(data.route.end);
			}
			if (data.motion != null) {
				dw.writeShort(data.motion.speedIndex);
				dw.writeCompact(data.motion.frames);
				dw.writeByte(data.motion.phase);
			}
			if (data.cargo != null) {
				dw.writeCompact(data.cargo.items);
				dw.writeByte((byte) (data.cargo.active ? 1 : 0));
				dw.writeFloat(data.cargo.weight);
				dw.writeFloat(data.cargo.height);
			}
			if (data.wheel != null) {
				dw.writeFloat(data.wheel.scale);
				dw.writeByte(data.wheel.sectorX);
				dw.writeByte(data.wheel.sectorY);
				dw.writeByte(data.wheel.sectorZ);
				dw.writeCompact(data.wheel.linkedIds);
				dw.writeCompact(data.wheel.blockedIds);
			}
			if (data.item != null) {
				dw.writeString(data.item.label);
			}
			if (data.path != null) {
				dw.writeFloat(data.path.weight);
				dw.writeFloat(data.path.cost);
				dw.writeByte(data.path.steps);
				dw.writeShort(data.path.priority);
				dw.writeByte(data.path.pathState.state);
				dw.writeByte(data.path.pathState.phase);
				// Reuses writeTransform, so path.waypoints must be non-null whenever path is.
				writeTransform(data.path.waypoints, dw);
			}
		}
		dw.writeShort(data.ammo);
		// A null slots array is written as a zero count. The length is cast to byte, so only
		// counts from 0 to 127 come back intact.
		if (data.slots != null) {
			dw.writeByte((byte) data.slots.length);
			for (int i = 0; i < data.slots.length; ++i) {
				// Each element must be non-null, since its data field is read without a check.
				dw.writeCompact(data.slots[i].data);
			}
		} else dw.writeByte(0);
		// Effects follow the slots pattern: null becomes count 0, and each entry writes exactly
		// the four values readFrom expects.
		if (data.effects != null) {
			dw.writeByte((byte) data.effects.length);
			for (int i = 0; i < data.effects.length; ++i) {
				dw.writeFloat(data.effects[i].strength);
				dw.writeFloat(data.effects[i].intensity);
				dw.writeShort(data.effects[i].durationIndex);
				dw.writeBoolean(data.effects[i].repeating);
			}
		} else dw.writeByte(0);
		dw.writeInt(data.extra);
		dw.writeBoolean(data.visibleFlag);
		dw.writeByte(data.facing);
		dw.writeByte(data.priority);
		dw.writeCompact(data.ids);
		dw.writeShort(data.cooldown);
		dw.writeFloat(data.sightRange);
		dw.writeFloat(data.rotation);
		dw.writeString(data.events.label);
		dw.writeFloat(data.events.rate);
		dw.writeFloat(data.events.offset);
		dw.writeFloat(data.events.minValue);
		dw.writeFloat(data.events.maxValue);
		dw.writeFloat(data.events.spread);
		dw.writeInt(data.events.ticks);
		dw.writeInt(data.events.limit);
		// tags has no null branch, so it must be non-null; its length goes out as a byte that
		// readFrom reads back with readByte.
		dw.writeByte(data.tags.length);
		for (int i = 0; i < data.tags.length; ++i) dw.writeString(data.tags[i]);
	}
}
