/*
 * Builds the achievement list from the achievements element of C.gameXML, feeds player events to
 * each unfinished achievement, and tracks the first unfinished tip as nextAchievement. Progress
 * lives in the pridanix.achievements preferences; load reads it into the list built by init, so
 * init must run before load. The changed flag is raised when an achievement completes or
 * nextAchievement moves.
 */
package com.pridanix.client.achivement;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.XmlReader;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.core.types.Difficulty;
import com.pridanix.core.types.Reaction;

import java.util.ArrayList;

public class AchievementManager {
	
	static final String[] trees = new String[] {"DeadPineTree", "DeadTree", "AppleTree", "Palmtree", "PineTree", "DeadPalmTree", "VineTree", "DesertTree"};
    static final String[] animals = new String[] {"Puma", "Hog", "Wolf", "Rabbit", "Snake", "Alligator", "Bird"};
	static final String[] deadAnimals = new String[] {"DeadRabbit", "DeadPuma", "DeadSnake", "DeadWolf", "DeadAlligator", "DeadHog", "DeadBird"};
	
	public final ArrayList<Achievement> completed = new ArrayList<Achievement>();
	public final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	
	public Achievement nextAchievement;
	
	private final Preferences preferences;
	public boolean changed;

    public AchievementManager() {
    	// Preferences are fetched once and shared by load, save and both resets.
    	preferences = Gdx.app.getPreferences("pridanix.achievements");
        init();
    }
    
    private void add(Achievement a) {
    	// Chains each achievement flagged depend to the one declared just before it; the first has
    	// nothing to depend on. Because depend defaults to true, an unmarked list forms one
    	// sequence.
    	if (a.dependOnPrevious && !achievements.isEmpty()) {
    		a.dependOn = achievements.get(achievements.size() - 1);
    	}
    	achievements.add(a);
    }
	
    private void init() {
    	completed.clear();
    	achievements.clear();

    	/* Load achievements from xml */
    	XmlReader.Element achEl = C.gameXML.getChildByName("achievements");
    	// Each child element becomes one achievement in document order, and that order drives
    	// dependency chaining and hint selection.
    	for (int i = 0; i < achEl.getChildCount(); i++) {
    		XmlReader.Element el = achEl.getChild(i);
    		Achievement achievement = new Achievement();
    		
    		achievement.id = el.getAttribute("id");
    		achievement.icon = el.getAttribute("icon", null);
    		achievement.dnas = names(el.getAttribute("dnas", ""));
    		
    		// Set achievement reaction
    		achievement.amountRequired = el.getIntAttribute("amount", 1);
    		// The on attribute names the triggering reaction; None maps to 0, which check treats
    		// as satisfied by any event, and only the first parsed action is kept when several are
    		// given.
    		String on = el.getAttribute("on", "None");
    		if ("None".equals(on)) {
    			achievement.expectedReaction = 0;
    		} else {
    			ArrayList<Byte> actions = Reaction.parseActions(on);
    			if (actions.isEmpty()) {
    				throw new IllegalStateException("Invalid reaction value for attribute 'on=\"" + on + "\"");
    			}
    			achievement.expectedReaction = actions.get(0);
    		}
    		achievement.expectedDifficulty = Difficulty.parse(el.getAttribute("difficulty", "All"));

    		achievement.tip = el.getBooleanAttribute("tip", true);
    		achievement.dependOnPrevious = el.getBooleanAttribute("depend", true);
    		
    		XmlReader.Element helperEl = el.getChildByName("helper");
    		if (helperEl != null) {
    			achievement.helper = new Helper(
    					Helper.parseAction(helperEl.getAttribute("action")),
    					names(helperEl.getAttribute("dnas", "")));
    		}
    		
    		add(achievement);
    	}
    }

    /** The space-separated names of a list; an empty list gives none, not one empty name. */
    private static String[] names(String list) {
        return list.isEmpty() ? new String[0] : list.split(" ");
    }
    
    public void event(Entity source, int reaction, Entity target) {
        // Only events caused by the player count toward achievements.
        if (source != C.player) return;

    	
        int sz = achievements.size();
        for (int id = 0; id < sz; id++) {
            Achievement a = achievements.get(id);
            
            if (a.complete)
            	continue;

            // Check dependency
            if ((a.dependOn != null) && !a.dependOn.complete) {
            	// An achievement is skipped until the one it depends on completes; because
            	// a.complete is set before the next iteration, a dependent can still complete on
            	// the same event.
            	a.complete = false;
            	continue;
            }
            
            boolean complete = a.check(a, source, reaction, target);
            
            if (complete) {
            	// Clearing the hint on completion lets a later unfinished tip take its place
            	// within this same loop.
            	if (nextAchievement == a) {
            		nextAchievement = null;
            	}
                completed.add(a);
                
                changed = true;
                
            	String targetName = target == null ? "NULL" : target.name;
                AnalyticsManager.event("Achievement", 100, 
                		"id", a.id,
                		"reaction", reaction,
                		"target", targetName);
                
                AnalyticsManager.event("Ach." + a.id, 100); 
            } else {
            	if(nextAchievement == null 
            			&& a.tip) {
            		nextAchievement = a;
            		changed = true;
            	}
            }
            
            a.complete = complete;
            if (complete) {
                // Kept across sessions, so an achievement unlocks once.
                save();
            }
        }
    }
    
    public void load() {
    	Preferences preferences = this.preferences;
    	int sz = achievements.size();
    	nextAchievement = null;
    	// Recomputes nextAchievement as the first stored-incomplete tip, the same rule event
    	// applies.
    	for (int i = 0; i < sz; i++) {
    		Achievement a = achievements.get(i);
    		a.load(preferences);
    		if (nextAchievement == null && !a.complete && a.tip) {
    			nextAchievement = a;
    		}
    	}
    	changed = true;
    }
    
    /**
     * Builds fresh achievements and saves them before loading, so stored progress is overwritten
     * with zeros and nothing reloads as complete.
     */
    public void resetAll() {
    	C.settings.firstTimePlaying = true;
    	C.settings.save();
    	init();
    	save();
    	load();
    	Ge.log.v("All achievements reseted");
    }
    
    public void resetTutorial() {
    	C.settings.firstTimePlaying = true;
    	C.settings.save();
    	// Saving before init keeps current progress in preferences, so non-tutorial achievements
    	// can be read back below.
    	save();
    	init();
    	
    	int sz = achievements.size();
    	nextAchievement = null;
    	for (int i = 0; i < sz; i++) {
    		Achievement a = achievements.get(i);
    		
    		// Restore only achievements that are not part of the tutorial
    		boolean dependOnATip = a.dependOn != null && a.dependOn.tip;
    		// Tutorial entries, meaning tips and achievements chained to a tip, stay reset; the
    		// rest reload their flag and count.
    		if (!a.tip && !dependOnATip) {
    			a.complete = preferences.getBoolean(a.id, false);
    			a.load(preferences);
    		}
    		
    		if (nextAchievement == null && !a.complete && a.tip) {
    			nextAchievement = a;
    		}
    	}
    	// Persists the reset tutorial progress over what was saved above.
    	save();
    	changed = true;
    	Ge.log.v("Tutorial reseted");
    }
    

    public void save() {
    	Preferences preferences = this.preferences;
    	int sz = achievements.size();
    	for (int i = 0; i < sz; i++) {
    		Achievement a = achievements.get(i);
    		a.save(preferences);
    	}
    	
        preferences.flush();
        Ge.log.v("Achievements saved");
    }
}
