/*
 * Panel listing discovered hosts. About once a second, when the scroll pane's D1 and C1 are both
 * false, it rebuilds the list from the join handler and keeps the scroll position. Each host gets
 * a row with its name, world and level, player count, lock icon, and an action chosen by protocol
 * version. Locked hosts open the embedded JoinMenu, and open ones join directly with an empty
 * code.
 */
package app.menu;

import app.audio.SoundManager;
import app.core.AppLog;
import app.render.UiAssets;
import app.servers.ServerEntry;
import app.ui2.ModalPanel;
import game.GameManager;

import java.util.List;

public class LobbyScreen extends ModalPanel {
	/**
	 * Shared by every upgrade button; it only plays the click and opens the upgrade flow.
	 */
	private final o1.d_2 joinListener = new o1.d_2() {
		@Override
		public void l(l1.f_2 event, float x, float y) {
			SoundManager.playClick();
			GameManager.errorHandler.openUpgrade();
		}
	};
	private final n1.h_2 content = new n1.h_2();
	private final n1.f_2 scroll;
	private final JoinMenu joinMenu;
	/**
	 * Counts down each frame. At or below zero a refresh runs and the timer resets to 1, so the
	 * first eligible frame refreshes at once because the timer starts at 0.
	 */
	float refreshTimer;

	public LobbyScreen() {
		content.S1().H1().J1(10);
		scroll = new n1.f_2(content);
		joinMenu = new JoinMenu();
		Q0(joinMenu);
	}

	private void addHostRow(final ServerEntry server, n1.h_2 tbl) {
		// flag bit 4 marks a host that needs a join code
		boolean locked = (server.pong.flags & 4) == 4;
		// Version 8 is the only one with a join button. A higher host version gets an upgrade
		// button; a lower one only shows its version as text, for example "(v7)".
		boolean oldVersion = 8 < server.pong.version;
		boolean ready = 8 == server.pong.version;

		tbl.n1(new n1.e_2(server.pong.name, UiAssets.soundOnStyle)).l().J(200).G(10);

		String playersString;

		// A maximum of zero or less shows only the current count.
		if (server.pong.maxPlayers > 0) {
			playersString = AppLog.format("join.MaxPlayers", server.pong.players, server.pong.maxPlayers);
		} else {
			playersString = "" + server.pong.players;
		}

		String levelString = AppLog.format("hud.Level", server.pong.level);
		// The world title comes from a key built from the world name; JoinMenu refuses hosts whose
		// world is null.
		String worldTitle = AppLog.get("level." + server.pong.world + ".Title");

		n1.e_2 worldLabel = new n1.e_2(worldTitle + " | " + levelString, UiAssets.soundOnStyle);
		worldLabel.X0(16);
		tbl.n1(worldLabel).J(80).G(10);

		n1.e_2 playersLabel = new n1.e_2(playersString, UiAssets.soundOnStyle);
		playersLabel.X0(16);
		tbl.n1(playersLabel).J(100).G(10);

		l1.b_2 lockedIcon = new n1.d_2(UiAssets.lockedIcon);
		lockedIcon.K0(locked);
		tbl.n1(lockedIcon).y(20).G(10);

		if (oldVersion) {
			l1.b_2 upgradeButton = new n1.i_2(AppLog.get("join.Upgrade"), UiAssets.checkBoxStyleLight);
			upgradeButton.v0(.1f, .1f, .1f, 1f);
			tbl.n1(upgradeButton).j(46);
			upgradeButton.D(joinListener);
		} else if (ready) {
			l1.b_2 joinButton = new n1.i_2(AppLog.get("join.Join"), UiAssets.checkBoxStyleLight);
			joinButton.v0(.2f, .2f, .2f, 1f);
			tbl.n1(joinButton).j(46);
			joinButton.D(new o1.d_2() {
				@Override
				public void l(l1.f_2 event, float x, float y) {
					SoundManager.playClick();
					if (locked) {
						joinMenu.showHost(server);
					} else {
						GameManager.joinGame(server, "");
					}
				}
			});
		} else {
			String tag = "(v" + server.pong.version + ")";
			n1.e_2 versionLabel = new n1.e_2(tag, UiAssets.soundOnStyle);
			tbl.n1(versionLabel).j(50);
		}
	}

	private void refreshHosts() {
		// The scroll position is read before content is cleared, then restored after l1 on the
		// rebuilt content.
		float scrollY = scroll.z1();
		List<ServerEntry> hosts = GameManager.joinHandler.getHosts();
		content.F();

		String hostText;
		if (hosts.isEmpty()) {
			hostText = AppLog.get("join.LookingForPlayers");
		} else {
			hostText = AppLog.format("host.Players", hosts.size());
		}

		n1.e_2 hostLabel = new n1.e_2(hostText, UiAssets.soundOnStyle);
		content.n1(hostLabel).l().E(10).v();

		n1.h_2 hostsTable = new n1.h_2();
		hostsTable.H1().S1().O1(40);
		hostsTable.P1().H(10);
		content.n1(hostsTable).e().g();

		for (ServerEntry server : hosts) {
			addHostRow(server, hostsTable);
			hostsTable.P1().H(15);
		}
		content.l1();
		scroll.N1(scrollY);
	}

	@Override
	public void A(float delta) {
		super.A(delta);

		// Refreshes are skipped while either scroll check is true, and the timer keeps counting
		// down below zero until both are false.
		if ((refreshTimer -= delta) <= 0 && !scroll.D1() && !scroll.C1()) {
			refreshTimer = 1f;
			refreshHosts();
		}
	}

	@Override
	protected void buildContent(n1.h_2 table) {
		n1.h_2 list = new n1.h_2();
		list.J1(10);

		n1.d_2 background = new n1.d_2(UiAssets.skinWindow);
		background.S0(true);
		background.v0(.4f, .4f, .4f, 1f);
		list.Q0(background);

		n1.e_2 staticTitle = new n1.e_2(AppLog.get("join.Title"), UiAssets.labelStyle);
		list.n1(staticTitle).E(10).v();

		list.n1(scroll).I().l().z(b0() * .7f, Q() * .8f);

		table.n1(list).a();

		// joinMenu is sized to the panel's full b0 and Q each time content is built.
		joinMenu.u0(0, 0, b0(), Q());
	}
}
