package app.ui2;

import app.render.UiAssets;

/**
 * Centralized UI color definitions and an {@link UiPalette#createLabel} factory method.
 */

public class UiPalette {

	// Color constants
	public static final d1.b_2 SHADE_10 = new d1.b_2(0.1f, 0.1f, 0.1f, 1);
	public static final d1.b_2 SHADE_20 = new d1.b_2(0.2f, 0.2f, 0.2f, 1);
	public static final d1.b_2 SHADE_50 = new d1.b_2(0.5f, 0.5f, 0.5f, 1);
	public static final d1.b_2 GREEN = new d1.b_2(0.05f, 0.6f, 0.05f, 1);
	public static final d1.b_2 AMBER = new d1.b_2(0.75f, 0.6f, 0.15f, 1);
	public static final d1.b_2 DARK_GREEN = new d1.b_2(0.05f, 0.3f, 0.05f, 1);
	public static final d1.b_2 RED = new d1.b_2(0.5f, 0.1f, 0.1f, 1);
	public static final d1.b_2 BLUE = new d1.b_2(0.4f, 0.55f, 0.8f, 1);
	/**
	 * GOLD's components are 240/256, 180/256 and 50/256.
	 */
	public static final d1.b_2 GOLD = new d1.b_2(0.9375f, 0.703125f, 0.1953125f, 1);


	/**
	 * Creates a checkbox-styled button with the specified label text.
	 */
	public static n1.c_2 createLabel(String label) {
		// The button text stays empty. The label is added as its own cell so it renders with
		// labelStyle.
		n1.c_2 bt = new n1.c_2("", UiAssets.checkBoxStyleSmallLight);
		bt.w0(UiPalette.SHADE_50);
		bt.n1(new n1.e_2(label, UiAssets.labelStyle)).F(8);
		return bt;
	}
}
