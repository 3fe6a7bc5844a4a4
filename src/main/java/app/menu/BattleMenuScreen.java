/*
 * Battle-mode menu screen. The constructor builds a background whose click calls hideMenu, a start
 * button and a layout, then attaches an AutoJoiner to the given DiscoveryClient. showMenu rebuilds
 * the layout before animating it in. Each frame, A polls the joiner and switches the start button
 * between a searching label and a start label. A game starts only from a click while
 * lobby.isReady() is true; lobby.start() and then MenuFlow.onGameStarted() run in that order.
 */
package app.menu;

import app.core.AppLog;
import app.flow.MenuFlow;
import app.net.DiscoveryClient;
import app.render.UiAssets;
import app.servers.AutoJoiner;
import app.ui2.UiPalette;

public class BattleMenuScreen extends l1.e_2
{
	private final n1.i_2 startButton;
	private final n1.h_2 layout;
	private final AutoJoiner lobby;

	public BattleMenuScreen(final DiscoveryClient discovery)
	{
		super();

		K0(false);

		// Create background overlay
		n1.d_2 background = new n1.d_2(UiAssets.whiteTexture);
		background.v0(0, 0, 0, 0.5f);
		background.S0(true);
		background.D(new o1.d_2()
		{
			@Override public void l(l1.f_2 event, float x, float y)
			{
				hideMenu();
			}
		});
		Q0(background);

		// Create START button
		startButton = new n1.i_2(
			AppLog.translate("game.Mode.Battle"),
			UiAssets.checkBoxStyleLight);
		startButton.w0(UiPalette.GREEN);

		// The listener reads the lobby field when it is clicked, not when it is created, so it
		// works even though lobby is assigned further down the constructor.
		startButton.D(new o1.d_2()
		{
			@Override public void l(l1.f_2 event, float x, float y)
			{
				if (lobby.isReady())
				{
					lobby.start();
					MenuFlow.onGameStarted();
				}
			}
		});

		// Create layout container
		layout = new n1.h_2();
		layout.m1(true);
		Q0(layout);

		lobby = new AutoJoiner((byte) 7);
		lobby.attach(discovery);
	}

	/**
	 * Runs on every showMenu call, so the same startButton instance is placed again in a freshly
	 * built panel each time.
	 */
	private void buildLayout()
	{
		layout.F();

		h_2Panel:
		{
		}
		n1.h_2 centered = new n1.h_2();
		centered.J1(20);
		layout.n1(centered);

		// Content panel
		n1.d_2 contentPanel = new n1.d_2(UiAssets.skinDialog);
		contentPanel.S0(true);
		contentPanel.v0(0.4f, 0.4f, 0.4f, 1);
		centered.Q0(contentPanel);

		// Description label
		n1.e_2 description = new n1.e_2(
			AppLog.translate("game.Mode.Battle.Description"),
			UiAssets.labelStyle);
		description.X0(1);
		description.e1(true);
		description.I0(l1.i_2.disabled);
		centered.n1(description).J(400).E(20);

		centered.P1();

		// START button
		centered.n1(startButton).H(10).j(60).J(300);
	}

	@Override
	public void A(float d)
	{
		super.A(d);

		// The joiner is updated and the label switched only inside this check; while it is false
		// the button keeps whatever text and colour it had last.
		if (j0())
		{
			lobby.update(d);

			if (lobby.isReady())
			{
				startButton.g2(AppLog.translate("main.StartGame"));
				startButton.w0(UiPalette.GREEN);
			}
			else
			{
				startButton.g2(AppLog.translate("join.Searching"));
				startButton.w0(UiPalette.DARK_GREEN);
			}
		}
	}

	public void hideMenu()
	{
		layout.B(m1.a_2.p(
				m1.a_2.k(0, -Y().e0(), 0.1f),
				m1.a_2.o(new Runnable()
				{
					@Override public void run()
					{
						K0(false);
					}
				})
			));
	}

	public void showMenu()
	{
		buildLayout();
		K0(true);
		layout.B(m1.a_2.p(m1.a_2.j(0, -Y().e0()), m1.a_2.k(0, 0, 0.1f)));
	}
}
