/*
 * Keeps a static registry of Dna objects, by id in a fixed array of MAX_ID slots and by
 * lower-cased name, plus the set of those with recipes. init must run before any other call. It
 * rebuilds all three and, when load is true, fills them from the store under baseDir, after which
 * put does nothing.
 */
package com.pridanix.core.dna;

import fabrica.ge.Ge;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.dao.DnaDao;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DnaMap {
	public static final int MAX_ID = 2000;
	
	private static HashMap<String, Dna> mapByName;
	private static Dna[] mapById;
	private static Set<Dna> recipes;
	private static boolean loaded = false;

	public static Dna get(int id) {
		// Ids outside 0 to 1999 throw ArrayIndexOutOfBoundsException instead.
		Dna dna = mapById[id];
		if (dna == null) {
			throw new IllegalStateException("Unable to find DNA with id " + id);
		}
		return dna;
	}
	
	public static Dna get(String name) {
		// Lookup ignores case because put stores keys lower-cased.
		Dna dna = mapByName.get(name.toLowerCase());
		if (dna == null) {
			throw new IllegalStateException("Unable to find DNA with name " + name);
		}
		return dna;
	}
	
	public static void init(boolean load, String baseDir) {
		loaded = false;
		recipes = new HashSet<Dna>();
		mapById = new Dna[MAX_ID];
		mapByName = new HashMap<String, Dna>();
		try {
			if (load) {
				DnaDao dao = new DnaDao(baseDir);
				dao.open();
				List<Dna> list = dao.listAll();
				for (Dna dna : list) {
					put(dna);
				}
				Ge.log.v("Loaded " + list.size() + " DNAs");
				dao.close();
				loaded = true;
			}
		} catch (IOException e) {
			throw new IllegalStateException("Unable to load DNA data", e);
		}
	}
	
	public static void put(Dna dna) {
		if (!loaded) {
			// A later Dna with the same id or name replaces the earlier one.
			mapById[dna.id] = dna;
			mapByName.put(dna.name.toLowerCase(), dna);
			if (dna.recipes != null) {
				recipes.add(dna);
			}
		}
	}
	
	public static boolean contains(String name) {
		return mapByName.containsKey(name.toLowerCase());
	}
	
	public static Set<Dna> getRecipes() {
		return recipes;
	}

	public static Collection<Dna> listAll() {
		return mapByName.values();
	}
}
