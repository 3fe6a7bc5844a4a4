/*
 * Holds one map's settings, filled from data/maps/<name>.xml. The constructor sets defaults first;
 * if the file exists, it parses it and overrides a field only when its element is present. A
 * missing file is logged and leaves the defaults in place. Any parsing exception is rethrown as an
 * IllegalStateException, so construction fails. isAllowed then checks candidates by id against the
 * parsed exclusion list.
 */
package game.world;

import java.util.ArrayList;
import java.util.List;

import app.model2.Character;
import app.objectives.Objective;
import game.flags.GameMode;
import game.genes.DnaParser;
import game.genes.ElementDef;
import game.util.Profiler;
import game.util.Range;
import genetics.Dna;
import p1.b0_2;

public class WorldConfig{
	public final List<ElementDef> extraSpawns;
	public final List<Objective> objectives;
	public final String name;
	public byte mode;
	private Range<Byte> levelRange;

	public Range<Integer> enemyLevel;

	public byte startLevel;
	public byte endLevel;
	public Range<Float> startTime = new Range<>(360f, 360f);
	public float firstWaveCountdown = 0f;
	public Range<Float> waveCountdown = new Range<>(0f ,0f);
	public Range<Integer> minions;
	public Profiler startPosition = null;
	public Range<Float> difficulty = new Range<>(0f,0f);

	public short[] startWith;

	public Character[] excludedDnas =new Character[0];

	public WorldConfig(String name){
    		extraSpawns = new ArrayList<>();
    		objectives = new ArrayList<>();
		this.minions = new Range<>(0,0);
		this.name = name;
		this.mode = 1;
		levelRange = new Range<>((byte) 0, (byte) 100);
		enemyLevel =new Range<>(0,100);


		e9.a_2 configFile = a9.a_2.e.a("data/maps/" + name + ".xml");
		if (!configFile.a()){
			a9.a_2.c.a("World Config not found: " + name);
			return;
		}

		try {
			b0_2 xml = new b0_2();
			b0_2.a_2 root = xml.o(configFile.read());

			mode = GameMode.fromName(root.b("mode", "Story"));

			b0_2.a_2 levels = root.g("levels");
			// Missing start or end attributes read as 0, and both values are narrowed to byte.
			levelRange =new Range<>((byte) levels.n("start", 0), (byte) levels.n("end", 0));
			// Mode 7 plays a single level taken from levelRange.pick() and ends one level above
			// it, so a pick of 5 gives start 5 and end 6; other modes span the whole range.
			if (mode == 7) {
				startLevel = levelRange.pick();
				endLevel = (byte)(startLevel + 1);
			}else {
				startLevel = levelRange.a;
				endLevel = levelRange.b;
			}

			this.firstWaveCountdown = root.l("firstWaveCountdown",0f);

			b0_2.a_2 waveCountdown = root.g("waveCountdown");
			if (waveCountdown != null){
				this.waveCountdown = new Range<>(waveCountdown.m("start", 0f),waveCountdown.m("end", 0f));
			}

			b0_2.a_2 enemyLevel = root.g("enemyLevel");
			if (enemyLevel != null){
				this.enemyLevel = new Range<>(enemyLevel.n("start", 0), enemyLevel.n("end", 100));
			}
			b0_2.a_2 difficulty = root.g("difficulty");
			if (difficulty != null){
				// Without this element, difficulty stays 0 to 0, but an element lacking start or
				// end falls back to 1 for that side.
				this.difficulty = new Range<>(difficulty.m("start", 1f), difficulty.m("end", 1f));
			}
			b0_2.a_2 minionsXml = root.g("minions");
			if (minionsXml != null) {
				// Likewise, minions stays 0 to 0 without the element, while a present element
				// defaults to 1 and 10.
				this.minions = new Range<>(minionsXml.n("start", 1), minionsXml.n("end", 10));
			}


			b0_2.a_2 startPosXml = root.g("startPosition");
			if (startPosXml != null){
				this.startPosition = new Profiler();
				this.startPosition.x = startPosXml.m("x", 0f);
				this.startPosition.y = startPosXml.m("y", 0f);
			}
			b0_2.a_2 startWith = root.g("startWith");
			if (startWith != null){
				this.startWith = DnaParser.parseAmounts(startWith.p());
			}
			// An absent element gives 360 to 360, the same as the field's initial value.
			startTime = parseRange(root.g("startTime"), 360);

			for (b0_2.a_2 add : root.j("add")){
				extraSpawns.add(new ElementDef(add));
			}
			b0_2.a_2 excludeDnas = root.g("excludeDnas");
			if (excludeDnas != null){
				this.excludedDnas = DnaParser.readDnas(excludeDnas);
			}

			for (b0_2.a_2 objectiveXml : root.j("objective")){
				this.objectives.add(new Objective(objectiveXml));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	private Range<Float>parseRange(b0_2.a_2 range, float nullDefault){
		String pp = range == null ? null : range.p();
		// Accepts one or two space-separated numbers, so "30" yields 30 to 30 and "30 60" yields
		// 30 to 60; tokens past the second are ignored, and a non-number throws
		// NumberFormatException, which the constructor wraps.
		if (pp == null)
			return new Range<>(nullDefault, nullDefault);

		String[] split = pp.split(" ");
		float start = Float.parseFloat(split[0]);
		if (split.length == 1)return new Range<>(start, start);

		float end = Float.parseFloat(split[1]);
		return new Range<>(start, end);
	}
	
	/**
	 * Rejects a candidate whose id equals any excluded entry's id; with the default empty array,
	 * every candidate passes.
	 */
	public boolean isAllowed(Character ddna){
		for (Dna excluded : excludedDnas){
			if (ddna.id == excluded.id)
				return false;
		}
		return true;
	}
}
