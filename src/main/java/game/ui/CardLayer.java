/*
 * Keeps one CardActor per entity in a single untouchable group. Each actor is created on first use
 * and stored on the entity's labelView. updateCard reattaches an actor that resetCards detached,
 * and passes the highlighted and dimmed flags that the actor reads in its own act.
 */
package game.ui;

import app.game.GameScene;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.entities.GameEntity;

public class CardLayer extends Group {

	private final GameScene game;

	public CardLayer(GameScene game) {
		this.game = game;

		setTouchable(Touchable.disabled);
	}

	public void updateCard(GameEntity card, boolean highlighted, boolean dimmed) {
		if (card.labelView == null) {
			card.labelView = new CardActor(game, card);
		}
		// resetCards only removes children, so an existing labelView keeps its state and is added
		// back here.
		if (card.labelView.getParent() == null) {
			addActor(card.labelView);
		}
		card.labelView.highlighted = highlighted;
		card.labelView.dimmed = dimmed;
	}

	public void resetCards() {
		clearChildren();
	}
}
