/*
 * Compiles a directory tree of XML creature definitions into Character records and saves them as
 * one persisted list. compileDnas runs compilePath twice over the same tree. The first pass only
 * reads each file name to register an id and a name. The second pass parses each file and fills
 * that registered Character, resolving every name reference through the name map. The two passes
 * must run in this order, because the second depends on the maps filled by the first; the output
 * file is written only when no error was counted.
 */
package com.pridanix.core.compiler;

import app.codec.LevelCodec;
import game.flags.ActionFlags;
import game.flags.BodyPart;
import game.flags.ConditionMode;
import game.flags.GameState;
import game.flags.GroupFlags;
import game.flags.ModifyMode;
import game.flags.SkuFlags;
import game.flags.TerrainFlags;
import genetics.Dna;
import graphics.ColorUtil;
import io.FileSink;
import logging.AppLog;
import app.model2.Anim;
import app.model2.BodyData;
import app.model2.Cargo;
import app.model2.Character;
import app.model2.Collider;
import app.model2.Effect;
import app.model2.Hitbox;
import app.model2.HourRange;
import app.model2.IdFilter;
import app.model2.Item;
import app.model2.Lane;
import app.model2.Motion;
import app.model2.Path;
import app.model2.PathOptions;
import app.model2.Slots;
import app.model2.Stats;
import app.model2.Trail;
import app.model2.Wheel;
import app.persist.PersistentList;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DnaCompiler {

	/**
	 * Keyed by the numeric part of the file name; compileDnas saves the values of this map, so it
	 * holds the records that get written.
	 */
	private Map<Integer, Character> dnasById;
	/**
	 * Keyed by the name part of the file name and used to turn name references inside XML text and
	 * attributes into numeric ids.
	 */
	private Map<String, Character> dnasByName;

	/**
	 * Counts files whose properties were applied in the second pass; registrations in the first
	 * pass are not counted.
	 */
	private int compiledCount;
	private int errorCount;

	/**
	 * Built by compileDnas with external entities switched off; applyDnaProperties needs it, so
	 * compileDnas must run first.
	 */
	private DocumentBuilder documentBuilder;

	/**
	 * getElementsByTagName matches descendants at any depth, not just direct children, so a nested
	 * tag with the same name also counts. Zero matches gives null, which callers treat as "use the
	 * default". Two or more matches is an error.
	 */
	private Element getSingleElement(Element base, String name)
			throws CompilerException {
		NodeList list = base.getElementsByTagName(name);
		int size = list.getLength();
		if (size == 1)
			return (Element) list.item(0);
		if (size == 0)
			return null;

		throw new CompilerException("Too many elements of type " + name + " ("
				+ size + ")", base);
	}

	/**
	 * Splits the file name on dots, so "12.Wolf.xml" gives species 12 and name "Wolf". A name with
	 * fewer than two dots, or a non-numeric first part, throws a runtime exception rather than a
	 * CompilerException.
	 */
	private Character parseDnaHeader(File file) {
		// Num.Name.xml
		String[] sp = file.getName().split("\\.");
		Character dna = new Character();

		dna.species = Short.parseShort(sp[0]);
		dna.name = sp[1];

		return dna;
	}

	/**
	 * A missing tag yields a fresh IdFilter with its default fields. Otherwise the group flags
	 * come from the tag's text, the excluded groups come from its "exclude" attribute, and the two
	 * id lists are names resolved from space-separated attributes.
	 */
	private IdFilter parseTargetRule(Element parent, String tag)
			throws CompilerException {

		IdFilter rule = new IdFilter();
		Element child = getSingleElement(parent, tag);
		if (child == null)
			return rule;

		// getGroupsElement looks the tag up again under parent, so this reads the same child's
		// text content.
		rule.primaryCount = getGroupsElement(parent, tag, 0);
		rule.secondaryCount = getGroupsAttribute(child, "exclude", 0);

		rule.allowIds = getDnaIds(child, "includeDnas", new short[0]);
		rule.denyIds = getDnaIds(child, "excludeDnas", new short[0]);

		return rule;
	}

	/**
	 * Any value that is null or shorter than eight characters is replaced by the default before it
	 * is upper-cased and handed to ColorUtil.
	 */
	private int parseColor(String str, String def) {
		if (str == null || str.length() < 8)
			str = def;

		str = str.toUpperCase(Locale.ROOT);
		return ColorUtil.toArgb(ColorUtil.expand(str));
	}

	/**
	 * Second-pass step: re-derives the id from the file name, fetches the Character registered in
	 * the first pass, and overwrites its fields from the parsed XML. Optional sub-objects are
	 * created only when their tag exists. Any name reference must match a name registered in the
	 * first pass, or a CompilerException is thrown.
	 */
	private void applyDnaProperties(File file) throws Exception {
		// Num.Name.xml
		Dna call = parseDnaHeader(file);
		// A file that appeared after the first pass, or whose registration failed, has no entry
		// here.
		Character dna = dnasById.get(call.species);
		if (dna == null)
			throw new Exception("Dna (" + file + ") wasn't registered at "
					+ file.getName());

		Document d = documentBuilder.parse(file);
		Element root = d.getDocumentElement();

		dna.experience = SkuFlags.parseSku(getStringElement(root, "skus",
				"none"));

		dna.ready = getBooleanElement(root, "starve", false);
		dna.visible = getBooleanElement(root, "wander", true);

		dna.timers.setSelectable(getBooleanElement(root, "selectable", true));
		Element s = getSingleElement(root, "selectable");
		if (s != null) {
			dna.timers.setLongPress(getBooleanAttribute(s, "longPress", false));
		}
		dna.timers.setSnap(getBooleanElement(root, "snap", false));
		dna.timers.setSavable(getBooleanElement(root, "savable", false));
		dna.timers.setCarryLinked(getBooleanElement(root, "carryLinked", false));

		dna.stance = GameState.parseGameState(getStringElement(root,
				"gameState", "none"));
		// getByteElement throws on an empty tag, unlike the float and short getters, which fall
		// back to their default.
		dna.flags = getByteElement(root, "terrainLevel", 0);

		Element tc = getSingleElement(root, "terrainColor");
		// The tag's presence alone turns on the colored-terrain timer flag, even if its text is
		// too short and the transparent default colour is used.
		if (tc != null) {
			dna.timers.setTerrainColored(true);
			dna.maxExp = parseColor(tc.getTextContent(), "#00000000");
		} else
			dna.maxExp = 0;

		dna.kind = ConditionMode.parseCondition(getStringElement(root, "visibility",
				"default"));
		dna.angle = getFloatElement(root, "maxHealth", 100);
		dna.weight = getFloatElement(root, "maxStamina", 100);
		dna.col = ActionFlags.parseActions(getStringElement(root, "actions", ""));
		dna.row = TerrainFlags.parseTerrain(getStringElement(root, "surface", "none"));
		dna.depth = TerrainFlags.parseTerrainMask(getStringElement(root, "mobility", ""));
		dna.armor = getShortElement(root, "fly", 0);
		dna.mood = getByteElement(root, "density", 0);
		dna.faction = getByteElement(root, "speed", 0);
		dna.skill = getByteElement(root, "populationRatio", 0);

		dna.level = getShortElement(root, "range", 10);
		dna.damage = getFloatElement(root, "actionRange", 1.1f);

		dna.options.mode = PathOptions.parseSelectMode(getStringElement(
				root, "targeting", "closest"));
		dna.options.flags = PathOptions.parseMode(getStringElement(root,
				"pathfindMode", "closest"));
		dna.options.limit = getShortElement(root, "pathfindRange", 25);

		dna.baseHealth = getFloatElement(root, "rate", 1.0f);
		dna.tick = getGroupsElement(root, "group", 0);

		dna.gold = getFloatElement(root, "height", 0);
		dna.rank = getByteElement(root, "bounds", 1);
		dna.speed = getShortElement(root, "stack", 1);

		// Container params
		Element container = getSingleElement(root, "container");
		if (container != null) {
			dna.appearance = new Lane();
			dna.appearance.codes = getDnaIds(container, "dnas", new short[0]);
			// This reads the container tag's own text as a byte, while the id list comes from its
			// "dnas" attribute.
			dna.appearance.kind = getByteElement(root, "container", 0);
			dna.appearance.enabled = getBooleanAttribute(container, "stash",
					false);
		}

		// Group modifiers:
		dna.score = getGroupsElement(root, "modify", 0);
		dna.stamina = getShortElement(root, "modifyHealth", 0);
		dna.width = getShortElement(root, "modifyStamina", 0);
		dna.infection = getShortElement(root, "modifyInfection", 0);
		dna.mana = getShortElement(root, "modifyTemperature", 0);
		dna.lives = getShortElement(root, "modifyRange", 0);
		dna.frozen = getBooleanElement(root, "modifyBack", true);
		dna.alive = getBooleanElement(root, "modifyExplode", true);
		dna.mode = getByteElement(root, "modifyCounter", 0);

		// Group modifier for damage, weather:
		dna.posX = getFloatElement(root, "resistDamage", 0) / 100.0f;
		dna.posY = getFloatElement(root, "resistHeat", 0) / 100.0f;
		dna.posZ = getFloatElement(root, "resistCold", 0) / 100.0f;
		dna.velX = getFloatElement(root, "resistInfection", 0) / 100.0f;

		// Group health regen:
		dna.velY = getFloatElement(root, "healHealth", 0);
		dna.velZ = getFloatElement(root, "healStamina", 0);
		dna.turnRate = getFloatElement(root, "healInfection", 0);

		dna.group = ModifyMode.parseModifyMode(getStringElement(root,
				"counterMode", ""));

		dna.team = getByteElement(root, "countdown", 0);

		Element cast = getSingleElement(root, "cast");
		if (cast != null) {
			dna.bounds = new Cargo();
			dna.bounds.items = parseDnaList(cast);
			dna.bounds.active = getBooleanAttribute(cast, "spawn", false);
			dna.bounds.weight = getFloatAttribute(cast, "speed", 1);
			dna.bounds.height = getFloatAttribute(cast, "range", 0.0f);
		}

		// Targeting rules:
		dna.includeFilter = parseTargetRule(root, "chase");
		dna.excludeFilter = parseTargetRule(root, "evade");
		dna.hitFilter = parseTargetRule(root, "follow");
		dna.dodgeFilter = parseTargetRule(root, "consume");

		// An absent tag stores 0; a present tag must name a registered dna, even if its text is
		// empty.
		Element ds = getSingleElement(root, "switch");
		if (ds != null)
			dna.spriteId = getDnaIdText(ds);
		else
			dna.spriteId = 0;

		Element df = getSingleElement(root, "morphConsumerTo");
		if (df != null)
			dna.iconId = getDnaIdText(df);
		else
			dna.iconId = 0;

		// Empty splash gives 0, missing splash gives -1
		Element bonus = getSingleElement(root, "splash");
		if (bonus != null) {
			String content = bonus.getTextContent();
			if (content == null || "".equals(content))
				dna.bonus = 0;
			else
				dna.bonus = getDnaIdText(bonus);
		} else
			dna.bonus = -1;

		Element babies = getSingleElement(root, "respawn");
		if (babies != null) {
			dna.bodyData = new BodyData();
			dna.bodyData.points = parseDnaList(babies);
		}

		// OnSpawn dna:
		Element os = getSingleElement(root, "spawn");
		if (os != null) {
			dna.collider = new Collider();
			dna.collider.first = getShortAttribute(os, "interval", 1);
			// The interval defaults to 1 here, but to 10 for generate below.
			dna.collider.second = getShortAttribute(os, "range", 0); // Empty
																			// by
																			// default
			dna.collider.triggers = parseDnaList(os);
		}

		// Repeating spawn dna:
		Element gen = getSingleElement(root, "generate");
		if (gen != null) {
			dna.hitbox = new Hitbox();
			dna.hitbox.radius = getShortAttribute(gen, "interval", 10);
			dna.hitbox.shape = parseDnaList(gen);
			// The check runs after the list is parsed, so a bad name is reported before a zero or
			// negative interval.
			if (dna.hitbox.radius <= 0)
				throw new CompilerException(
						"Generate interval must be > 0", gen);
		}

		// Morph array:
		Element morph = getSingleElement(root, "morph");
		if (morph != null) {
			dna.trail = new Trail();
			// The delay attribute is read directly, not through getShortAttribute. A missing or
			// non-numeric delay therefore throws NumberFormatException, which compilePath reports
			// as a general error rather than a dna error.
			dna.trail.index = Short.parseShort(morph.getAttribute("delay"));
			dna.trail.path = parseDnaList(morph);
			dna.trail.looping = getBooleanAttribute(morph, "always", false);
			if (dna.trail.index <= 0)
				throw new CompilerException("Morph delay must be > 0", morph);
		}

		Element sharding = getSingleElement(root, "split");
		if (sharding != null) {
			dna.anim = new Anim();
			dna.anim.time = getFloatAttribute(sharding, "range", 0.0f);
			// The split text must be an amount/name pair list, e.g. "2 Tree 1 Apple"; an empty tag
			// throws.
			dna.anim.keys = parseAmountDnaList(sharding);
			dna.anim.mode = getByteAttribute(sharding, "dropItemsChance", 100);
		}

		// Drops:
		NodeList list = root.getElementsByTagName("drop");
		int c = list.getLength();

		if (c > 0) {
			dna.effects = new Effect[c];

			for (int i = 0; i < dna.effects.length; i++) {
				Element drop = (Element) list.item(i);

				Effect de = new Effect();
				// The chance defaults to 100 and the range to 0.5; the tag text must name one
				// registered dna.
				de.strength = getFloatAttribute(drop, "chance", 100);
				de.repeating = getBooleanAttribute(drop, "always", false);
				de.intensity = getFloatAttribute(drop, "range", 0.5f);
				de.durationIndex = getDnaIdText(drop);

				dna.effects[i] = de;
			}
		}

		// Crafting priority:
		dna.ammo = getShortElement(root, "recipePriority", 32767);

		// Recipes:
		list = root.getElementsByTagName("recipe");
		c = list.getLength();
		if (c > 0) {
			dna.slots = new Slots[c];

			for (int i = 0; i < c; i++) {
				Element rec = (Element) list.item(i);

				Slots r = new Slots();
				r.data = parseAmountDnaList(rec);
				dna.slots[i] = r;
			}

			// The price default depends on whether recipes exist: 10 if at least one recipe tag is
			// present, otherwise 0.
			dna.lastTick = getIntElement(root, "price", 10);
		} else
			dna.lastTick = getIntElement(root, "price", 0);

		Element light = getSingleElement(root, "light");
		if (light != null) {
			dna.stats = new Stats();
			dna.stats.minX = getFloatAttribute(light, "range", 1.0f);
			dna.stats.minY = getFloatAttribute(light, "r", 1.0f);
			dna.stats.maxX = getFloatAttribute(light, "g", 1.0f);
			dna.stats.maxY = getFloatAttribute(light, "b", 1.0f);
		}

		Element ah = getSingleElement(root, "activeHours");
		if (ah != null) {
			dna.route = new HourRange();
			dna.route.start = getByteAttribute(ah, "start", 0);
			// The end hour defaults to 23, so an element with no attributes spans start 0 to end
			// 23.
			dna.route.end = getByteAttribute(ah, "end", 23);
		}

		// Body part group:
		Element eq = getSingleElement(root, "equip");
		if (eq != null)
			dna.extra = BodyPart.parseBodyPart(eq.getTextContent());

		Element custom = getSingleElement(root, "extract");
		if (custom != null) {
			dna.motion = new Motion();
			dna.motion.frames = parseDnaList(custom);
			// An absent "from" attribute yields -1, not 0.
			dna.motion.speedIndex = getDnaIdAttribute(custom, "from");
			dna.motion.phase = getByteAttribute(custom, "chance", 100);
		}

		Element alc = getSingleElement(root, "deploy");
		if (alc != null) {
			dna.meshData = new Wheel();
			dna.meshData.sectorX = getByteAttribute(alc, "minLevel",
					0);
			dna.meshData.sectorY = getByteAttribute(alc, "maxLevel",
					100);
			dna.meshData.sectorZ = getByteAttribute(alc, "interval", 0);
			dna.meshData.scale = getFloatAttribute(alc, "multiplier",
					1.0f);
			// The triggers attribute is a space-separated name list, while the element text is an
			// amount/name pair list.
			dna.meshData.linkedIds = getDnaIds(alc, "triggers",
					new short[0]);
			dna.meshData.blockedIds = parseAmountDnaList(alc);
		}

		dna.visibleFlag = getBooleanElement(root, "waveSpawner", false);
		dna.facing = getByteElement(root, "level", 0);
		dna.priority = getByteElement(root, "expire", 0);
		dna.cooldown = getShortElement(root, "forwardTime", 0);

		Element cw = getSingleElement(root, "createWith");
		if (cw != null)
			dna.ids = parseDnaList(cw);

		// Editor only:
		Element ed = getSingleElement(root, "editor");
		if (ed != null) {
			dna.inventory = new Item();
			dna.inventory.label = ed.getAttribute("category");
		}

		Element path = getSingleElement(root, "sensor");
		if (path != null) {
			dna.path = new Path();
			dna.path.weight = getFloatAttribute(path, "range", 1.0f);
			dna.path.cost = getFloatAttribute(path, "chance", 100.0f);
			dna.path.steps = getShortAttribute(path, "interval", 1);
			dna.path.priority = getDnaIdAttribute(path, "spawn");

			// The activePeriod attribute must hold two byte values separated by one space, such as
			// "6 18". Fewer parts or a non-numeric part throws a runtime exception instead of a
			// CompilerException.
			String[] active = path.getAttribute("activePeriod").split(" ");
			dna.path.pathState.start = Byte.parseByte(active[0]);
			dna.path.pathState.end = Byte.parseByte(active[1]);

			// These filter fields are set the same way parseTargetRule sets them, but from
			// attributes on the sensor element rather than from a child tag.
			dna.path.waypoints.primaryCount = getGroupsAttribute(path,
					"include", 0);
			dna.path.waypoints.secondaryCount = getGroupsAttribute(path,
					"exclude", 0);
			dna.path.waypoints.allowIds = getDnaIds(path, "includeDnas",
					new short[0]);
			dna.path.waypoints.denyIds = getDnaIds(path, "excludeDnas",
					new short[0]);
		}

		// Sprite name
		Element si = getSingleElement(root, "sprite");
		if (si != null) {
			// An empty sprite tag falls back to the dna's own name.
			dna.events.name = getStringElement(root, "sprite", dna.name);
			dna.events.scale = getFloatAttribute(si, "scale", 1.0f);
			dna.events.frameRate = getFloatAttribute(si, "frameRate", 0.0f);
			dna.events.offsetX = getFloatAttribute(si, "offsetX", 0.0f);
			dna.events.offsetY = getFloatAttribute(si, "offsetY", 0.0f);
			dna.events.offsetZ = getFloatAttribute(si, "offsetZ", 0.0f);

			// Bit 2 marks the ground layer; bit 1 is set unless drawAsEquip is explicitly "false",
			// because that attribute defaults to true.
			if ("ground".equalsIgnoreCase(si.getAttribute("layer")))
				dna.events.flags |= 2;

			if (getBooleanAttribute(si, "drawAsEquip", true))
				dna.events.flags |= 1;

			// The tint is touched only when the attribute is present; if present but shorter than
			// eight characters, opaque white is used.
			if (si.hasAttribute("tint"))
				dna.events.tint = parseColor(si.getAttribute("tint"), "#FFFFFFFF");
		} else
			dna.events.name = dna.name;

		// FX sprite names
		String effect = getStringElement(root, "fx", "").trim();
		// Trimming first keeps a blank fx tag from yielding one empty name; the names are split on
		// single spaces.
		if (effect.isEmpty())
			dna.tags = new String[0];
		else
			dna.tags = effect.split(" ");

		dna.sightRange = getFloatElement(root, "temperature", 0);
		dna.rotation = getFloatElement(root, "humidity", 0);
	}

	/**
	 * First-pass step: only the file name is read, so references between files cannot fail here. A
	 * repeated id is rejected, but a repeated name silently replaces the earlier entry in the name
	 * map.
	 */
	private void registerDna(File file) throws CompilerException {
		Character dna = parseDnaHeader(file);
		if (dnasById.containsKey(dna.species))
			throw new CompilerException("Dna " + dna.name + " (" + file
					+ ") have the same id " + dna.species);

		dnasById.put(dna.species, dna);
		dnasByName.put(dna.name, dna);
	}

	boolean getBooleanElement(Element root, String name,
			boolean def) throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return def;

		// Boolean.parseBoolean accepts only "true" in any letter case; any other text, such as
		// "yes", gives false instead of an error.
		return Boolean.parseBoolean(node.getTextContent());
	}

	boolean getBooleanAttribute(Element root, String name,
			boolean def) {
		String value = root.getAttribute(name);
		if (value.length() == 0)
			return def;

		return Boolean.parseBoolean(value);
	}

	/**
	 * An absent tag gives the default cast to byte. A present but empty tag throws. Values outside
	 * -128..127, such as 200, throw a CompilerException.
	 */
	byte getByteElement(Element root, String name, int def)
			throws CompilerException {
		Element e = getSingleElement(root, name);

		if (e == null)
			return (byte) def;

		if (e.getTextContent().isEmpty())
			throw new CompilerException("Cannot be empty", e);

		try {
			return Byte.parseByte(e.getTextContent());
		} catch (NumberFormatException ex) {
			throw new CompilerException("Invalid number: " + ex.getMessage(),
					e);
		}
	}

	byte getByteAttribute(Element root, String name, int def)
			throws CompilerException {
		String value = root.getAttribute(name);
		if (value.length() == 0)
			return (byte) def;

		try {
			return Byte.parseByte(value);
		} catch (NumberFormatException ex) {
			throw new CompilerException(
					"Invalid number (expected 127): " + ex.getMessage(), root);
		}
	}

	/**
	 * An absent attribute gives -1, so callers can tell "not set" apart from a real id; any other
	 * value must be a registered name.
	 */
	short getDnaIdAttribute(Element root, String name)
			throws CompilerException {
		String date = root.getAttribute(name);
		if (date.length() == 0)
			return -1;

		Character dna = dnasByName.get(date);
		if (dna == null)
			throw new CompilerException("Unable to find dna " + date, root);

		return (short) dna.species;
	}

	/**
	 * The whole text content is the lookup key, so surrounding whitespace makes the lookup fail.
	 * The exception carries no element context.
	 */
	short getDnaIdText(Element root) throws CompilerException {
		String date = root.getTextContent();
		Character dna = dnasByName.get(date);
		if (dna == null)
			throw new CompilerException("Unable to find dna " + date);

		return (short) dna.species;
	}

	/**
	 * Returns def itself when the attribute is empty. Otherwise each space-separated name is
	 * mapped to its id, e.g. "Tree Apple" becomes the ids of Tree and Apple in that order.
	 */
	short[] getDnaIds(Element root, String name, short[] def)
			throws CompilerException {
		String raw = root.getAttribute(name);
		if (raw.length() == 0)
			return def;

		String[] parts = raw.split(" ");
		short[] ids = new short[parts.length];
		for (int i = 0; i < parts.length; i++) {
			Character d = dnasByName.get(parts[i]);
			if (d == null)
				throw new CompilerException("Unable to find dna " + parts[i],
						root);
			ids[i] = (short) d.species;
		}
		return ids;
	}

	float getFloatElement(Element root, String name, float def)
			throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return def;

		try {
			return Float.parseFloat(node.getTextContent());
		} catch (NumberFormatException ex) {
			throw new CompilerException(
					"Invalid number (expected 999.999): " + ex.getMessage(),
					node);
		}
	}

	float getFloatAttribute(Element root, String name,
			float def) throws CompilerException {
		String value = root.getAttribute(name);
		if (value.length() == 0)
			return def;

		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			throw new CompilerException(
					"Invalid number (expected 999.999): " + ex.getMessage(),
					root);
		}
	}

	/**
	 * Any failure from GroupFlags.parseGroup, checked or not, is wrapped in a CompilerException
	 * tied to the element.
	 */
	int getGroupsElement(Element root, String name, int def)
			throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return def;

		try {
			return GroupFlags.parseGroup(node.getTextContent());
		} catch (Throwable ex) {
			throw new CompilerException(ex.getMessage(), node);
		}
	}

	int getGroupsAttribute(Element root, String name,
			int def) throws CompilerException {
		String value = root.getAttribute(name);
		if (value.length() == 0)
			return def;

		try {
			return GroupFlags.parseGroup(value);
		} catch (Throwable ex) {
			throw new CompilerException("Unable to parse groups: "
					+ ex.getMessage(), root);
		}
	}

	/**
	 * Returns the default cast through short; text that is present must parse as an int.
	 */
	int getIntElement(Element root, String name, int def)
			throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return (short) def;

		try {
			return Integer.parseInt(node.getTextContent());
		} catch (NumberFormatException ex) {
			throw new CompilerException("Invalid number: " + ex.getMessage(),
					node);
		}
	}

	/**
	 * Even positions are amounts and odd positions are names. If Tree has id 5 and Apple id 7,
	 * then "2 Tree 1 Apple" gives [2, 5, 1, 7]. Fewer than two tokens throws. A non-numeric amount
	 * throws NumberFormatException rather than a CompilerException.
	 */
	short[] parseAmountDnaList(Element root)
			throws CompilerException {
		String[] ab = root.getTextContent().split(" ");
		short[] array = new short[ab.length];
		if (array.length < 2)
			throw new CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]",
					root);

		for (int i = 0; i < ab.length; i++) {
			String val = ab[i].trim();
			if (i % 2 == 0) // Amount
				array[i] = Short.parseShort(val);

			else {
				// Dna id
				Character dna = dnasByName.get(val);
				if (dna == null)
					throw new CompilerException(
							"Can't find dna with name: " + val, root);
				array[i] = (short) dna.species;
			}
		}
		return array;
	}

	/**
	 * Empty text gives an empty array. Otherwise every token must be a registered name, and each
	 * resolved id keeps the token's position.
	 */
	short[] parseDnaList(Element root) throws CompilerException {
		String content = root.getTextContent();
		if (content == null || content.length() == 0)
			return new short[0];

		// Name1 Name2 Name3 ...
		String[] ab = content.split(" ");
		short[] array = new short[ab.length];
		for (int i = 0; i < array.length; i++) {
			Character dna = dnasByName.get(ab[i].trim());
			if (dna == null)
				throw new CompilerException("Unable to find dna " + ab[i],
						root);
			array[i] = (short) dna.species;
		}
		return array;
	}

	/**
	 * Empty or absent text yields the default. Text that is present must fit in a short, or a
	 * CompilerException naming the element is thrown.
	 */
	short getShortElement(Element root, String name, int def)
			throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return (short) def;

		try {
			return Short.parseShort(node.getTextContent());
		} catch (NumberFormatException ex) {
			throw new CompilerException("Invalid number: " + ex.getMessage(),
					node);
		}
	}

	short getShortAttribute(Element root, String name, int def)
			throws CompilerException {
		String value = root.getAttribute(name);
		if (value.length() == 0)
			return (short) def;

		try {
			return Short.parseShort(value);
		} catch (NumberFormatException ex) {
			throw new CompilerException(
					"Invalid number (expected 36257): " + ex.getMessage(), root);
		}
	}

	String getStringElement(Element root, String name, String def)
			throws CompilerException {
		Element node = getSingleElement(root, name);
		if (node == null || node.getTextContent().length() == 0)
			return def;

		return node.getTextContent();
	}

	/**
	 * Resets both maps and both counters on every call, so one instance can compile more than
	 * once. The first pass must finish before the second, because property parsing resolves names
	 * that are only known after every file has registered.
	 */
	public void compileDnas(File in, File out) throws Exception {

		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		// Keep external entities out of the parsed files
		domFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilder = domFactory.newDocumentBuilder();
		dnasById = new HashMap<Integer, Character>();
		dnasByName = new HashMap<String, Character>();
		compiledCount = 0;
		errorCount = 0;

		AppLog.logger.info("Compiling DNAs from " + in.getCanonicalPath()
				+ " -> " + out.getCanonicalPath() + "...");

		// First pass registers ids and names, second pass reads the properties
		compilePath(in, false);
		compilePath(in, true);

		AppLog.logger.info("Total files compiled: " + compiledCount);
		if (errorCount > 0) {
			AppLog.logger.info("Total errors: " + errorCount);
		} else {
			// The records are saved in the id map's iteration order, using LevelCodec for
			// encoding.
			FileSink fs = new FileSink(out);
			PersistentList<Character> dnaList = new PersistentList<Character>(fs,
					new LevelCodec());
			for (Character dna : dnasById.values()) {
				dnaList.addItem(dna);
			}
			dnaList.save();
		}
	}

	/**
	 * Recurses depth-first into directories and handles only names ending in "xml". The flag picks
	 * the pass: false registers the file, and true applies its properties and counts it.
	 */
	public void compilePath(File file, boolean second) throws Exception {
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File f : list)
				compilePath(f, second);

			return;
		}

		if (!file.getName().endsWith("xml"))
			return;

		try {
			if (second) {
				applyDnaProperties(file);
				compiledCount++;

			} else
				registerDna(file);

		} catch (CompilerException ex) {
			errorCount++;
			String path = file.getParent() + File.separator + file.getName();
			AppLog.logger.warn("Dna error: " + ex.getMessage() + " @ "
					+ path);
			throw ex;
		} catch (Throwable e) {
			AppLog.logger.error("Dna compiler error at: "
					+ file.getAbsolutePath(), e);

			e.printStackTrace();
			throw e;
		}
	}

	@SuppressWarnings("serial")
	public static class CompilerException extends Exception {

		public CompilerException(String msg) {
			super(msg);
		}

		/**
		 * The message appends the element's name and full text content, so the offending XML
		 * fragment appears in the log.
		 */
		public CompilerException(String msg, Element root) {
			super(msg + " in <" + root.getNodeName() + ">"
					+ root.getTextContent() + "</" + root.getNodeName() + ">");
		}
	}
}
