/*
 * Overlay for joining a LAN peer. showGame stores the peer, builds a dialog from its pong data
 * with an optional code field and either a join button or a version label, then runs an action on
 * content. Tapping the backdrop runs hideMenu. The join button passes the peer and the code text
 * to GameManager.joinLanSession.
 */
package app.menu;

import app.audio.SoundManager;
import app.core.AppLog;
import app.net.DiscoveryClient;
import app.protocol.PongData;
import app.render.UiAssets;
import app.ui2.UiPalette;
import game.GameManager;

public class PrivateJoinMenu extends l1.e_2 {
	private final n1.e_2 joinLabel;
	private final n1.a_2 joinButton;
	private final n1.j_2 codeField;
	private final n1.h_2 content;
	/**
	 * Set only by showGame, which ignores null, so buildContent and updateJoinButton always read a
	 * peer set there.
	 */
	private DiscoveryClient.Peer peer;

	public PrivateJoinMenu() {
		K0(false);

		n1.d_2 transparent = new n1.d_2(UiAssets.whiteTexture);
		transparent.v0(0, 0, 0, .5f);
		transparent.S0(true);
		transparent.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				hideMenu();
			}
		});
		Q0(transparent);

		joinLabel = new n1.e_2(AppLog.get("main.JoinGame"), UiAssets.labelStyle);
		joinLabel.X0(1);

		joinButton = new n1.a_2(UiAssets.skinButtonUp, UiAssets.skinButtonDown);
		joinButton.w0(UiPalette.SHADE_20);
		joinButton.n1(joinLabel);

		joinButton.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				GameManager.joinLanSession(peer, codeField.i1());
				SoundManager.playClick();
			}
		});

		codeField = new n1.j_2("", UiAssets.textInputStyleDark);
		codeField.t1(1);
		codeField.u1(4);
		codeField.v1("0000");
		codeField.z1(new n1.j_2.f_2() {
			@Override
			public void a(n1.j_2 textField, char c) {
				updateJoinButton();
			}
		});

		content = new n1.h_2();
		content.m1(true);
		Q0(content);
	}

	private void buildContent() {
		content.F();

		n1.h_2 list = new n1.h_2();
		list.J1(15);
		content.n1(list);

		n1.d_2 background = new n1.d_2(UiAssets.skinDialog);
		background.D(new o1.d_2() {
			@Override
			public void l(l1.f_2 event, float x, float y) {
				codeField.h1().a(false);
			}
		});
		background.S0(true);
		background.v0(.4f, .4f, .4f, 1f);
		list.Q0(background);

		PongData pong = peer.state.pong;

		{
			l1.b_2 staticTitle = new n1.e_2(pong.name, UiAssets.labelStyle);
			staticTitle.I0(l1.i_2.disabled);
			list.n1(staticTitle).E(10);
		}
		list.P1();

		// flag bit 4 marks a host that needs a join code
		boolean needCode = (pong.flags & 4) == 4;
		if (needCode) {
			list.n1(new n1.e_2(AppLog.get("join.InputCode"), UiAssets.soundOnStyle)).E(2).v();
			list.n1(codeField).j(50).h().E(10).v();
		}

		// Runs before the version check, so the button colour is set even when only the label is
		// added.
		updateJoinButton();
		// Only protocol version 8 gets the join button; any other version shows joinLabel with the
		// required version, for example a peer at 9 names version 9.
		if (pong.version != 8) {
			joinLabel.c1(AppLog.format("join.VersionRequired", pong.version));
			list.n1(joinLabel).H(10).j(60).J(300);
		} else {
			joinLabel.c1(AppLog.get("main.JoinGame"));
			list.n1(joinButton).H(10).j(60).J(300);
		}
	}

	private void updateJoinButton() {
		boolean needCode = (peer.state.pong.flags & 4) == 4;
		if (needCode) {
			// Below four characters the button is grey, otherwise green; peers without flag bit 4
			// always get green.
			if (codeField.i1().length() < 4) {
				joinButton.w0(UiPalette.SHADE_20);
			} else {
				joinButton.w0(UiPalette.GREEN);
			}
		} else {
			joinButton.w0(UiPalette.GREEN);
		}
	}

	public void hideMenu() {
		codeField.h1().a(false); // we need to close keyboard

		content.B(
			m1.a_2.p(
				m1.a_2.k(0, -Y().e0(), .1f),
				m1.a_2.o(new Runnable() {
					@Override
					public void run() {
						K0(false);
					}
				})
			)
		);
	}

	public void showGame(DiscoveryClient.Peer peer) {
		// A null peer is ignored, leaving the previous peer and the menu's state unchanged.
		if (peer == null)
			return;

		this.peer = peer;
		buildContent();
		K0(true);

		content.B(
			m1.a_2.p(
				m1.a_2.j(0, -Y().e0()),
				m1.a_2.k(0, 0, .1f)
			)
		);
	}
}
