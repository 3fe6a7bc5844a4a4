/*
 * Compiles a tree of XML DNA definitions into one binary file in two passes over the same files.
 * The register pass reads only each file's id and name into map and mapByName. The parse pass
 * re-reads every file and fills the registered Dna with its properties, resolving references to
 * other DNAs by name. Every file must therefore be registered before any is parsed. Failures are
 * counted per file rather than thrown. Output is written through a Dao with DnaSerializer only
 * when that count stays zero. Most getters share one rule: a missing or empty element or attribute
 * yields the caller's default.
 */
package com.pridanix.core.api.dna;

import com.pridanix.core.serializer.game.DnaSerializer;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Surface;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.StandardFile;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Compiles DNA *.xml files into a binary dna.dat file.
 */
public class DnaCompiler {
    /**
     * Appends "dna.dat" directly to outputPath, so "data/" gives data/dna.dat and the path needs
     * its trailing separator. It compiles whenever inputDir exists, without comparing file ages.
     * Any exception is logged and swallowed, so the caller cannot see a failure.
     */
    public static void compileIfNeeded(File inputDir, String outputPath) {
        if (inputDir.exists()) {
            DnaCompiler compiler = new DnaCompiler();
            try {
                compiler.compile(inputDir, new File(outputPath + "dna.dat"));
            } catch (Exception e) {
                Ge.log.e(e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Files that finished the parse pass without error; register-pass files are not counted.
     */
    private int count;

    /**
     * Recreated by each compile call and shared by registerDna and parseDna.
     */
    private DocumentBuilder documentBuilder;

    /**
     * Incremented once per failing file in either pass; any non-zero value suppresses writing the
     * output.
     */
    private int errorCount;

    /**
     * Keys are ids widened to Integer; filled in the register pass and looked up by id in the
     * parse pass.
     */
    private Map<Integer, Dna> map;

    /**
     * Used for every by-name reference in the parse pass; a second DNA with the same name replaces
     * the first.
     */
    private Map<String, Dna> mapByName;

    /**
     * getElementsByTagName searches all descendants, not only direct children, so a nested element
     * with the same tag also counts. With none it returns null; with two, e.g. two <cast>
     * elements, it throws "Too many elements of type cast (2)".
     */
    private Element el(Element dna, String string) throws CompilerException {
        NodeList tree = dna.getElementsByTagName(string);
        int size = tree.getLength();
        if (size == 1) {
            return (Element) tree.item(0);
        } else if (size == 0) {
            return null;
        } else {
            throw new CompilerException("Too many elements of type " + string + " (" + size + ")",
                    dna);
        }
    }

    private void parseDna(File file) throws Exception {
        Element dnaNode = documentBuilder.parse(file).getDocumentElement();
        // A missing or non-numeric id throws NumberFormatException, which recurse logs and
        // counts as a compile error.
        short id = Short.parseShort(dnaNode.getAttribute("id"));
        // Finds the Dna that registerDna created for this id, so this only works after the
        // register pass.
        Dna dna = map.get(Integer.valueOf(id));

        if (dna == null) {
            throw new Exception("Dna (" + file + ") wasn't registered correctly");
        }

        // starve
        dna.starve = Boolean.parseBoolean(dnaNode.getAttribute("starve"));

        // render
        String colorStr = dnaNode.getAttribute("color");
        if (colorStr != null && colorStr.length() > 0) {
            // Reads four two-digit hex pairs after a one-character prefix, each going into one
            // byte from low to high. For example "#FF000080" gives 0xFF | 0x80 << 24. A string
            // shorter than nine characters throws StringIndexOutOfBoundsException, which recurse
            // counts as an error.
            dna.color = Integer.valueOf(colorStr.substring(1, 3), 16);
            dna.color |= Integer.valueOf(colorStr.substring(3, 5), 16) << 8;
            dna.color |= Integer.valueOf(colorStr.substring(5, 7), 16) << 16;
            dna.color |= Integer.valueOf(colorStr.substring(7, 9), 16) << 24;
        }

        // flat
        dna.terrainLevel = getByteAttribute(dnaNode, "terrainLevel", 0);

        // health
        dna.maxHealth = getShort(dnaNode, "maxHealth", 100);
        dna.maxStamina = getShort(dnaNode, "maxStamina", 100);

        // heal
        dna.heal = getByte(dnaNode, "heal", 0);

        // actions
        dna.actions = Action.parseActions(getString(dnaNode, "actions", ""));

        // surface
        dna.surface = Surface.parseSurface(getString(dnaNode, "surface", "none"));

        // mobility
        dna.mobility = Surface.parseSurfaces(getString(dnaNode, "mobility", ""));

        // fly
        dna.fly = getShort(dnaNode, "fly", 0);

        // density
        dna.density = getByte(dnaNode, "density", 0);

        // speed
        dna.speed = getByte(dnaNode, "speed", 0);

        // abundancy
        dna.abundancy = getByte(dnaNode, "abundancy", 50);

        // range
        dna.range = getShort(dnaNode, "range", 10);
        // Fractional, so it uses getFloat; an absent value gives 1.5.
        dna.actionRange = getFloat(dnaNode, "actionRange", 1.5f);

        // AI
        dna.intelligence.targeting =
                Intelligence.parseTargeting(getString(dnaNode, "targeting", "closest"));
        dna.intelligence.pathMode =
                Intelligence.parsePathType(getString(dnaNode, "pathfindMode", "closest"));
        dna.intelligence.pathRange = getShort(dnaNode, "pathfindRange", 25);

        // rate
        dna.rate = getFloat(dnaNode, "rate", 1);

        // group
        dna.group = getGroups(dnaNode, "group", 0);

        // height
        dna.height = getByte(dnaNode, "height", 50);

        // bounds
        dna.bounds = getByte(dnaNode, "bounds", 1);

        // stack
        dna.stack = getShort(dnaNode, "stack", 1);

        // container
        Element containerNode = el(dnaNode, "container");
        if (containerNode != null) {
            // The element's attributes supply dnas and stash, while size is read from its own text
            // through a second el lookup. So <container dnas="Tree" stash="true">8</container>
            // gives size 8.
            dna.container = new Container();
            dna.container.dnas = getDnasAttribute(containerNode, "dnas", new short[0]);
            dna.container.size = getByte(dnaNode, "container", 0);
            dna.container.stash = getBooleanAttribute(containerNode, "stash", false);
        }

        // modify
        dna.modify = getGroups(dnaNode, "modify", 0);
        dna.modifyHealth = getShort(dnaNode, "modifyHealth", 0);
        dna.modifyStamina = getShort(dnaNode, "modifyStamina", 0);
        dna.modifySpeed = getShort(dnaNode, "modifySpeed", 0);
        dna.modifyAccumulate = getBoolean(dnaNode, "modifyAccumulate", false);
        dna.modifyRange = getShort(dnaNode, "modifyRange", 0);

        Element castNode = el(dnaNode, "cast");
        if (castNode != null) {
            dna.cast = new Cast();
            dna.cast.dnas = getListOfDna(castNode);
            dna.cast.spawn = getBooleanAttribute(castNode, "spawn", false);
            // An absent speed defaults to 1.
            dna.cast.speed = getFloatAttribute(castNode, "speed", 1);
        }

        // chase
        dna.chase = getGroups(dnaNode, "chase", 0);

        // evade
        dna.evade = getGroups(dnaNode, "evade", 0);

        // follow
        dna.follow = getGroups(dnaNode, "follow", 0);

        // swap
        Element switchTo = el(dnaNode, "switch");
        if (switchTo != null) {
            // 0 means no switch target.
            dna.switchTo = getDnaId(switchTo);
        } else {
            dna.switchTo = 0;
        }

        // splash
        Element splashNode = el(dnaNode, "splash");
        if (splashNode != null) {
            String splash = splashNode.getTextContent();
            // Three states: no element gives -1, an empty element gives 0, and a name gives that
            // DNA's id.
            if (splash == null || "".equals(splash)) {
                dna.splash = 0;
            } else {
                dna.splash = getDnaId(splashNode);
            }
        } else {
            dna.splash = -1;
        }

        // respawn
        Element respawnNode = el(dnaNode, "respawn");
        if (respawnNode != null) {
            dna.respawn = new Respawn();
            dna.respawn.dnas = getListOfDna(respawnNode);
        }

        // spawn
        Element spawnNode = el(dnaNode, "spawn");
        if (spawnNode != null) {
            dna.spawn = new Spawn();
            // An absent interval defaults to 1.
            dna.spawn.interval = getShortAttribute(spawnNode, "interval", 1);
            // range has no default. A missing attribute reaches parseShort as an empty string and
            // throws NumberFormatException, which recurse logs and counts.
            dna.spawn.range = Short.parseShort(spawnNode.getAttribute("range"));
            dna.spawn.dnas = getListOfDna(spawnNode);
        }

        // generate
        Element generateNode = el(dnaNode, "generate");
        if (generateNode != null) {
            dna.generate = new Generate();
            // An absent interval defaults to 10. The interval is checked only after the list is
            // resolved, so an unknown DNA name is reported first.
            dna.generate.interval = getShortAttribute(generateNode, "interval", 10);
            dna.generate.dnas = getListOfDna(generateNode);

            if (dna.generate.interval <= 0) {
                throw new CompilerException("Generate interval must be > 0", generateNode);
            }
        }

        // morph
        Element morphNode = el(dnaNode, "morph");
        if (morphNode != null) {
            dna.morph = new Morph();
            // No default: a missing delay throws NumberFormatException, which recurse counts,
            // before the > 0 check is reached.
            dna.morph.delay = Short.parseShort(morphNode.getAttribute("delay"));
            dna.morph.dnas = getListOfDna(morphNode);

            if (dna.morph.delay <= 0) {
                throw new CompilerException("Morph delay must be > 0", morphNode);
            }
        }

        // split
        Element splitNode = el(dnaNode, "split");
        if (splitNode != null) {
            dna.split = new Split();
            dna.split.random = getBooleanAttribute(splitNode, "random", false);
            // Also has no default, so a missing range fails the same way.
            dna.split.range = Short.parseShort(splitNode.getAttribute("range"));
            dna.split.amountsAndDnas = getListOfAmountAndDna(splitNode);
        }

        // supports multiple <recipe>s
        NodeList recipeNodeList = dnaNode.getElementsByTagName("recipe");
        int recipeCount = recipeNodeList.getLength();
        if (recipeCount > 0) {
            dna.recipes = new Recipe[recipeCount];

            for (int i = 0; i < recipeCount; i++) {
                Element recipeNode = (Element) recipeNodeList.item(i);

                Recipe recipe = new Recipe();
                recipe.ingredients = getListOfAmountAndDna(recipeNode);
                int cost = 0;
                // Sums the amounts at even indices. For example "2 Tree 1 Apple" gives [2, idTree,
                // 1, idApple] and a cost of 3. The j < length - 1 bound skips an unpaired trailing
                // amount.
                for (int j = 0; j < recipe.ingredients.length - 1; j += 2) {
                    cost += recipe.ingredients[j];
                }
                // Looks for <price> inside this recipe; without one the price is the summed cost.
                recipe.price = getShort(recipeNode, "price", cost);

                dna.recipes[i] = recipe;
            }
        }

        // light
        Element lightNode = el(dnaNode, "light");
        if (lightNode != null) {
            dna.light = new Light();
            // Each light value defaults to 1 when its attribute is absent.
            dna.light.range = getFloatAttribute(lightNode, "range", 1);
            dna.light.r = getFloatAttribute(lightNode, "r", 1);
            dna.light.g = getFloatAttribute(lightNode, "g", 1);
            dna.light.b = getFloatAttribute(lightNode, "b", 1);
        }

        // active hours
        Element timeNode = el(dnaNode, "activeHours");
        if (timeNode != null) {
            dna.activeHours = new ActiveHours();
            dna.activeHours.start = getByteAttribute(timeNode, "start", 0);
            // Absent bounds default to start 0 and end 23.
            dna.activeHours.end = getByteAttribute(timeNode, "end", 23);
        }

        // equip
        Element equipNode = el(dnaNode, "equip");
        if (equipNode != null) {
            dna.equip = EquipSlot.parse(equipNode.getTextContent());
        }

        // extract
        Element extractNode = el(dnaNode, "extract");
        if (extractNode != null) {
            dna.extract = new Extract();
            dna.extract.dna = getDnaId(extractNode);
            // The from attribute is read without a default; an absent attribute yields an empty
            // string.
            dna.extract.surfaces = Surface.parseSurfaces(extractNode.getAttribute("from"));
        }

        // wave
        dna.wave = getByte(dnaNode, "wave", 0);
        dna.spawnWave = getBoolean(dnaNode, "spawnWave", false);

        dna.level = getByte(dnaNode, "level", 0);
        dna.expire = getByte(dnaNode, "expire", 0);
    }

    /**
     * Parses the whole document but keeps only id and name. All other fields are filled later by
     * parseDna.
     */
    private void registerDna(File file) throws Exception {
        Element dnaNode = documentBuilder.parse(file).getDocumentElement();

        Dna dna = new Dna();
        dna.id = Short.parseShort(dnaNode.getAttribute("id"));
        dna.name = dnaNode.getAttribute("name");

        // Throws a CompilerException when map already holds a Dna under the looked-up id.
        Dna otherDna = map.get(dna.id);
        if (otherDna != null) {
            throw new CompilerException("Dna " + dna.name + " (" + file + ") have the same id of "
                    + otherDna.name);
        }

        map.put(Integer.valueOf(dna.id), dna);
        mapByName.put(dna.name, dna);
    }

    /**
     * Resets all state, so one instance can compile more than once. Output is written only when no
     * error was counted by recurse in either pass. The order of DNAs in the file follows HashMap
     * iteration.
     */
    public void compile(File dirOrFile, File output) throws Exception {
        // Initialization
        documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Never resolve external entities or DTDs
        documentBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        map = new HashMap<Integer, Dna>();
        mapByName = new HashMap<String, Dna>();
        count = 0;
        errorCount = 0;

        Ge.log.v("Compiling DNAs from " + dirOrFile.getCanonicalPath() + " -> "
                + output.getCanonicalPath() + "...");

        // Registering everything first lets the parse pass resolve any name, whatever order the
        // files are listed in.
        recurse(dirOrFile, false);
        recurse(dirOrFile, true);

        Ge.log.v("Total files compiled: " + count);

        if (errorCount > 0) {
            Ge.log.v("Total errors: " + errorCount);
        } else {
            Dao<Dna> dao = new Dao<Dna>(new StandardFile(output), new DnaSerializer());
            // Entries are added in HashMap iteration order, not file or id order.
            for (Dna dna : map.values()) {
                dao.add(dna);
            }
            // Reached only when both passes counted no errors; otherwise nothing is written.
            dao.save();
        }
    }

    // Returns absent if no element is available.
    boolean getBoolean(Element element, String primaryOp, boolean absent)
            throws DnaCompiler.CompilerException {
        Element optional = el(element, primaryOp);
        // Boolean.parseBoolean is true only for "true" in any case. Any other text, such as "yes",
        // gives false, not the default.
        return (optional != null && optional.getTextContent().length() != 0) ? Boolean
                .parseBoolean(optional.getTextContent()) : absent;
    }

    // Returns absent if no attribute is available.
    boolean getBooleanAttribute(Element element, String primaryOp, boolean absent)
            throws DnaCompiler.CompilerException {
        String strval = element.getAttribute(primaryOp);
        // A DOM getAttribute returns an empty string for a missing attribute, which this treats
        // like absent.
        return (strval == null || strval.length() == 0) ? absent : Boolean.parseBoolean(strval);
    }

    // Returns absent if no element is available.
    byte getByte(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        byte result;
        Element optional = el(element, primaryOp);
        if (optional == null || optional.getTextContent().length() == 0) {
            // The int default is narrowed to byte.
            result = (byte) absent;
        } else {
            try {
                // Accepts only -128 to 127; for example "200" becomes a CompilerException naming
                // the element.
                result = Byte.parseByte(optional.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), optional);
            }
        }
        return result;
    }

    // Returns absent if no attribute is available.
    byte getByteAttribute(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        String strval = element.getAttribute(primaryOp);
        byte result;

        if (strval == null || strval.length() == 0) {
            // The int default is narrowed to byte.
            result = (byte) absent;
        } else {
            try {
                result = Byte.parseByte(strval);
            } catch (NumberFormatException e) {
                // The message names 127 as the upper limit.
                throw new CompilerException("Invalid number (expected 127): " + e.getMessage(),
                        element);
            }
        }

        return result;
    }

    short getDnaId(Element element) throws DnaCompiler.CompilerException {
        // Uses the whole text content untrimmed as the name. Surrounding whitespace therefore
        // makes the lookup fail, and the exception carries no element context.
        String name = element.getTextContent();
        Dna dna = mapByName.get(name);
        if (dna == null) {
            throw new CompilerException("Unable to find dna " + name);
        }
        return (short) dna.id;
    }

    short[] getDnasAttribute(Element element, String primaryOp, short[] absent)
            throws DnaCompiler.CompilerException {
        String dnaNames = element.getAttribute(primaryOp);

        if (dnaNames == null || dnaNames.length() == 0) {
            return absent;
        } else {
            // Names are separated by single spaces and resolved in order; "Tree Apple" gives the
            // two registered ids.
            String[] dnas = dnaNames.split(" ");
            short[] ids = new short[dnas.length];

            for (int i = 0; i < dnas.length; i++) {
                Dna dna = mapByName.get(dnas[i]);
                if (dna == null) {
                    throw new CompilerException("Unable to find dna " + dnas[i], element);
                }
                ids[i] = (short) dna.id;
            }

            return ids;
        }
    }

    // Returns absent if no element is available.
    float getFloat(Element element, String primaryOp, float absent)
            throws DnaCompiler.CompilerException {
        float result;
        Element optional = el(element, primaryOp);
        if (optional == null || optional.getTextContent().length() == 0) {
            result = absent;
        } else {
            try {
                // Parse failures become a CompilerException tied to the child element.
                result = Float.parseFloat(optional.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(),
                        optional);
            }
        }
        return result;
    }

    // Returns absent if no attribute is available.
    float getFloatAttribute(Element element, String primaryOp, float absent)
            throws DnaCompiler.CompilerException {
        String strval = element.getAttribute(primaryOp);
        float result;

        if (strval == null || strval.length() == 0) {
            result = absent;
        } else {
            try {
                // Parse failures become a CompilerException tied to the element that holds the
                // attribute.
                result = Float.parseFloat(strval);
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(),
                        element);
            }
        }

        return result;
    }

    // Returns absent if no element is available.
    int getGroups(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        int result;
        Element chase = el(element, primaryOp);
        if (chase == null || chase.getTextContent().length() == 0) {
            result = absent;
        } else {
            try {
                // Any Throwable from Group.parseGroup is wrapped, so recurse reports it as a DNA
                // error with the element's text.
                result = Group.parseGroup(chase.getTextContent());
            } catch (Throwable e) {
                throw new CompilerException(e.getMessage(), chase);
            }
        }
        return result;
    }

    // Returns absent if no attribute is available.
    int getGroupsAttribute(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        String strval = element.getAttribute(primaryOp);
        int result;

        if (strval == null || strval.length() == 0) {
            result = absent;
        } else {
            try {
                // Same as getGroups, but reads an attribute and prefixes the message with "Unable
                // to parse groups".
                result = Group.parseGroup(strval);
            } catch (Throwable e) {
                throw new CompilerException("Unable to parse groups: " + e.getMessage(), element);
            }
        }

        return result;
    }

    short[] getListOfAmountAndDna(Element element) throws DnaCompiler.CompilerException {
        String itemsStr = element.getTextContent();
        // Expects alternating amount and name tokens, as in "2 Tree 1 Apple". Empty text splits
        // into one token and fails the length check.
        String[] items = itemsStr.split(" ");

        short[] ids = new short[items.length];

        if (ids.length < 2) {
            throw new CompilerException(
                    "Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]", element);
        }

        for (int i = 0; i < items.length; i++) {
            if (i % 2 == 0) {
                // A non-numeric amount throws a plain NumberFormatException, not a
                // CompilerException. recurse still counts it, but as a general error.
                ids[i] = Short.parseShort(items[i]);
            } else {
                Dna dna = mapByName.get(items[i]);
                if (dna == null) {
                    throw new CompilerException("Can't find dna with name: " + items[i], element);
                }
                ids[i] = (short) dna.id;
            }
        }

        // For an odd number of tokens, the last one is stored as an amount with no DNA after it.
        return ids;

    }

    short[] getListOfDna(Element element) throws DnaCompiler.CompilerException {
        String listOfItems = element.getTextContent();
        short[] items;

        // Empty text gives an empty list rather than an error.
        if (listOfItems == null || listOfItems.length() == 0) {
            items = new short[0];
        } else {
            String[] itemsStr = listOfItems.split(" ");
            items = new short[itemsStr.length];

            for (int i = 0; i < itemsStr.length; i++) {
                Dna dna = mapByName.get(itemsStr[i]);
                if (dna == null) {
                    throw new CompilerException("Unable to find dna " + itemsStr[i], element);
                }
                items[i] = (short) dna.id;
            }
        }

        return items;
    }

    // Returns absent if no element is available.
    short getShort(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        short result;
        Element optional = el(element, primaryOp);
        if (optional == null || optional.getTextContent().length() == 0) {
            // The int default is narrowed to short.
            result = (short) absent;
        } else {
            try {
                // Accepts -32768 to 32767; out-of-range text becomes a CompilerException.
                result = Short.parseShort(optional.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), optional);
            }
        }
        return result;
    }

    // Returns absent if no attribute is available.
    short getShortAttribute(Element element, String primaryOp, int absent)
            throws DnaCompiler.CompilerException {
        String strval = element.getAttribute(primaryOp);
        short result;

        if (strval == null || strval.length() == 0) {
            result = (short) absent;
        } else {
            try {
                result = Short.parseShort(strval);
            } catch (NumberFormatException e) {
                // The number in the message is text only and does not match Short's range.
                throw new CompilerException("Invalid number (expected 36257): " + e.getMessage(),
                        element);
            }
        }

        return result;
    }

    String getString(Element element, String primaryOp, String absent)
            throws DnaCompiler.CompilerException {
        Element optional = el(element, primaryOp);
        // Returns the text untrimmed; empty text counts as absent.
        return (optional != null && optional.getTextContent().length() != 0) ? optional
                .getTextContent() : absent;
    }

    /**
     * false registers and true parses. This matches any name ending in "xml", with or without a
     * dot. Only successes in the parse pass add to count. A CompilerException or any other
     * throwable increments errorCount.
     */
    public void recurse(File file, boolean parseOrRegister) throws Exception {
        // Both passes walk the same tree, so each XML file is read twice.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                recurse(child, parseOrRegister);
            }
        } else if (file.getName().endsWith("xml")) {
            try {
                if (parseOrRegister) {
                    parseDna(file);
                    count++;
                } else {
                    registerDna(file);
                }
            } catch (CompilerException e) {
                errorCount++;
                // Rebuilds the file's path from its parent and name for the log message.
                String path = file.getParent() + File.separator + file.getName();
                Ge.log.e("Dna error: " + e.getMessage() + " @ " + path);
            } catch (Throwable t) {
                errorCount++;
                Ge.log.e("Dna compiler error at: " + file.getAbsolutePath(), t);
                t.printStackTrace();
            }
        }
    }

    public static class CompilerException extends Exception {
        private static final long serialVersionUID = 1L;

        public CompilerException(String msg) {
            super(msg);
        }

        public CompilerException(String msg, Throwable e) {
            super(msg, e);
        }

        /**
         * Appends the element's tag and its full text content, including any descendant text. For
         * example "Morph delay must be > 0 in <morph>Tree</morph>".
         */
        public CompilerException(String msg, Element element) {
            super(msg + " in <" + element.getNodeName() + ">" + element.getTextContent() + "</"
                    + element.getNodeName() + ">");
        }
    }
}
