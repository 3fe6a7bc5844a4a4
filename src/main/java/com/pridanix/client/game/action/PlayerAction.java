/*
 * Base of all player actions: listActions builds the candidate actions for an entity, and
 * execute(Entity) runs one by first calling prepare to store the target and let subclasses choose
 * icons, then the subclass execute sends its request. The static suggestedActions map is cleared
 * and refilled on every listActions call, so all calls share it.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PlayerAction {
	
	/**
	 * Keyed by DNA so at most one modify suggestion per item type survives; insertion order sets
	 * the order they are appended.
	 */
	private static Map<Dna, PlayerAction> suggestedActions = new LinkedHashMap<Dna, PlayerAction>();

	public boolean isItem;
	protected Entity target;
	protected Act act = new Act();
	
	
	public static List<PlayerAction> listActions(Entity entity) {

		List<PlayerAction> actions = new ArrayList<PlayerAction>();
		
		// For the player itself the only option is extract, offered when the equipped entity's DNA
		// defines an extract.
		if (entity == C.player) {
			if (entity.equipped != null) {
				Entity equipped = entity.equipped;
				if (equipped != null && equipped.dnaState.dna.extract != null) {
					actions.add(Hud.EXTRACT);
				}
			}
		} else {
			int entityActions = entity.dnaState.dna.actions;
			
			suggestedActions.clear();
			Entity modifier = null; // Modify or kill
			Entity castModifier = null;
			Entity equipped = null;
			
			ArrayList<Entity> items = C.player.getContainer();
			
			if (items != null && entity.id != C.playerId
					&& !Action.match(entity.dnaState.dna.actions, 32)) {

				// Go through player items looking for modify/cast
				for (int i = 0, n = items.size(); i < n; i++) {
					Entity item = items.get(i);
					Dna itemDna = item.dnaState.dna;
					
					// Does item match target?
					if (Group.match(itemDna.modify, entity.dnaState.dna.group) && itemDna.equip != 0) {
						if (item.pickState.isEquipped())
							equipped = item;
						
						if (itemDna.modifyHealth < 0) {
							if (itemDna.cast != null) {
								// Prefer the strongest cast item that spawns or still has ammo
								if (castModifier == null 
										|| (castModifier.dnaState.dna.modifyHealth > itemDna.modifyHealth 
										&& (castModifier == null || itemDna.cast.spawn || item.containerAmount != 0)))
									castModifier = item;
							} else {
								if (modifier == null || modifier.dnaState.dna.modifyHealth > itemDna.modifyHealth)
									modifier = item;
							}
						} else if (itemDna.modifyHealth > 0
								&& entity.lifeState.health < entity.dnaState.dna.maxHealth) {
							
							// Healing item: suggest a 'modify' action with it
							suggestedActions.put(itemDna, new ModifyAction(item));
						}
					}
				}
			}
				
			
			// Each flag bit adds one fixed action, in this order: 2 pick, 8 view, 1 recipes,
			// equip, 4 switch, 16 rotate, 64 label.
			if ((entityActions & 2) == 2) {
				actions.add(Hud.PICK);
			}
			
			if ((entityActions & 8) == 8) {
				actions.add(Hud.VIEW);
			}
			
			if ((entityActions & 1) == 1
					// Not a player
					&& !(entity.controller instanceof PlayerEntityController)) {
				actions.add(Hud.RECIPES);
			}
			
			if (entity.dnaState.dna.equip > 0) {
				actions.add(Hud.EQUIP_RIGHT_HAND);
			}
			
			if ((entityActions & 4) == 4) {
				actions.add(Hud.SWITCH);
			}
			
			if ((entityActions & 16) == 16) {
				actions.add(Hud.ROTATE);
			}
			
			if ((entityActions & 64) == 64) {
				actions.add(Hud.LABEL);
			}

			// These are added only if their DNA has no entry yet, so a healing suggestion for the
			// same type wins.
			if (modifier != null && suggestedActions.get(modifier.dnaState.dna) == null)
				suggestedActions.put(modifier.dnaState.dna, new ModifyAction(modifier));
			
			if (castModifier != null && suggestedActions.get(castModifier.dnaState.dna) == null)
				suggestedActions.put(castModifier.dnaState.dna, new ModifyAction(castModifier));

			if (equipped != null && suggestedActions.get(equipped.dnaState.dna) == null)
				suggestedActions.put(equipped.dnaState.dna, new ModifyAction(equipped));
			
			
			// Player specific modifications
			if (Group.match(C.player.dnaState.dna.modify, entity.dnaState.dna.group) && entity.id != C.playerId) {
				// Suggest the player itself
				suggestedActions.put(C.player.dna, new ModifyAction(C.player));
			}
			
			
			
			// Add suggested actions
			actions.addAll(suggestedActions.values());
			
			// Keep at most four actions
			while (actions.size() > 4)
				actions.remove(actions.size() - 1);
		}

		return actions;
	};
	
	public abstract void execute();
	
	/**
	 * Binds the target first, so execute can read target and any icon set in prepare.
	 */
	public final void execute(Entity target) {
		prepare(target);
		execute();
	}
	
	public abstract Drawable getIcon();

	public boolean isSame(PlayerAction action) {
		if (action == null)
			return false;
		
		return action.getClass().equals(this.getClass());
	}

	public void prepare(Entity target) {
		this.target = target;
	}

	/**
	 * Reuses one Act object for every send, always as message 21 with the given action code.
	 */
	protected void send(int action, int targetId) {
		act.id = C.playerId;
		act.action = (byte) action;
		act.targetId = targetId;
		C.messenger.send(21, act);
	}

};
