package app.ui2;

import app.render.UiAssets;

import n1.k_2;

import p1.s_2;

/**
 * A button rendered with {@link app.render.UiAssets}'s circle graphics and a {@link o1.g_2} drawable.
 */
public class IconButton extends n1.a_2 {

    /**
     * @param icon the icon drawable to display on the button face
     */
    public IconButton(o1.g_2 icon) {
        super(UiAssets.circleUpIcon, UiAssets.circleDownIcon);

        // The icon drawable goes into its own child widget, added to the button below.
        n1.d_2 image = new n1.d_2(icon);
        image.V0(s_2.c);
        n1(image).A(k_2.b(0.25f));
    }
}
