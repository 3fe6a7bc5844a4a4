/*
 * Defines one achievement goal and tests game events against it: check filters by difficulty, then
 * by reaction, then by the target's dna names, counting matches toward amountRequired. The running
 * count and the completion flag persist in preferences under the achievement id through load and
 * save.
 */
package com.pridanix.client.achivement;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.core.types.Reaction;

public class Achievement {
	
    public String id;
    public String[] dnas;
    public int amountRequired = 1;
    private int amountCollected = 0;

    public byte expectedReaction;
    public byte expectedDifficulty;

    public boolean complete;
    
    public boolean tip;
    public boolean dependOnPrevious = false;
    public Helper helper;
    
	public Achievement dependOn;

	public String icon;
	
	private boolean hasDna(Entity target) {
        for (int j = 0; j < dnas.length; j++) {
            if (dnas[j].equalsIgnoreCase(target.dna.name)) {
                return true;
            }
        }
        return false;
	}

    public boolean check(Achievement high, Entity source, int reaction, Entity target) {
    	
        // A difficulty of 100 accepts any world difficulty; expectedReaction 0 then completes on
        // any event, and with no dnas the expected reaction alone completes it.
        boolean achived = false;

        /* Check difficulty */
        if (expectedDifficulty == 100 || C.vision.worldState.difficulty == expectedDifficulty) {
	        /* Check reaction */
	        if (expectedReaction == 0) {
	        	achived = true;
	        } else if (reaction == expectedReaction) {
	        	
		        /* Check dna */
	        	if (dnas == null || dnas.length == 0) {
	        		achived = true;
	        		
	        	} else {
	        		
			        for (int i = 0; i < dnas.length; i++) {
			            // For non-drop reactions only the first matching name counts, returning at
			            // once; the count persists, so amountRequired 3 completes on the third
			            // matching event.
			            if (expectedReaction != Reaction.DROP && target != null && target.dna != null && dnas[i].equalsIgnoreCase(target.dna.name)) {
			            	
	                        amountCollected++;
			                
			            	if (amountCollected >= amountRequired) {
			                    achived = true;
			                }
			            	return achived;
	                    }
			        }
	        		
	        	    // Check for drop event
			        if (expectedReaction == Reaction.DROP) {
		        		// Drops rebuild the count on each call: one for a matching dropped target,
		        		// minus one per matching item still in the inventory, so a match with two
		        		// such items left gives -1.
		        		amountCollected = 0;
		        		if (target != null && target.dna != null) {
	                        if (hasDna(target)) {
	                        	amountCollected++;
	                        }
		        		}
		        		
                        // check for items dropped
		        		for (Entity item : C.player.inventory.items) {
		                    if (hasDna(item)) {
		                    	amountCollected--;
		                    }
		        		}
		        		
		        		// verify amount
		                if (amountCollected >= amountRequired) {
	                        achived = true;
	                    }
		                return achived;
			        }
		        }
	        	
	        }
        }
        return achived;
    }
    
    public Drawable icon() {
    	
    	// With no icon set, the first dna name supplies the icon; with neither, null is returned.
    	if (icon == null) {
        	if (dnas != null && dnas.length > 0) {
        		return C.context.getEntityIcon(DnaMap.get(dnas[0]));
        	}
        	return null;
        }
    	return C.context.getEntityIcon(DnaMap.get(icon));
    }
    
    /**
     * Keys are the id and the id plus ".amount", the same ones save writes.
     */
    public void load(Preferences prefs) {
    	complete = prefs.getBoolean(id, false);
    	amountCollected = prefs.getInteger(id + ".amount", 0);
    }
    
    public void save(Preferences prefs) {
    	prefs.putBoolean(id, complete);
    	prefs.putInteger(id + ".amount", amountCollected);
    }
}
