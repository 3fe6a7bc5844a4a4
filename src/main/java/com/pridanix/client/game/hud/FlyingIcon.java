package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * A 50-pixel icon that waits, pops and flies to a point, then removes itself.
 */
public class FlyingIcon extends Image {

    /**
     * Flying icon in hud. Works only for scale 1!
     * @param icon drawable to show
     * @param x start X
     * @param y start Y
     * @param x2 destination X
     * @param y2 destination Y
     * @param delay seconds to wait before flying
     */
    public FlyingIcon(Drawable icon, float x, float y, float x2, float y2, float delay) {
        super(icon);

        setBounds(x, y, 50, 50);
        // Centre origin, so the pop scales around the middle.
        setOrigin(50/2, 50/2);

        if(delay > 0) {
            // alpha(0, delay) would otherwise fade from full opacity during the wait. Starting at
            // 0 keeps the icon hidden throughout.
            setColor(1, 1, 1, 0);
        }

        // After the delay it fades in over 0.05 s, scales to 1.2 and back and moves over 0.3 s,
        // and is removed at 0.35 s. x2, y2 is the icon's centre, while x, y is its lower-left
        // corner.
        addAction(
                sequence(
                        alpha(0, delay),
                        parallel(
                                sequence(fadeIn(0.05f), alpha(1, 0.3f), removeActor()),
                                sequence(
                                        scaleTo(1.2f, 1.2f, 0.2f, Interpolation.smooth),
                                        scaleTo(1, 1, 0.1f, Interpolation.smooth)
                                ),
                                moveTo(x2 - 50/2, y2 - 50/2, 0.3f, Interpolation.smooth)
                        )
                )
        );
    }
}
