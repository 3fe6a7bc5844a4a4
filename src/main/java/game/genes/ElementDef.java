package game.genes;

import app.model2.Character;
import game.defs.DefinitionRegistry;
import game.util.Chance;
import xml.XmlParser;

/**
 * Collection of different DNAs, can have certain rates.
 */
public class ElementDef {
	
	public float posX = 0, posY = 0, health = -1, stamina = -1, chance;
	public int rotation;
	public Character[] dnas;
	public boolean deployed;
	public short[] amounts = new short[0];

	/**
	 * Parse an element node.
	 */
	public ElementDef(XmlParser.Node node) {
		// parse dnas, space separated list
		String d = node.getAttribute("dna");
		String[] s = d.split(" ");
		dnas = new Character[s.length];
		for (int i = 0; i < s.length; i++) {
			dnas[i] = DefinitionRegistry.get(s[i]);
		}
		// Default of 100, used when the node has no "chance" attribute.
		this.chance = 100;

		if (dnas.length == 0) {
			throw new IllegalStateException("Missing DNA in el "+node);
		}
		
		posX     = node.getFloat("x",0);
		posY     = node.getFloat("y",0);
		// Health and stamina stay at -1 when their attributes are absent.
		health   = node.getFloat("health",this.health);
		stamina  = node.getFloat("stamina",this.stamina);
		this.chance   = node.getFloat("chance", this.chance);
		rotation = node.getInt("rotation", this.rotation);
		deployed = node.getBoolean("deployed", this.deployed);
		// Optional list of amounts and dna names
		// createWith="2 Tree 1 Apple"
		String _cave = node.getOptionalAttribute("createWith", null);
		if (_cave != null) {
			this.amounts = DnaParser.parseAmounts(_cave);
		}
	}

	/**
	 * Pick a random value of DNA.
	 */
	public Character pickDna() {
		// The constructor rejects an empty list, so the upper bound is at least 0.
		return this.dnas[Chance.range(0, this.dnas.length-1)];
	}

}
