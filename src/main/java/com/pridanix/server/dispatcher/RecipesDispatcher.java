/*
 * Forwards a signed recipes request to the sending entity's task manager. ServerDispatchers
 * registers a single instance, so its list and map fields are shared by requests from every
 * player.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipesDispatcher implements Dispatcher<Recipes> {
	
	List<Dna> availableRecipes = new ArrayList<Dna>();
	Map<Integer, Integer> inventory = new HashMap<Integer, Integer>();
	
	@Override
	public void dispatch(Messenger messenger, int type, Recipes message) {
		if (S.isSigned(messenger, message.id, "RecipesDispatcher")) {

			S.entityTasks(message.id).recipes(message);
		}
	}
}
