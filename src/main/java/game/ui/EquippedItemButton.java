/*
 * Shows the first child of GameManager.cachedWorld as an equipped slot, with its icon and an
 * optional health bar. act polls every frame: a different first child rebuilds the whole display,
 * and a new stats version only refreshes the icon and the bar width. The button is also a drag
 * source, where panning starts a DROP drag of the equipped entity. It is also a drop target that
 * accepts entities whose definition carries every bit of requiredFlag and runs a ScoutAction on
 * them.
 */
package game.ui;

import app.action.ScoutAction;
import app.drag.DragMode;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.log.AppLog;
import app.model2.Character;
import app.render.UiAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import game.GameManager;
import game.entities.GameEntity;

public class EquippedItemButton extends Button implements DragSource, DropTarget {
	public GameEntity equippedCard;
	private final int requiredFlag;
	private final Image cardImage;

	private final Image barBackground;
	private final Image barFill;
	private long lastStat;

	public EquippedItemButton(int requiredFlag, Drawable backgroundDrawable, float size) {
		super(backgroundDrawable);
		this.requiredFlag = requiredFlag;
		setSize(size, size);

		cardImage = new Image();
		cardImage.setTouchable(Touchable.disabled);
		cardImage.setSize(50, 50);

		// The icon is centered horizontally and touches the top edge. For a size of 80, it sits at
		// (15, 30).
		cardImage.setPosition(
				(size - cardImage.getWidth()) / 2,
				size - cardImage.getHeight());

		addActor(cardImage);

		this.barBackground = new Image(UiAssets.whiteTexture);
		// The bar background is size - 25 wide, and barFill starts at zero width on top of it.
		barBackground.setBounds(10, 10, size - 25, 10);
		barBackground.setColor(0, 0, 0, 0.25f);
		addActor(barBackground);

		this.barFill = new Image(UiAssets.whiteTexture);
		barFill.setBounds(10, 10, 0, 10);
		barFill.setColor(0.8f, 0.2f, 0.2f, 1);

		addActor(barFill);

		// A capture listener sees the pan before any child does. Panning with nothing equipped
		// does nothing.
		addCaptureListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {

				if (equippedCard == null) {
					return;
				}

				GameManager.inputController.drop(EquippedItemButton.this, DragMode.DROP);

			}

			// Cancels any drag running in the UI manager's drag controller.
			public void h(InputEvent event, float x, float y, int pointerId, int button) {

				GameManager.uiManager.dragController.cancelDrag();
			}
		});
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (!GameEntity.hasDefinition(GameManager.cachedWorld))
			return;

		GameEntity firstChild = GameManager.cachedWorld.getFirstChild();

		// Comparing by reference catches both swaps and unequips. The log line records every such
		// change.
		if (equippedCard != firstChild) {

			AppLog.logger.info("[EquippedItemButton] changed " + equippedCard + " -> " + firstChild);
			equippedCard = firstChild;

			if (equippedCard == null) {
				cardImage.setVisible(false);
				barBackground.setVisible(false);
				barFill.setVisible(false);
			} else {

				cardImage.setDrawable(GameManager.sessionInfo.getIcon(equippedCard));
				cardImage.setVisible(true);

				// Only entities whose definition has a nonzero score get a bar.
				boolean haveBar = equippedCard.definition.score != 0;
				barBackground.setVisible(haveBar);
				barFill.setVisible(haveBar);

				lastStat = equippedCard.stats.version;
				if (haveBar) {
					// Multiplying the float width first keeps the math in floats. A background of
					// 75 with health 40 and angle 80 gives a fill of 37.5.
					barFill.setWidth(barBackground.getWidth() * equippedCard.stats.health / equippedCard.definition.angle);
				}
			}
		}

		// Stats changes on the same entity refresh the icon and the fill width but leave
		// visibility as the swap set it.
		if (equippedCard != null && lastStat != equippedCard.stats.version) {

			lastStat = equippedCard.stats.version;
			cardImage.setDrawable(GameManager.sessionInfo.getIcon(equippedCard));

			boolean haveBar = equippedCard.definition.score != 0;

			if (haveBar) {
				barFill.setWidth(barBackground.getWidth() * equippedCard.stats.health / equippedCard.definition.angle);
			}
		}

	}

	@Override
	public GameEntity getAction() {

		return equippedCard;
	}

	public GameEntity findEquippable(DragSource source) {
		GameEntity entity = source.getAction();
		if (entity == null) {
			return null;
		}
		Character tile = entity.definition;
		if (tile == null) {
			return null;
		}
		// every bit of the slot's flag must be present on the item
		if ((tile.event & requiredFlag) != requiredFlag) {
			return null;
		}

		return entity;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean accepts(DragSource source, float offsetX, float offsetY) {
		return findEquippable(source) != null;
	}

	@Override
	public Color getArea() {
		return equippedCard.tint;
	}

	@Override
	public Drawable getIcon() {

		return GameManager.sessionInfo.getIcon(equippedCard);
	}

	@Override
	public int getCount() {
		// A drag from this slot always carries a single item.
		return 1;
	}

	@Override
	public void commit(DragSource source, float offsetX, float offsetY, DragMode mode) {
		GameEntity entity = findEquippable(source);
		if (entity == null) {
			return;
		}

		new ScoutAction(entity,-4).run();
	}
}
