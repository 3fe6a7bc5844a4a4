/*
 * Compiles a directory tree of XML creature definitions into one binary file of Dna records.
 * compile walks the tree twice through recurse: the first pass (registerDna) creates a Dna per
 * file and indexes it by id and by name, and the second pass (parseDna) fills in every property.
 * The second pass runs only after all files are registered so that names of other Dnas, looked up
 * through mapByName, resolve wherever their files sit in the tree. Each failing file is logged and
 * counted, and the output is written through a Dao only if no file failed in either pass.
 */
package com.pridanix.api.dna;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.StandardFile;
import com.pridanix.serializer.game.DnaSerializer;
import com.pridanix.types.Action;
import com.pridanix.types.EquipSlot;
import com.pridanix.types.Group;
import com.pridanix.types.Surface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("javadoc")
public class DnaCompiler {
	/**
	 * Error for a problem in a DNA file; recurse logs its message alone, without a stack trace,
	 * and counts the file as failed.
	 */
	public static class CompilerException extends Exception {
		private static final long serialVersionUID = 1L;

		public CompilerException(String message) {
			super(message);
		}

		public CompilerException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Appends the offending element as markup with its text content, e.g. "Invalid number in
		 * <speed>abc</speed>".
		 */
		public CompilerException(String message, Element e) {
			super(message + " in " + "<" + e.getNodeName() + ">" + e.getTextContent() + "</" + e.getNodeName() + ">");
		}
	}

	/**
	 * Does nothing when rootFile is absent. The output is path + "dna.dat" by plain string
	 * concatenation, so path needs a trailing separator to place the file inside a directory.
	 * Failures are logged and printed, never rethrown.
	 */
	static public void compileIfNeeded(File rootFile, String path) {
		if (rootFile.exists()) {
			DnaCompiler compiler = new DnaCompiler();
			try {
				compiler.compile(rootFile, new File(path + "dna.dat"));
			} catch (Exception e) {
				Ge.log.e(e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recreated by each compile call and shared by both passes.
	 */
	private DocumentBuilder documentBuilder;
	/**
	 * Dnas keyed by id; a duplicate id is rejected during registration, and these values are what
	 * gets saved.
	 */
	private Map<Integer, Dna> map;
	/**
	 * Dnas keyed by name, used to turn names in file text into ids; with duplicate names the file
	 * registered last wins.
	 */
	private Map<String, Dna> mapByName;

	/**
	 * Number of files whose second-pass parse succeeded.
	 */
	private int count;

	/**
	 * Number of failed files across both passes; any nonzero value suppresses writing the output.
	 */
	private int errorCount;

	/**
	 * Returns the single matching element, or null if there is none, and throws if there are two
	 * or more.
	 */
	private Element findElement(Element e, String string) throws CompilerException {
		Element element = null;
		// getElementsByTagName matches descendants at any depth, not only direct children, so a
		// tag nested inside e.g. <container> also counts toward the total.
		NodeList list = e.getElementsByTagName(string);
		int length = list.getLength();
		if (length == 1)
			element = (Element) list.item(0);
		else if (length != 0)
			throw new CompilerException("Too many " + "elements of type " + string + " (" + length + ")", e);
		return element;
	}

	/**
	 * Second pass: rereads the file and fills the Dna created for its id in the first pass,
	 * applying a default for every absent or empty element.
	 */
	private void parseDna(File rootFile) throws Exception {
		Element root = documentBuilder.parse(rootFile).getDocumentElement();

		short id = Short.parseShort(root.getAttribute("id"));
		// The cast boxes the key as an Integer to match the map's keys; a boxed Short would never
		// equal one. A file that failed registration ends up here and fails again with a plain
		// Exception.
		Dna dna = map.get((int) id);
		if (dna == null)
			throw new Exception("Dna (" + rootFile + ") wasn't registered correctly");

		dna.starve = Boolean.parseBoolean(root.getAttribute("starve"));
		// Expects "#RRGGBBAA". For example "#FF800040" gives r=255, g=128, b=0, a=64, which packs
		// to 0x400080FF.
		String colorString = root.getAttribute("color");
		if (colorString != null && colorString.length() > 0) {
			int r = Integer.valueOf(colorString.substring(1, 3), 16);
			int g = Integer.valueOf(colorString.substring(3, 5), 16);
			int b = Integer.valueOf(colorString.substring(5, 7), 16);
			int a = Integer.valueOf(colorString.substring(7, 9), 16);
			dna.color = a << 24 | b << 16 | g << 8 | r; // AABBGGRR
		}
		dna.terrainLevel = getByteAttribute(root, "terrainLevel", 0);
		dna.maxHealth = getShort(root, "maxHealth", 100);
		dna.maxStamina = getShort(root, "maxStamina", 100);
		dna.actions = Action.parseActions(getString(root, "actions", ""));
		dna.surface = Surface.parseSurface(getString(root, "surface", "none"));
		dna.mobility = Surface.parseSurfaces(getString(root, "mobility", ""));
		dna.fly = getShort(root, "fly", 0);
		dna.density = getByte(root, "density", -1);
		dna.speed = getByte(root, "speed", 0);
		dna.abundancy = getByte(root, "abundancy", 50);
		dna.range = getShort(root, "range", 10);
		dna.actionRange = getFloat(root, "actionRange", 1.5f);
		dna.intelligence.targeting = Intelligence.parseTargeting(getString(root, "targeting", "closest"));
		dna.intelligence.pathMode = Intelligence.parsePathType(getString(root, "pathfindMode", "closest"));
		dna.intelligence.pathRange = getShort(root, "pathfindRange", 25);
		dna.rate = getFloat(root, "rate", 1f);
		dna.group = getGroups(root, "group", 0);
		dna.height = getByte(root, "height", 50);
		dna.bounds = getByte(root, "bounds", 1);
		dna.stack = getShort(root, "stack", 1);

		// The optional sub-objects below are created only when their element exists, and keep
		// whatever value a new Dna has otherwise.
		Element container = findElement(root, "container");
		if (container != null) {
			dna.container = new Container();
			// The dnas attribute lists names separated by spaces, each resolved to an id.
			dna.container.dnas = getDnasAttribute(container, "dnas", new short[0]);
			dna.container.size = getByte(root, "container", 0);
			dna.container.stash = getBooleanAttribute(container, "stash", false);
		}

		dna.modify = getGroups(root, "modify", 0);
		dna.modifyHealth = getShort(root, "modifyHealth", 0);
		dna.modifyStamina = getShort(root, "modifyStamina", 0);
		dna.modifySpeed = getShort(root, "modifySpeed", 0);
		dna.modifyAccumulate = getBoolean(root, "modifyAccumulate", false);
		dna.modifyRange = getShort(root, "modifyRange", 0);

		Element cast = findElement(root, "cast");
		if (cast != null) {
			dna.cast = new Cast();
			dna.cast.dnas = getListOfDna(cast);
			dna.cast.spawn = getBooleanAttribute(cast, "spawn", false);
			dna.cast.speed = getFloatAttribute(cast, "speed", 1.0f);
		}

		dna.chase = getGroups(root, "chase", 0);
		dna.evade = getGroups(root, "evade", 0);
		dna.follow = getGroups(root, "follow", 0);

		// Absent gives 0; present requires the text to be the exact name of a registered Dna.
		Element switchElement = findElement(root, "switch");
		if (switchElement != null)
			dna.switchTo = getDnaId(switchElement);
		else
			dna.switchTo = 0;

		// Three cases: absent gives -1, present but empty gives 0, and otherwise the text is
		// resolved as a Dna name.
		Element splash = findElement(root, "splash");
		if (splash != null) {
			String splashText = splash.getTextContent();
			if (splashText == null || "".equals(splashText))
				dna.splash = 0;
			else
				dna.splash = getDnaId(splash);
		} else
			dna.splash = -1;

		Element respawn = findElement(root, "respawn");
		if (respawn != null) {
			dna.respawn = new Respawn();
			dna.respawn.dnas = getListOfDna(respawn);
		}

		Element spawn = findElement(root, "spawn");
		if (spawn != null) {
			dna.spawn = new Spawn();
			dna.spawn.interval = getShortAttribute(spawn, "interval", 1);
			// range has no default: a missing or empty attribute makes parseShort throw
			// NumberFormatException, which recurse counts under its generic handler.
			dna.spawn.range = Short.parseShort(spawn.getAttribute("range"));
			dna.spawn.dnas = getListOfDna(spawn);
		}

		Element generateElement = findElement(root, "generate");
		if (generateElement != null) {
			dna.generate = new Generate();
			dna.generate.interval = getShortAttribute(generateElement, "interval", 10);
			dna.generate.dnas = getListOfDna(generateElement);

			// Checked after the list is parsed, so a bad name in the list is reported before a bad
			// interval.
			if (dna.generate.interval <= 0)
				throw new CompilerException("Generate interval must be > 0", generateElement);
		}

		Element morph = findElement(root, "morph");
		if (morph != null) {
			dna.morph = new Morph();
			dna.morph.delay = Short.parseShort(morph.getAttribute("delay"));
			dna.morph.dnas = getListOfDna(morph);

			// delay is required and must be positive; 0 or a negative value fails the file.
			if (dna.morph.delay <= 0)
				throw new CompilerException("Morph delay must be > 0", morph);
		}

		Element splitElement = findElement(root, "split");
		if (splitElement != null) {
			dna.split = new Split();
			dna.split.random = getBooleanAttribute(splitElement, "random", false);
			dna.split.range = Short.parseShort(splitElement.getAttribute("range"));
			dna.split.amountsAndDnas = getListOfAmountAndDna(splitElement);
		}

		// Every recipe element anywhere under the root gives one Recipe, in document order, each
		// holding an amount/dna list.
		NodeList recipeElements = root.getElementsByTagName("recipe");
		int len = recipeElements.getLength();
		if (len > 0) {
			dna.recipes = new Recipe[len];
			for (int i = 0; i < len; i++) {
				Element recipeElement = (Element) recipeElements.item(i);
				dna.recipes[i] = new Recipe();
				dna.recipes[i].ingredients = getListOfAmountAndDna(recipeElement);
			}
		}

		Element lightElement = findElement(root, "light");
		if (lightElement != null) {
			dna.light = new Light();
			dna.light.range = getFloatAttribute(lightElement, "range", 1.0f);
			dna.light.r = getFloatAttribute(lightElement, "r", 1.0f);
			dna.light.g = getFloatAttribute(lightElement, "g", 1.0f);
			dna.light.b = getFloatAttribute(lightElement, "b", 1.0f);
		}

		Element activeHoursElement = findElement(root, "activeHours");
		if (activeHoursElement != null) {
			dna.activeHours = new ActiveHours();
			// Hour bounds default to 0 and 23, and each must fit in a byte.
			dna.activeHours.start = getByteAttribute(activeHoursElement, "start", 0);
			dna.activeHours.end = getByteAttribute(activeHoursElement, "end", 23);
		}

		Element equipElement = findElement(root, "equip");
		if (equipElement != null)
			dna.equip = EquipSlot.parse(equipElement.getTextContent());

		Element extractElement = findElement(root, "extract");
		if (extractElement != null) {
			dna.extract = new Extract();
			dna.extract.dna = getDnaId(extractElement);
			dna.extract.surfaces = Surface.parseSurfaces(extractElement.getAttribute("from"));
		}
	}

	/**
	 * First pass: records only id and name, enough for the second pass to resolve references by
	 * name.
	 */
	private void registerDna(File rootFile) throws Exception {
		Element root = documentBuilder.parse(rootFile).getDocumentElement();
		Dna dna = new Dna();
		dna.id = Short.parseShort(root.getAttribute("id"));
		dna.name = root.getAttribute("name");

		// Checked before insertion, so the first file seen with an id keeps it and each later one
		// with the same id fails.
		Dna old = map.get(dna.id);
		if (old != null)
			throw new CompilerException("Dna " + dna.name + " (" + rootFile + ") have the same id of " + old.name);
		map.put(dna.id, dna);
		mapByName.put(dna.name, dna);
	}

	/**
	 * Resets all state, so the same instance can be reused for another tree.
	 */
	public void compile(File root, File target) throws Exception {
		documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		map = new HashMap<Integer, Dna>();
		mapByName = new HashMap<String, Dna>();

		count = 0;
		errorCount = 0;

		Ge.log.v("Compiling DNAs from " + root.getAbsolutePath() + "...");

		// First pass registers ids and names, second pass resolves references
		recurse(root, false);
		// Must follow the first pass completely; running parse first would fail every lookup in
		// map and mapByName.
		recurse(root, true);

		Ge.log.v("Total files compiled: " + count);
		// The target file is written only when no error was recorded in either pass.
		// Otherwise it is left untouched.
		if (errorCount > 0)
			Ge.log.v("Total errors: " + errorCount);
		else {
			Dao<Dna> dao = new Dao<Dna>(new StandardFile(target), new DnaSerializer());
			// Records are added in HashMap iteration order, not in id order.
			for (Dna dna : map.values())
				dao.add(dna);
			dao.save();
		}
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; any other non-empty text gives
	 * false rather than an error.
	 */
	boolean getBoolean(Element root, String name, boolean defaultValue) throws CompilerException {
		boolean value = defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty())
			value = Boolean.parseBoolean(dnaElement.getTextContent());
		return value;
	}

	boolean getBooleanAttribute(Element root, String name, boolean defaultValue) throws CompilerException {
		boolean value = defaultValue;
		String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty())
			value = Boolean.parseBoolean(attribute);
		return value;
	}

	/**
	 * The int default is narrowed to a byte. Text outside -128..127, such as "200", fails with a
	 * CompilerException.
	 */
	byte getByte(Element root, String name, int defaultValue) throws CompilerException {
		byte value = (byte) defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty()) {
			try {
				value = Byte.parseByte(dnaElement.getTextContent());
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number: " + e.getMessage(), dnaElement);
			}
		}
		return value;
	}

	byte getByteAttribute(Element root, String name, int defaultValue) throws CompilerException {
		byte value = (byte) defaultValue;
		String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty()) {
			try {
				value = Byte.parseByte(attribute);
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number (expected " + Byte.MAX_VALUE + "): " + e.getMessage(), root);
			}
		}
		return value;
	}

	/**
	 * Uses the element's whole text content with no trimming, so surrounding whitespace prevents a
	 * match.
	 */
	short getDnaId(Element element) throws CompilerException {
		String name = element.getTextContent();
		Dna dna = mapByName.get(name);
		if (dna == null)
			throw new CompilerException("Unable to find dna " + name);
		return (short) dna.id;
	}

	/**
	 * An absent or empty attribute returns defaultValue itself. Otherwise every space-separated
	 * name must resolve, or the file fails.
	 */
	short[] getDnasAttribute(Element root, String name, short[] defaultValue) throws CompilerException {
		short[] value = defaultValue;
		final String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty()) {
			String[] split = attribute.split(" ");
			value = new short[split.length];
			for (int i = 0; i < split.length; i++) {
				Dna dna = mapByName.get(split[i]);
				if (dna != null)
					value[i] = (short) dna.id;
				else
					throw new CompilerException("Unable to find dna " + split[i], root);
			}
		}
		return value;
	}

	float getFloat(Element root, String name, float defaultValue) throws CompilerException {
		float value = defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty()) {
			try {
				value = Float.parseFloat(dnaElement.getTextContent());
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), dnaElement);
			}
		}
		return value;
	}

	float getFloatAttribute(Element root, String name, float defaultValue) throws CompilerException {
		float value = defaultValue;
		String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty()) {
			try {
				value = Float.parseFloat(attribute);
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), root);
			}
		}
		return value;
	}

	int getGroups(Element root, String name, int defaultValue) throws CompilerException {
		int value = defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty()) {
			try {
				value = Group.parseGroup(dnaElement.getTextContent());
			} catch (Throwable e) {
				throw new CompilerException(e.getMessage(), dnaElement);
			}
		}
		return value;
	}

	int getGroupsAttribute(Element root, String name, int defaultValue) throws CompilerException {
		int value = defaultValue;
		String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty()) {
			try {
				value = Group.parseGroup(attribute);
			} catch (Throwable e) {
				throw new CompilerException("Unable to parse groups: " + e.getMessage(), root);
			}
		}
		return value;
	}

	/**
	 * Parses alternating amounts and names, e.g. "2 Tree 1 Apple" gives {2, id of Tree, 1, id of
	 * Apple}. Empty text splits to one empty token and fails the length check, as does a lone
	 * name.
	 */
	short[] getListOfAmountAndDna(Element root) throws CompilerException {
		String textContent = root.getTextContent();
		String[] split = textContent.split(" ");
		short[] amountAndDna = new short[split.length];
		if (amountAndDna.length < 2)
			throw new CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]", root);
		// Even positions are amounts and odd positions are names. An amount that is not a number
		// throws NumberFormatException rather than CompilerException.
		for (int i = 0; i < split.length; i++)
			if (i % 2 == 0)
				amountAndDna[i] = Short.parseShort(split[i]);
			else {
				Dna other = mapByName.get(split[i]);
				if (other == null)
					throw new CompilerException("Can't find dna with name: " + split[i], root);
				amountAndDna[i] = (short) other.id;
			}
		return amountAndDna;
	}

	/**
	 * Empty or null text gives an empty array rather than null, so callers can rely on a non-null
	 * list.
	 */
	short[] getListOfDna(Element root) throws CompilerException {
		short[] dnas = null;
		final String textContent = root.getTextContent();
		if (textContent == null || textContent.isEmpty())
			dnas = new short[0];
		else {
			// Splits on a single space, so doubled spaces produce empty tokens that fail the name
			// lookup.
			String[] split = textContent.split(" ");
			dnas = new short[split.length];
			for (int i = 0; i < split.length; i++) {
				Dna other = mapByName.get(split[i]);
				if (other == null)
					throw new CompilerException("Unable to find dna " + split[i], root);
				dnas[i] = (short) other.id;
			}
		}
		return dnas;
	}

	short getShort(Element root, String name, int defaultValue) throws CompilerException {
		short value = (short) defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty()) {
			try {
				value = Short.parseShort(dnaElement.getTextContent());
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number: " + e.getMessage(), dnaElement);
			}
		}
		return value;
	}

	short getShortAttribute(Element root, String name, int defaultValue) throws CompilerException {
		short value = (short) defaultValue;
		String attribute = root.getAttribute(name);
		if (attribute != null && !attribute.isEmpty()) {
			try {
				value = Short.parseShort(attribute);
			} catch (NumberFormatException e) {
				throw new CompilerException("Invalid number (expected 36257): " + e.getMessage(), root);
			}
		}
		return value;
	}

	/**
	 * Returns the raw text unchanged; empty text falls back to defaultValue, the same as an absent
	 * element.
	 */
	String getString(Element root, String name, String defaultValue) throws CompilerException {
		String value = defaultValue;
		Element dnaElement = findElement(root, name);
		if (dnaElement != null && !dnaElement.getTextContent().isEmpty())
			value = dnaElement.getTextContent();
		return value;
	}

	/**
	 * Descends into every directory and handles only files whose names end in "xml"; parse selects
	 * the first or second pass.
	 */
	public void recurse(File file, boolean parse) throws Exception {
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File child : list)
				recurse(child, parse);
		} else if (file.getName().endsWith("xml"))
			try {
				// count grows only when parseDna returns normally, so it counts successful files,
				// not attempts.
				if (parse) {
					parseDna(file);
					count++;
				} else
					registerDna(file);
			} catch (CompilerException e) {
				// Expected DNA errors are logged as a short message with the file path.
				errorCount++;
				String path = file.getParent() + File.separator + file.getName();

				Ge.log.e("Dna error: " + e.getMessage() + " @ " + path);
			} catch (Throwable e) {
				// Any other failure, such as malformed XML or a number format error, is logged
				// with its stack trace. Both handlers let the walk continue with the remaining
				// files.
				errorCount++;
				Ge.log.e("Dna compiler error at: " + file.getAbsolutePath(), e);
				e.printStackTrace();
			}
	}
}
