/*
 * Turns screen taps into world actions by casting each screen point onto the ground plane y = 0
 * and reading the hit's x and z as world x and y. handleClick uses that point to run a
 * double-click action, cycle through overlapping entities, or pick and then send a move. pick sets
 * C.selected and keeps the other candidates for cycleSelection to rotate through. lastClickedPos
 * and lastClicked carry state between clicks, and intersection is scratch space shared by every
 * projecting method.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class InputActions {
	
	/**
	 * Ground plane with normal +Y at height 0, so intersection results are read as (x, z).
	 */
	final Plane xzPlane = new Plane(new Vector3(0, 1, 0), 0);
	final Vector3 intersection = new Vector3();
	private final Move move = new Move();
	private Vector2 clickPosition = new Vector2();
	private Vector2 lastClickedPos = new Vector2();
	/**
	 * Entities left from the last pick, selectable ones first and terrain-like ones after;
	 * cycleSelection takes from the front.
	 */
	private final ArrayList<Entity> selection = new ArrayList<Entity>();
	
	private final Hud hud;
	private final Camera camera;
	
	private final Picker picker;
	private long lastClicked;

	public InputActions(Hud hud, Camera camera) {
		this.hud = hud;
		this.camera = camera;
		this.picker = new Picker();
		this.lastClicked = System.currentTimeMillis();
	}
	
	private void handleClick(float x, float y) {
		if (C.hud.dragging != null) return;
		clickPosition.set(x, y);

		long lastClickEnd = System.currentTimeMillis();
		// Clicks under 400 ms apart count as a double click; if the selected entity has any
		// action, its first action runs and the click stops there.
		boolean doubleClick = (lastClickEnd - lastClicked < 400);
		lastClicked = lastClickEnd;
		if (doubleClick)
		{
			if (C.selected != null)
			{
				List<PlayerAction> actions = PlayerAction.listActions(C.selected);
				if (!actions.isEmpty())
				{
					PlayerAction action = actions.get(0);
					action.execute(C.selected);
					return;
				}
			}
		}
		
		float distance = lastClickedPos.dst(x, y);
		lastClickedPos.set(x, y);
		
		// Any click within 0.4 units of the previous click position cycles the candidates instead
		// of picking anew, however long ago that click was.
		boolean doubleClickOnSamePlace = distance < 0.4f;
		if (doubleClickOnSamePlace)
		{
			cycleSelection();
			return;
		}
		
		boolean enemiesNearby = pick();
		
		// Rounds to the nearest tile, e.g. (3.6, 2.4) becomes (4, 2).
		int targetX = Math.round(x);
		int targetY = Math.round(y);
		
		move.x = targetX;
		move.y = targetY;
		move.id = C.playerId;
		
		C.crafting = null;
		
		hud.setWindowState(Hud.WindowState.NONE);
		
		// A move is sent only when no hostile entity was picked and the target lies outside the
		// player's action range.
		if (!enemiesNearby && !C.player.inActionRange(move.x, move.y))
		{
			C.messenger.send(20, move);
		}
		// After the move: for a new crafter the panel asks for its recipes, and the server's
		// next task replaces the one before (the recipes task walks to the crafter itself).
		hud.actionWindow.update();
	}

	/**
	 * True only when the equipped entity's DNA can extract and the terrain under the point has a
	 * surface it accepts.
	 */
	public boolean canExtract(float x, float y) {
		Entity playerEquip = C.player.equipped;
		if (playerEquip != null){
			Extract extract = playerEquip.dnaState.dna.extract;
			if (extract != null)
			{
				Dna dna = C.vision.terrainAt(x, y);
				if (dna == null) return false;
				
				return (Surface.match(extract.surfaces, dna.surface));
			}
		}
		return false;
	}

	public void clearLastClicked() {
		lastClickedPos.set(0, 0);
	}

	public void click(float x, float y) {
		if (camera == null || C.vision == null) return;
		
		final Ray ray = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(ray, xzPlane, intersection);
		handleClick(intersection.x, intersection.z);
	}

	/**
	 * With A selected and [B, C] waiting, B becomes selected and the list becomes [C, A]. With no
	 * candidates, the remembered click position is reset.
	 */
	public void cycleSelection() {
		if (!selection.isEmpty())
		{
			if (C.selected != null)
			{
				selection.add(C.selected);
			}
			C.selected = selection.remove(0);
		}
		else
		{
			lastClickedPos.set(0, 0);
		}
		hud.actionWindow.update();
	}

	public boolean isAt(Entity entity, float x, float y) {
		if (camera == null) return false;
		
		boolean await = false;
		
		final Ray ray = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(ray, xzPlane, intersection);
		if (entity.pos.dst(intersection.x, intersection.z) < 0.6f)
		{
			await = true;
		}
		
		return await;
	}

	/**
	 * Sends a move straight to the rounded ground point, skipping the picking and range checks of
	 * a click.
	 */
	public void move(float x, float y) {
		if (camera == null || C.vision == null) return;
		
		
		final Ray ray = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(ray, xzPlane, intersection);
		int targetX = Math.round(intersection.x);
		int targetY = Math.round(intersection.z);
		
		move.x = targetX;
		move.y = targetY;
		move.id = C.playerId;
		
		C.messenger.send(20, move);
	}

	public boolean pick() {
		boolean enemiesNearby = false;
		
		// Picked entities with surface value 16, or with no actions and outside group 1, are set
		// aside as terrain; the rest are selectable.
		selection.clear();
		TreeSet<Picker.Pickable> result = picker.pick(clickPosition.x, clickPosition.y);
		ArrayList<Entity> terrain = new ArrayList<Entity>(); 
		if (result.isEmpty())
		{
			// Nothing is under the point, so the player itself becomes the selection if its
			// equipped item can extract here.
			if (canExtract(clickPosition.x, clickPosition.y))
			{
				selection.add(C.player);
			}
		}
		else
		{
			for (Picker.Pickable pickable : result)
			{
				Dna dna = pickable.entity.dnaState.dna;
				if (dna.surface == 16)
				{
					terrain.add(pickable.entity);
				}
				else if (PlayerAction.listActions(pickable.entity).isEmpty() && !Group.match(pickable.entity.dna.group, 1))
				{
					terrain.add(pickable.entity);
				}
				else
				{
					selection.add(pickable.entity);
				}
				// An entity that lowers health and can move marks the click as having enemies
				// nearby, which suppresses the move request.
				if (dna.modifyHealth < 0 && dna.speed > 0)
				{
					enemiesNearby = true;
				}
			}
		}
		
		if (selection.isEmpty())
		{
			C.selected = null;
			if (terrain.isEmpty())
			{
				lastClickedPos.set(0, 0);
			}
		}
		else
		{
			// The first selectable entity in picker order is selected; the remaining ones, then
			// the terrain entries, stay for cycling.
			C.selected = selection.remove(0);
		}
		selection.addAll(terrain);
		if (selection.isEmpty())
		{
			lastClickedPos.set(0, 0);
		}
		return enemiesNearby;
	}

	public void toWorldCoords(float screenX, float screenY, boolean snap, Vector2 output) {
		if (camera == null) return;
		
		final Ray ray = camera.getPickRay(screenX, screenY);
		Intersector.intersectRayPlane(ray, xzPlane, intersection);
		if (snap)
		{
			output.x = MathUtils.round(intersection.x);
			output.y = MathUtils.round(intersection.z);
		}
		else
		{
			output.x = intersection.x;
			output.y = intersection.z;
		}
	}
}
