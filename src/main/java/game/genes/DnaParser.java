package game.genes;

import app.model2.Character;
import game.defs.DefinitionRegistry;
import xml.XmlParser;

/**
 * Static parsing helper.
 */
public class DnaParser {
	
	/**
	 * Parse and retrieve dna amounts
	 *  ex. 3 Tree 1 WolfDen
	 * 
	 * @return a short[] of alternating amounts and dna species.
	 */
	public static short[] parseAmounts(String _cave) {
		String[] _dnaAmounts = _cave.split(" ");
		short[] result = new short[_dnaAmounts.length];
		// A single token fails here. For example, "2 Tree 1 Apple" gives {2, species of Tree, 1,
		// species of Apple}.
		if (_dnaAmounts.length < 2) throw new IllegalStateException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]");
		for (int x = 0; x < _dnaAmounts.length; x++) {
			String v = _dnaAmounts[x].trim();
			// Even indexes hold amounts and odd indexes hold species. An odd-length list ends with
			// an amount that has no name.
			if (x%2 == 0) {
				// number
				result[x] = (short)Short.parseShort(v);
			} else {
				// dna name
				if (DefinitionRegistry.has(v)) {
					result[x] = (short)DefinitionRegistry.get(v).species;
				} else {
					throw new IllegalStateException("Can't find dna with name: "+v);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads names from the node text, split on single spaces. Unlike parseAmounts, names are not
	 * checked with has() first.
	 */
	public static Character[] readDnas(XmlParser.Node childNode) {
		String[] s = childNode.getText().split(" ");
		Character[] out = new Character[s.length];
		for (int i = 0; i < s.length; i++) {
			out[i] = DefinitionRegistry.get(s[i]);
		}
		return out;
	}

}
