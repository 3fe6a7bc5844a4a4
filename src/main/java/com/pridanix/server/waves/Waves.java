/*
 * Holds the enemy waves of one world, loaded once from XML, and drives the active one. The
 * constructor fills the list from the map's own .waves file or from the shared waves.xml; start,
 * load and stop pick or clear the current wave, and update is called each tick to advance it.
 * Every change is mirrored into world.worldState (wave index, waveState) and broadcast to all
 * sessions as message 16, with waveState -1 meaning that no wave is running.
 */
package com.pridanix.server.waves;

import fabrica.ge.Ge;
import fabrica.ge.files.File;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Waves 
{
	private final ArrayList<Wave> waves = new ArrayList<Wave>();
	
	/**
	 * The running wave, or null when none runs; read by callers and cleared by stop and update.
	 */
	public Wave wave;
	
	private final World world;
	
	/**
	 * Time gathered since the last countdown broadcast in update.
	 */
	private float broadcastTimer;
	
///////////////////////////////////////////////////////////////////////
	
	public Waves(final World world)
	{
		this.world = world;
		final String filename = S.directoryInternal+"maps/"+world.name+".waves";
		
		try {
			// waves.xml is read only when the map-specific file does not exist; a parse error in
			// the map file is not followed by the fallback.
			if(!loadFromXML(filename)) {
				loadFromXML(S.directoryInternal+"waves.xml");
			}
			world.worldState.waveCount = waves.size();
		} catch (Exception e) {
			// Load errors are logged, not thrown, so the world starts with whatever waves were
			// read before the failure, and waveCount keeps its previous value.
			Ge.log.e("Unable to load waves: "+filename, e);
		}
	}
	
//////////////////////////////////////////////////////////////////////

	private String[] getTroopAttribute(Element e, String n, String[] d) throws DnaCompiler.CompilerException
	{
		String s = e.getAttribute(n);
		
		// DOM getAttribute returns an empty string for a missing attribute, so an absent troop
		// list gives the default.
		if(s==null || s.length() == 0) return d;
		
		String[] pieces = s.split(" ");
		ArrayList<String> dna = new ArrayList<>();
		
		// Pairs are count then dna name; "2 NativeSoldier 1 NativeWitch" expands to NativeSoldier,
		// NativeSoldier, NativeWitch.
		if(pieces.length < 2) throw new DnaCompiler.CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 NativeSoldier 1 NativeWitch]", e);
		
		for(int i=0; i<pieces.length; i += 2) {
			// A non-numeric count throws NumberFormatException directly, and a count of zero or
			// less adds no troops.
			int a = Short.parseShort(pieces[i]);
			Dna d1 = DnaMap.get(pieces[i+1]);
			if(d1==null) throw new DnaCompiler.CompilerException("Can't find dna with name: "+pieces[i+1], e);
			while(a>0) {
				a--;
				dna.add(d1.name);
			}
		}
		
		return (String[]) dna.toArray( new String[dna.size()] );
	}
	
	float getFloatAttribute(Element e, String n, float d) throws DnaCompiler.CompilerException
	{
		String s = e.getAttribute(n);
		
		if(s==null || s.length() == 0) return d;
		
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e1) {
			// The number error is wrapped together with the element so the message points at the
			// bad XML node.
			throw new DnaCompiler.CompilerException("Invalid number (expected 999.999): "+e1.getMessage(), e);
		}
	}

	public void load(ArrayList<Entity> added, float delta) 
	{
		int next = world.worldState.wave;
		// Indexes past the end fall back to the last wave.
		if(next >= waves.size()) next = waves.size() - 1;
		wave = waves.get(next);
		// The saved waveState is handed to the wave so it can resume where it stood.
		wave.load(added, delta, world.worldState.waveState);
		S.sessions.broadcast(16, world.worldState);
	}
	
	public boolean loadFromXML(String filename) throws Exception
	{
		File file = Ge.files.internal(filename); 
		
		if(file.exists()) 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder b = factory.newDocumentBuilder();
			InputStream is = file.read();
			
			Document doc = b.parse(is);
			is.close();
			
			final Element root = doc.getDocumentElement();
			// Local counters that only feed the log line; they shadow the waves field, hence
			// this.waves below.
			int waves = 0;
			int squads = 0;
			
			// getElementsByTagName searches all descendants, so wave elements nested anywhere
			// under the root are loaded in document order.
			NodeList l = root.getElementsByTagName("wave");
			for (int i = 0; i < l.getLength(); i++) 
			{
				Element e = (Element) l.item(i);
				// A missing min defaults to 0.1 and a missing max to 0.2.
				Wave w = new Wave(
						getFloatAttribute(e, "min", 1f / 10f), 
						getFloatAttribute(e, "max", 1f / 5f) 
						);

				NodeList s = e.getElementsByTagName("squad");
				for (int j = 0; j < s.getLength(); j++) 
				{
					Element squad = (Element) s.item(j);
					w.add(new Squad(
							squad.getAttribute("leader"),
							getTroopAttribute(squad, "troop", new String[0])
							));
					squads++;
				}
				
				// Waves are appended to whatever the list already holds.
				this.waves.add(w);
				waves++;
			}
			
			Ge.log.v("Waves loaded from "+filename+": "+waves+" - Total squads:"+squads);
			return true;
		}
		
		Ge.log.v("Waves file not found: "+filename);
		return false;
	}

	public void start(final int waveid, final ArrayList<Entity> spawn, final float state, final float time) {
		int i = waveid;

		// Past the end the last wave runs, but worldState.wave still records the requested id:
		// with 5 waves, start(9) runs waves[4] and stores 9.
		if (waveid >= waves.size()) {
			i = waves.size() - 1;
		}

		// A negative id means no wave; it sets wave to -1 and stops.
		if(waveid >= 0) {
			wave = waves.get(i);
			wave.init(spawn, state, time);
			world.worldState.wave = waveid;
			// waveState starts at the given time, so start(n, list, 1, 10) shows 10.
			world.worldState.waveState = time;
			S.sessions.broadcast(16, world.worldState);
		} else {
			world.worldState.wave = -1;
			stop();
		}
	}

	public void stop() {
		wave = null;
		world.worldState.waveState = -1f;
		S.sessions.broadcast(16, world.worldState);
		Ge.log.e("Waves stopped!");
	}

	public void update(float delta) 
	{
		if(wave==null) return;
		if(wave.active) {
			if(!wave.started) {
				// Before a wave starts, waveState carries its countdown time, shown as 0 once less
				// than 1 remains.
				if(wave.time < 1f) {
					world.worldState.waveState = 0f;
				} else {
					world.worldState.waveState = wave.time;
				}
				// The broadcast tick adds no delta, so with a delta of 0.25 the timer reads 0.25,
				// 0.5, 0.75, 1.0, 1.25 and the sixth call sends, once every 1.5.
				if(broadcastTimer > 1f) {
					S.sessions.broadcast(16, world.worldState);
					broadcastTimer = 0f;
				} else {
					broadcastTimer += delta;
				}
			}
			wave.update(delta);
		} else {
			// A finished wave is dropped like stop does, but without logging.
			wave = null;
			world.worldState.waveState = -1f;
			S.sessions.broadcast(16, world.worldState);
		}
	}
}
