/*
 * Base for a content table, filled by a subclass through buildContent, over a full-size backdrop
 * image. The backdrop and a 30x30 close button both call hide when clicked. show lays out the
 * widget only on its first call, then on each call queues the slide action on the panel. hide
 * queues the reverse step followed by K0(false).
 */
package app.ui2;

import app.render.UiAssets;

import n1.h_2;

public abstract class ModalPanel extends l1.e_2 {

	private final h_2 panel;
	private final n1.a_2 closeButton;
    private boolean shown;

    public ModalPanel() {
		// Starts with K0(false); the Runnable queued in show later passes true.
		K0(false);

		n1.d_2 darkScreen = new n1.d_2(UiAssets.whiteTexture);
		darkScreen.v0(0.0f, 0.0f, 0.0f, 0.5f);
		darkScreen.S0(true);
		darkScreen.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				ModalPanel.this.hide();
			}
		});
		Q0(darkScreen);

		panel = new h_2();
		panel.m1(true);
		Q0(panel);

		closeButton = new n1.a_2(UiAssets.xIcon);
		closeButton.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				ModalPanel.this.hide();
			}
		});
		closeButton.G0(30, 30);
		Q0(closeButton);
	}

	public void hide() {
		// p chains the k step toward minus Y().e0() over 0.1 with the Runnable that passes false
		// to K0. That is the same offset show starts the panel from.
		panel.B(m1.a_2.p(m1.a_2.k(0, -Y().e0(), 0.1f), m1.a_2.o(new Runnable() {
			@Override
			public void run() {
				ModalPanel.this.K0(false);
			}
		})));
	}

	public void show() {
		// The shown flag limits layout and buildContent to the first call. Later calls reuse the
		// built panel and only replay the action.
		if (!shown) {
			shown = true;

			u0(0, 0, Y().h0(), Y().e0());
			// The close button is placed its own width or height plus 30 in from Y().h0() and
			// Y().e0().
			closeButton.C0(Y().h0() - closeButton.b0() - 30, Y().e0() - closeButton.Q() - 30);

			buildContent(panel);
		}
		// Slide the panel in from below the stage.
		panel.B(m1.a_2.q(
				m1.a_2.j(0, -Y().e0()),
				m1.a_2.o(new Runnable() {
					@Override
					public void run() {
						ModalPanel.this.K0(true);
					}
				}),
				m1.a_2.k(0, 0, 0.1f)
		));
	}

	protected abstract void buildContent(h_2 content);

}
