/*
 * Shows a button that, when clicked and allowed, sends an ActionPacket with code 8192 through
 * messageSender.send(21, ...) and calls WaveNotifier.onWaveRequested. For game type 7, the panel
 * stays shown, the button gets true from b2 and Z1, and clicks are ignored. For other types it is
 * shown only with a nonzero waveStage and an active session. Each frame the button eases toward x
 * 0 when canStartWave holds, or toward -2·b0() otherwise. The label text is rewritten only when
 * the snapshot count changes.
 */
package game.ui;

import app.net.ActionPacket;
import app.render.UiAssets;
import app.ui2.UiPalette;
import app.util.AppLog;
import app.wave.WaveNotifier;
import app.world.WorldSnapshot;
import game.GameManager;
import game.flags.GameState;

public class WaveStartPanel extends l1.e_2 {
    private final n1.a_2 button;
    private final n1.e_2 label;
    private float offsetX;
    private int lastCount;

    public WaveStartPanel(float w, float h) {
        G0(w, h);
        button = new n1.a_2(UiAssets.checkBoxStyleLight);
        button.w0(UiPalette.SHADE_20);
        button.m1(true);
        button.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Z1(false) runs on every click, before either check.
                button.Z1(false);
                if (GameManager.isGameType((byte) 7)) {
                    return;
                }
                if (!canStartWave()) {
                    return;
                }
                ActionPacket ev = new ActionPacket();
                // The packet uses the session id as both source and target.
                ev.targetId = ev.sourceId = GameManager.sessionId;
                ev.code = 8192;
                GameManager.messageSender.send(21, ev);
                WaveNotifier.onWaveRequested();
            }
        });
        button.H1();
        Q0(button);
        n1.d_2 iconImage = new n1.d_2(UiAssets.waveCounterIcon);
        iconImage.I0(l1.i_2.disabled);
        button.n1(iconImage).y(24).G(8).l();
        n1.h_2 inner = new n1.h_2();
        button.n1(inner.H1()).j(40);
        label = new n1.e_2("", UiAssets.soundOnStyle);
        label.I0(l1.i_2.disabled);
        inner.n1(label).l();
        if (!GameManager.isGameType((byte) 7)) {
            inner.P1();
            n1.e_2 walabel = new n1.e_2(AppLog.translate("hud.StartWave"), UiAssets.soundOnStyle);
            walabel.Z0(0.4f);
            walabel.I0(l1.i_2.disabled);
            inner.n1(walabel).l();
        }
    }

    private boolean canStartWave() {
        WorldSnapshot world = GameManager.currentGame.snapshot;
        // With a nonzero waveStage, any flag in mask 1 allows a start; with zero, the
        // winning-and-losing check applies instead. In both cases a locked world blocks it.
        return (GameManager.sessionHandler.options.waveStage > 0 ? GameState.hasAny(world.flags, 1) : GameState.isWinningAndLosing(world.flags))
            && !world.isLocked();
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        if (GameManager.currentGame == null) {
            return;
        }
        byte waveStage = GameManager.sessionHandler.options.waveStage;
        // Game type 7 reaches K0(true) regardless of waveStage or session state.
        if (GameManager.isGameType((byte) 7)) {
            button.b2(true);
            button.Z1(true);
        } else if (waveStage == 0 || !GameManager.isSessionActive()) {
            K0(false);
            return;
        }
        K0(true);
        WorldSnapshot state = GameManager.currentGame.snapshot;
        // Slide the button out of view while a wave cannot be started
        float target = canStartWave() ? 0f : -b0() * 2f;
        // Each frame closes delta*10 of the gap: from 0 toward -200 at delta 0.016, offsetX moves
        // to -32.
        offsetX += (target - offsetX) * delta * 10f;
        button.C0(offsetX, 0);
        int count = state.getCount();
        // lastCount starts at 0, so the label stays empty until the count first differs from 0.
        if (count == lastCount) {
            return;
        }
        lastCount = count;
        label.c1(state.getCountText());
    }
}
