/*
 * Shows a 50-pixel image at (x, y) with its origin at the center, animated by one action chain
 * added at construction. The chain receives the angle, and the point coordinates offset by half
 * the image size, 25.
 */
package game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class SparkleEffect extends Image {

	public SparkleEffect(Drawable icon, float x, float y, float pointX, float pointY, float angle) {
		super(icon);

		setBounds(x, y, 50, 50);
		setOrigin(25, 25);
		addAction(Actions.r(Actions.b(0.0f), Actions.d(angle),
				Actions.m(Actions.e(0.1f), Actions.l(pointX - 25, pointY - 25, 0.4f, Interpolation.b)),
				Actions.f(0.2f), Actions.n()
		));
	}

}
