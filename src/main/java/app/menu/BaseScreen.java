/*
 * Shared base for menu screens. It sets up the stage with a click sound for n1.a_2 targets and a
 * key listener that calls onBack. Each frame it clears, advances and draws the stage, and it
 * starts the screen's music once. Subclasses supply onBack.
 */
package app.menu;

import app.audio.SoundManager;
import game.GameManager;

import y0.i_2;
import y0.q_2;

public abstract class BaseScreen implements q_2 {
	/**
	 * Subclasses can set this to null to skip music entirely; otherwise the named track starts on
	 * the first frame.
	 */
	public String music = "Menu";
	private boolean musicStarted = false;
	public final l1.h_2 stage;

	public BaseScreen() {
		stage = new l1.h_2(new r1.b_2(1000.0F, GameManager.viewDistance));
		stage.P(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				if (event.d() instanceof n1.a_2) {
					SoundManager.playClick();
				}
			}
		});
		stage.P(new l1.g_2() {
			@Override
			public boolean f(l1.f_2 event, int keycode) {
				// back key
				if (keycode == 4) {
					onBack();
				}
				return super.f(event, keycode);
			}
		});
	}

	@Override
	public void c(int width, int height) {
	}

	@Override
	public void a() {
	}

	@Override
	public void d(float delta) {
		i_2.g.glClearColor(0, 0, 0, 1);
		i_2.g.glClear(16384);
		stage.M(delta);
		stage.X();

		if (music != null) {
			// The flag makes playMusic run once per screen instance, while updateMusic still runs
			// every frame.
			if (!musicStarted) {
				musicStarted = true;
				SoundManager.playMusic(music, true);
			}
			SoundManager.updateMusic(delta);
		}
	}

	@Override
	public void b() {
	}

	@Override
	public void g() {
		// g only forwards to h, so either entry releases the stage.
		h();
	}

	public void h() {
		stage.e();
	}

	@Override
	public void f() {
		i_2.d.d(stage);
	}

	protected abstract void onBack();
}
