/*
 * Serves as the world-level drop target and the gesture surface for the play area. Long press
 * moves the selector to the pointer. Touch-up finishes the drag through the UI manager. A pinch
 * sets the game loop's time scale relative to the scale saved at the last touch-up. accepts
 * converts the pointer to a world position and writes preview fields onto the dragged entity.
 * commit sends the matching move, attack, paint or action request, depending on the source type
 * and drag mode.
 */
package game.ui;

import app.action.UnitAction;
import app.drag.DragMode;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.game.GameScene;
import app.model2.Character;
import app.world.WorldDefinition;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import game.GameManager;
import game.entities.GameEntity;

public class ItemDropTarget extends Group implements DropTarget {

	/**
	 * This vector is shared by all instances, and commit overwrites it on every call.
	 */
	static Vector2 tmpVector = new Vector2();

	/**
	 * Seeded from the loop's time scale at construction, and updated on each touch-up by the
	 * capture listener.
	 */
	private float savedScale = GameManager.gameLoop.timeScale;

	public ItemDropTarget() {

		addListener(new ActorGestureListener() {

			@Override
			public boolean longPress(Actor actor, float x, float y) {

				GameManager.uiManager.selector.setPosition(Gdx.input.getX(), Gdx.input.getY());
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointerId, int button) {

				GameManager.uiManager.handleDragEnd(Gdx.input.getX(), Gdx.input.getY());
				GameManager.uiManager.dragController.endDrag();
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {

				if (distance == 0)
					return;
				// scale relative to the value saved when the last touch ended
				GameManager.gameLoop.timeScale = MathUtils.clamp(savedScale * (initialDistance / distance), 0.7f, 1);
			}
		});
		addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointerId, int button) {
				// Claiming touchDown is what lets this group receive the later touchUp events for
				// the same pointer.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointerId, int button) {
				savedScale = GameManager.gameLoop.timeScale;

			}
		});
	}

	@Override
	public boolean isEnabled() {

		return true;
	}

	@Override
	public boolean accepts(DragSource source, float x, float y) {

		GameEntity entity = source.getAction();
		if (entity == null)
			return false;

		GameScene game = GameManager.currentGame;
		if (game == null)
			return false;

		// The world point is sampled 10 pixels above the pointer, in libGDX's top-down input
		// coordinates, and written into the entity's own position2 for previewing.
		game.worldToScreen(Gdx.input.getX(), Gdx.input.getY() - 10, entity.hasStatusFlag(), entity.position2);
		entity.zoomLimit = GameManager.minZoom;
		// The preview value is the definition's gold plus the gold of the tile under the point.
		// For example, 5 plus 2 gives 7, and the total stays 5 when no tile is found.
		entity.visualX = entity.definition.gold;
		Vector2 vector2 = entity.position2;

		WorldDefinition terrain = GameManager.currentGame.terrain;
		Character character = terrain.getTileAt(vector2.x, vector2.y);
		if (character != null) {
			entity.visualX += character.gold;
		}
		// Any dragged entity is accepted once a game is running. The checks above only gate on
		// null.
		return true;
	}

	@Override
	public void commit(DragSource source, float x, float y, DragMode mode) {

		GameEntity entity = source.getAction();
		if (entity == null)
			return;
		GameManager.currentGame.worldToScreen(Gdx.input.getX(), Gdx.input.getY() - 10,
				entity.hasStatusFlag(), tmpVector);

		// Source types are tested before the drag mode, so inventory and DNA drags ignore the
		// mode. Every path except CREATE sets the loading flag.
		if (source instanceof InventorySlot slot) {
			GameEntity from = slot.entity;
			from.sendMove(tmpVector.x, tmpVector.y, source.getCount(), slot.slotIndex);
			GameManager.isLoading = true;
		} else if (source instanceof DnaButton it) {
			UnitAction unit = it.getUnit();
			unit.runAt(tmpVector.x, tmpVector.y);
			GameManager.isLoading = true;
		} else if (mode == DragMode.CREATE) {
			Character tile = entity.definition;
			GameManager.paintEntity(tile, tmpVector.x, tmpVector.y);
		} else {
			if (mode == DragMode.MOVE) {
				GameEntity destination = GameManager.cachedWorld;
				destination.sendAttack(entity, tmpVector.x, tmpVector.y);
			} else if (mode == DragMode.DROP) {
				GameEntity destination = GameManager.cachedWorld;
				destination.sendMove(tmpVector.x, tmpVector.y, source.getCount(), entity.pathInfo.direction);
			}
			GameManager.isLoading = true;
		}

	}
}
