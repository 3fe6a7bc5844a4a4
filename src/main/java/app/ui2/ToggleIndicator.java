package app.ui2;

import app.render.UiAssets;

/**
 * A small panel that displays a filled bar whose width reflects a fraction.
 * Also provides a content area for additional child widgets.
 */
public class ToggleIndicator extends n1.h_2 {

	private final n1.d_2 background;
	private final n1.d_2 indicator;
	private final n1.h_2 content;

	public ToggleIndicator(d1.b_2 backgroundColor, d1.b_2 indicatorColor) {
		background = new n1.d_2(UiAssets.whiteTexture);
		background.w0(backgroundColor);
		background.S0(true);
		indicator = new n1.d_2(UiAssets.whiteTexture);
		indicator.w0(indicatorColor);

		this.Q0(background);
		this.Q0(indicator);

		content = new n1.h_2();
		this.n1(content).f().h();
	}

	public n1.h_2 getContent() {
		return content;
	}

	/**
	 * For example, fraction 0.25 with b0() at 200 gives 50.
	 */
	public void setIndicatorWidth(float fraction) {
		indicator.G0(fraction * b0(), Q());
	}

	/**
	 * Both bar widgets change together, and the content area is untouched.
	 */
	public void setActive(boolean active) {
		background.K0(active);
		indicator.K0(active);
	}
}
