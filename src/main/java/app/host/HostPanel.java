/*
 * Window where the host toggles a secured session and manages players matched by playerFilter. A
 * refresh rebuilds two lists from the world's entity pool, each row carrying buttons that call
 * setPlayerFlags or remove the creature. Creatures owned by the current session and authorized
 * ones go into activeList; unauthorized ones go into offlineList. While focused, A rebuilds the
 * lists once the accumulated delta passes the timer. onShow must run to fill the session label and
 * the lists.
 */
package app.host;

import game.ui.ScrollWindow;

import app.ui2.UiPalette;

import n1.c_2;
import n1.e_2;
import n1.h_2;

import o1.g_2;

import p1.s_2;

import entity.Creature;

import game.entity.EntityPool;

import app.game.GameSettings;

import app.state.CharState;

import app.render.UiAssets;

import app.common.AppLog;

import config.Settings;

import game.GameManager;

import core.Engine;

public class HostPanel extends ScrollWindow {
    /**
     * Countdown to the next list rebuild; it is 0 at first, so the first focused update rebuilds.
     * It is set to 1 after each rebuild and back to 0 by setPlayerFlags.
     */
    private float refreshTimer;

    final c_2 secureToggle;
    private final e_2 sessionLabel;
    final e_2 playersLabel, offlineLabel;

    final h_2 activeList, offlineList;

    /**
     * Only creatures reporting isOnlineAuthorized are listed at all; refreshPlayerList then splits
     * them by owner and the authorized field.
     */
    final EntityPool.Filter<Creature> playerFilter = new EntityPool.Filter<Creature>() {
        @Override
        public boolean matches(Creature c) {
            return c.isOnlineAuthorized();
        }
    };

    public HostPanel(float width, float height) {
        super(width, height);

        setTitle(AppLog.text("host.Title"));
        w0(UiPalette.SHADE_20);

        secureToggle = UiPalette.createLabel(AppLog.text("host.Secure"));
        secureToggle.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Flips the 4 mask in the shared options byte, e.g. 0x05 becomes 0x01 and 0x01
                // becomes 0x05; the byte casts are needed because & and | yield int.
                Settings settings = Engine.settings;
                // bit 4 of the options marks a secured host
                final boolean enabled = (settings.options & 4) == 4;
                if (enabled) {
                    settings.options = (byte) (settings.options & ~4);
                } else {
                    settings.options = (byte) (settings.options | 4);
                }

                // securedHost is rederived from the updated options and then saved, so the two
                // stay in step; refreshSecure then updates the toggle, the session label and the
                // lists.
                GameSettings gs = GameManager.gameLoop;
                gs.securedHost = (settings.options & 4) == 4;
                gs.save();

                refreshSecure();
            }
        });

        // Its text is set only by refreshSecure, so it stays empty until onShow or the toggle
        // runs.
        sessionLabel = new e_2("", UiAssets.labelStyle);

        // Both start with a count of 0 and are replaced with real totals on each
        // refreshPlayerList.
        playersLabel = new e_2(AppLog.format("host.Players", 0), UiAssets.smallFont);
        offlineLabel = new e_2(AppLog.format("host.Offline", 0), UiAssets.smallFont);

        activeList = new h_2();
        activeList.H1().S1();

        offlineList = new h_2();
        offlineList.H1().S1();

        h_2 root = new h_2();
        root.S1().H1();
        root.L0(getContentWidth());

        // Children go into root in this order: toggle, session label, players label, active list,
        // offline label, offline list.
        root.n1(secureToggle)
                .l();

        root.P1();

        root.n1(sessionLabel)
                .H(10)
                .l();

        root.P1();

        root.n1(playersLabel)
                .l()
                .H(10);

        root.P1();

        root.n1(activeList)
                .l()
                .h()
                .f();

        root.P1();

        root.n1(offlineLabel)
                .l()
                .H(10);

        root.P1();

        root.n1(offlineList)
                .l()
                .h()
                .f();

        l1.b_2 one = new n1.f_2(root);
        one.G0(getContentWidth(), getPaneHeight());

        addRows(one);
    }

    /**
     * Row for a creature owned by this session: icon and name only, with no flag or remove
     * buttons.
     */
    private void addHostRow(final Creature player, h_2 target) {
        final g_2 playerImg = UiAssets.getItemIcon(player);
        final e_2 playerName = new e_2(player.state.name, UiAssets.smallFont);

        target.n1(new n1.d_2(playerImg))
                .l()
                .G(10)
                .y(30);

        target.n1(playerName)
                .h()
                .f()
                .l();

        target.P1().H(5);
    }

    /**
     * Used by refreshPlayerList for unauthorized creatures in offlineList: one accept-or-block
     * button plus a remove button.
     */
    private void addActiveRow(final Creature player, h_2 target) {
        final g_2 playerImg = UiAssets.getItemIcon(player);
        final e_2 playerName = new e_2(player.state.name, UiAssets.smallFont);

        // Remove asks for confirmation, then clears the creature's controller before deactivating
        // it; the panel is not rebuilt here, so the change shows on the next timed refresh.
        final n1.a_2 removeBtn = createActionButton(UiAssets.trashCanIcon, UiPalette.SHADE_20, player.state.isAuthorized(), new Runnable() {
            @Override
            public void run() {
                GameManager.errorHandler.confirm(AppLog.format("host.ConfirmRemove", player.state.name), new Runnable() {
                    @Override
                    public void run() {
                        player.controller = null;
                        player.deactivate();
                    }
                });
            }
        });

        // The initial checked state follows the creature: accept when flags equal FLAG_LOCKED,
        // block when isEquippedBy holds.
        final n1.a_2 acceptBtn = createActionButton(UiAssets.userAuthorizedIcon, UiPalette.BLUE, player.state.flags == CharState.FLAG_LOCKED, new Runnable() {
            @Override
            public void run() {
                setPlayerFlags(player, CharState.FLAG_LOCKED);
            }
        });

        final n1.a_2 blockBtn = createActionButton(UiAssets.userBannedIcon, UiPalette.RED, player.state.isEquippedBy(), new Runnable() {
            @Override
            public void run() {
                GameManager.errorHandler.confirm(AppLog.format("host.ConfirmBan", player.state.name), new Runnable() {
                    @Override
                    public void run() {
                        setPlayerFlags(player, CharState.FLAG_MODIFYING);
                    }
                });
            }
        });

        target.n1(new n1.d_2(playerImg))
                .l()
                .G(10)
                .y(30);

        target.n1(playerName)
                .h()
                .f()
                .l();

        // Only one of accept and block is added: accept when isEquippedBy is true, otherwise
        // block; the other button is built but never placed.
        target.n1(player.state.isEquippedBy() ? acceptBtn : blockBtn)
                .y(50);

        target.n1(removeBtn)
                .y(50)
                .F(5);

        target.P1().H(5);
    }

    /**
     * Row for authorized creatures not owned by this session, with accept, limit and block
     * buttons; only block asks for confirmation first.
     */
    private void addRestrictedRow(final Creature player, h_2 target) {
        final g_2 playerImg = UiAssets.getItemIcon(player);
        final e_2 playerName = new e_2(player.state.name, UiAssets.smallFont);

        final n1.a_2 acceptBtn = createActionButton(UiAssets.userAuthorizedIcon, UiPalette.BLUE, player.state.flags == CharState.FLAG_LOCKED, new Runnable() {
            @Override
            public void run() {
                setPlayerFlags(player, CharState.FLAG_LOCKED);
            }
        });

        // Limit sets FLAG_VIEWING at once; its checked state follows isAuthorized.
        final n1.a_2 limitBtn = createActionButton(UiAssets.userLockedIcon, UiPalette.GREEN, player.state.isAuthorized(), new Runnable() {
            @Override
            public void run() {
                setPlayerFlags(player, CharState.FLAG_VIEWING);
            }
        });

        final n1.a_2 blockBtn = createActionButton(UiAssets.userBannedIcon, UiPalette.RED, player.state.isEquippedBy(), new Runnable() {
            @Override
            public void run() {
                GameManager.errorHandler.confirm(AppLog.format("host.ConfirmBan", player.state.name), new Runnable() {
                    @Override
                    public void run() {
                        setPlayerFlags(player, CharState.FLAG_MODIFYING);
                    }
                });
            }
        });

        target.n1(new n1.d_2(playerImg))
                .l()
                .G(10)
                .y(30);

        target.n1(playerName)
                .h()
                .f()
                .l();

        target.n1(acceptBtn)
                .y(50);

        target.n1(limitBtn)
                .y(50)
                .G(5)
                .F(5);

        target.n1(blockBtn)
                .y(50);

        target.P1().H(5);
    }

    /**
     * Builds a button tinted with color that runs action on click. The checked value only sets the
     * initial state and the button never reads the creature again, so it reflects the creature
     * only as of the last rebuild.
     */
    private n1.a_2 createActionButton(g_2 icon, d1.b_2 color, boolean checked, final Runnable action) {
        n1.d_2 check = new n1.d_2(icon);
        check.V0(s_2.c);

        n1.a_2 button = new n1.a_2(UiAssets.checkBoxStyleDark);
        button.n1(check).y(30);
        button.Z1(checked);
        button.w0(color);
        button.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                action.run();
            }
        });
        return button;
    }

    /**
     * Reads the mask from the live settings, so it also reflects changes made elsewhere; when
     * secured the label shows Engine.sessionId as the session code, otherwise the no-code text.
     */
    private void refreshSecure() {
        final boolean secured = (Engine.settings.options & 4) == 4;
        secureToggle.Z1(secured);

        sessionLabel.c1(secured ? AppLog.format("host.SessionCode", Engine.sessionId) : AppLog.text("host.NoSessionCode"));

        refreshPlayerList();
    }

    private void refreshPlayerList() {
        activeList.F();
        offlineList.F();

        int numActive = 0, numOffline = 0;

        // Each matched creature lands in one place. One owned by this session goes to activeList
        // via addHostRow. One not authorized goes to offlineList via addActiveRow and counts only
        // as offline, since continue skips numActive. The rest go to addRestrictedRow in
        // activeList. E.g. the host, one authorized guest and two unauthorized guests give Players
        // 2 and Offline 2.
        for (Creature player : Engine.world.pool.filter(playerFilter)) {
            if (player.owner == GameManager.sessionId) {
                addHostRow(player, activeList);
            } else if (!player.authorized) {
                addActiveRow(player, offlineList);
                numOffline++;
                continue;
            } else {
                addRestrictedRow(player, activeList);
            }

            numActive++;
        }

        playersLabel.c1(AppLog.format("host.Players", numActive));
        offlineLabel.c1(AppLog.format("host.Offline", numOffline));
    }

    /**
     * Writes flags straight into the creature's state and calls touch; zeroing refreshTimer makes
     * the next focused A rebuild the lists. Only FLAG_MODIFYING, FLAG_VIEWING and FLAG_LOCKED
     * raise an alert; any other value is only logged.
     */
    final void setPlayerFlags(Creature player, byte flags) {
        player.state.flags = flags;
        player.state.touch();
        refreshTimer = 0;
        AppLog.log.debug(player + " flags changed to " + flags);

        if (flags == CharState.FLAG_MODIFYING) {
            Engine.alerts.add("message.Banned", player.state.name);
        } else if (flags == CharState.FLAG_VIEWING) {
            Engine.alerts.add("message.Limited", player.state.name);
        } else if (flags == CharState.FLAG_LOCKED) {
            Engine.alerts.add("message.Accepted", player.state.name);
        }
    }

    @Override
    public void A(float delta) {
        super.A(delta);

        // Without focus the timer is frozen, not advanced, so the lists never rebuild in the
        // background and a zero set by setPlayerFlags waits until focus returns.
        if (!hasFocus()) return;

        // Decrement then test: with delta 0.25, a timer of 1 goes to 0.75, 0.5, 0.25 and 0, and
        // the rebuild happens on the fifth update at -0.25.
        if ((refreshTimer -= delta) < 0) {
            refreshTimer = 1;
            refreshPlayerList();
        }
    }

    /**
     * Calls K0(true), then refreshSecure, so the toggle, session label and both lists match the
     * current settings.
     */
    public void onShow() {
        K0(true);
        refreshSecure();
    }
}
