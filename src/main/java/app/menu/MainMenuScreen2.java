/*
 * Story-mode menu tied to one SaveSlot, looked up by key in GameManager.mapRegistry. The start
 * button's label depends on save.isNew(). Its click runs deleteSave, which passes the save and the
 * current game-loop mode to GameManager.startGame, and then MenuFlow.onGameStarted. The reset
 * button is added only for a save that is not new. Its click asks for confirmation, and the
 * confirmed work clears caches for the save id, resets the save and rebuilds the layout. showMenu
 * must rebuild the layout before it animates it in.
 */
package app.menu;

import app.core.AppLog;
import app.flow.MenuFlow;
import app.render.UiAssets;
import app.save.SaveSlot;
import app.ui2.UiPalette;
import game.GameManager;

public class MainMenuScreen2 extends l1.e_2
{
	private final SaveSlot save;
	private final n1.i_2 startButton;
	private final n1.i_2 resetButton;
	private final n1.h_2 layout;

	public MainMenuScreen2(String key)
	{
		super();

		K0(false);

		// The lookup result is used without a null check, so the key must name a registered save
		// or the constructor fails at save.isNew().
		save = GameManager.mapRegistry.get(key);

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
			AppLog.translate(save.isNew() ? "main.StartGame" : "main.ContinueGame"),
			UiAssets.checkBoxStyleLight);
		startButton.K1(0, 20, 0, 20);
		startButton.w0(UiPalette.GREEN);

		startButton.D(new o1.d_2()
		{
			@Override public void l(l1.f_2 event, float x, float y)
			{
				resetButton.Z1(false);
				deleteSave();
				MenuFlow.onGameStarted();
			}
		});

		// Create reset button
		resetButton = new n1.i_2(
			AppLog.translate("main.ResetGame"),
			UiAssets.checkBoxStyleLight);
		resetButton.w0(UiPalette.RED);

		resetButton.D(new o1.d_2()
		{
			@Override public void l(l1.f_2 event, float x, float y)
			{
				resetButton.Z1(false);
				GameManager.errorHandler.confirm(AppLog.translate("main.ResetGame.Confirm"), new Runnable()
				{
					@Override public void run()
					{
						y0.i_2.a.y(new Runnable()
						{
							@Override public void run()
							{
								GameManager.analytics.logEvent("reset_game");
								GameManager.clearCaches(save.id);
								save.reset();
								// Rebuilding re-reads save.isNew(), so the start label and the
								// presence of the reset button follow the save's state after the
								// reset.
								buildLayout();
							}
						});
					}
				});
			}
		});

		// Create layout container
		layout = new n1.h_2();
		layout.m1(true);
		Q0(layout);
	}

	private void buildLayout()
	{
		layout.F();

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
			AppLog.translate("game.Mode.Story.Description"),
			UiAssets.labelStyle);
		description.X0(1);
		description.e1(true);
		description.I0(l1.i_2.disabled);
		centered.n1(description).J(400).E(20);

		centered.P1();

		// Buttons row
		n1.h_2 buttonsRow = new n1.h_2();
		buttonsRow.x1().j(60);
		centered.n1(buttonsRow);

		// START button
		buttonsRow.n1(startButton);

		// The label set in the constructor is overwritten here on every build, so a save whose
		// state changed since construction still shows the matching text.
		if (save.isNew())
		{
			startButton.g2(AppLog.translate("main.StartGame"));
		}
		else
		{
			// RESET button
			startButton.g2(AppLog.translate("main.ContinueGame"));
			buttonsRow.n1(resetButton).F(10);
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
			}))
		);
	}

	public void deleteSave()
	{
		GameManager.startGame(save, GameManager.gameLoop.mode);
	}

	public void showMenu()
	{
		buildLayout();
		K0(true);
		layout.B(m1.a_2.p(m1.a_2.j(0, -Y().e0()), m1.a_2.k(0, 0, 0.1f)));
	}
}
