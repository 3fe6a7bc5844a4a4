/*
 * Shows a right-aligned debug line refreshed about once per second. The line joins
 * Gdx.graphics.c(), the current game's total entity count and GameManager.screenHeight, separated
 * by " / ".
 */
package game.ui;

import app.render.UiAssets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import game.GameManager;

public class DebugInfoLabel extends Group {

	private final Label infoLabel;

	private float elapsed;

	public DebugInfoLabel() {

		setSize(50, 20);

		infoLabel = new Label("0", UiAssets.soundOnStyle);
		infoLabel.setAlignment(Align.right);

		infoLabel.S0(true);
		addActor(infoLabel);

	}

	@Override
	public void act(float delta) {

		// refresh the text about once per second
		if ((elapsed += delta) > 1f) {
			// Resetting to zero rather than subtracting one second drops the overshoot, so each
			// interval runs slightly longer than a second.
			elapsed = 0f;
			infoLabel.setText(Gdx.graphics.c()
					+ " / " + GameManager.currentGame.entities.count.total
					+ " / " + GameManager.screenHeight
			);
		}
	}
}
