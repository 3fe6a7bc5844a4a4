/*
 * Reacts when a crafter's recipe list arrives: it opens the craft window if the player asked for
 * recipes on that crafter, or refreshes the build window that is already showing it.
 */
package com.pridanix.client.dispatcher.dna;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.player.Recipes;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class RecipesDispatcher implements Dispatcher<Recipes> {

	@Override
	public void dispatch(Messenger messenger, int channelId, Recipes msg) {

		if (C.hud != null) {
			Entity crafter = C.entities.get(msg.crafterId);

			if (C.selected == crafter && C.hud.showRecipesWhenReady) {
				C.hud.setWindowState(Hud.WindowState.CRAFT);
			} else if (C.crafterSelected == crafter && C.hud.buildWindow.isVisible()) {
				// The shown window's crafter, after a craft: the crafted reaction has already
				// cleared the selection.
				C.hud.buildWindow.update();
			}

			// Cleared on every message, so the first list to arrive uses up or drops a pending
			// request, even a list for another crafter.
			C.hud.showRecipesWhenReady = false;

		}

	}

}
