/*
 * Builds a respawn dialog with a title, a description and two buttons. The recover button spends a
 * token cost derived from tokenCount and, if the spend succeeds, sends an ActionPacket with code
 * -6. If the ledger cannot afford the cost, it opens the store instead. The respawn button sends
 * code -5 at no cost. Both packets go out as message type 21 carrying GameManager.sessionId.
 */
package game.ui;

import app.render.UiAssets;
import game.GameManager;
import shop.ui.StoreScreen;
import net.ActionPacket;
import text.AppLog;

public class RespawnWindow extends n1.h_2 {
    private final n1.a_2 recoverButton;
    private final n1.a_2 respawnButton;
    private final n1.e_2 recoverLabel;
    /**
     * At its initial value of 7, the cost works out to 7 * 3 - 1 = 20 tokens.
     */
    private int tokenCount = 7;

    public RespawnWindow() {
        super();
        G0(340, 300);
        recoverButton = new n1.a_2(UiAssets.checkBoxStyleLight);
        recoverButton.v0(0.3f, 0.3f, 0.3f, 1.0f);
        n1.d_2 tokenIcon = new n1.d_2(UiAssets.tokenIcon);
        // The label text is formatted once, at construction, from the cost at that time.
        recoverLabel = new n1.e_2(AppLog.format("respawn.RecoverWithTokens", getTokenCost()), UiAssets.labelStyle);
        recoverButton.n1(tokenIcon).y(20f).G(10);
        recoverButton.n1(recoverLabel).l();
        recoverButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                GameManager.analytics.logEvent("respawn_recover");
                // The cost is recomputed on each click instead of reusing the value formatted into
                // the label.
                int tokenCost = getTokenCost();
                recoverButton.Z1(false);
                if (!GameManager.ledger.canAfford(tokenCost)) {
                    StoreScreen.open(Y(), "respawn_recover");
                } else if (GameManager.consumeCoins(tokenCost, "respawn_recover_" + System.currentTimeMillis())) {
                    GameManager.messageSender.send(21, new ActionPacket(GameManager.sessionId, (short) -6, (int) -1));
                }
            }
        });

        respawnButton = new n1.a_2(UiAssets.checkBoxStyleLight);
        respawnButton.v0(0.3f, 0.3f, 0.3f, 1.0f);
        respawnButton.n1(new n1.e_2(AppLog.get("respawn.RespawnNow"), UiAssets.labelStyle)).l();
        respawnButton.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                respawnButton.Z1(false);
                GameManager.messageSender.send(21, new ActionPacket(GameManager.sessionId, (short) -5, (int) -1));
            }
        });

        J1(20);
        n1.d_2 background = new n1.d_2(UiAssets.skinDialog);
        background.S0(true);
        background.v0(0.4f, 0.4f, 0.4f, 1.0f);
        Q0(background);
        n1.h_2 header = new n1.h_2();
        header.n1(new n1.d_2(UiAssets.waveCounterIcon)).y(50f).l().G(10);
        header.n1(new n1.e_2(AppLog.get("respawn.Title"), UiAssets.labelStyle)).l().v();
        n1(header).l().I();
        P1();
        n1.e_2 desc = new n1.e_2(AppLog.get("respawn.Description"), UiAssets.smallFont);
        desc.e1(true);
        n1(desc).l().h().E(15);
        P1();
        n1(recoverButton).H(20f).j(50f).J(300f);
        P1();
        n1(respawnButton).H(10f).j(50f).J(300f);
    }

    /**
     * Three tokens per tokenCount, minus one.
     */
    private int getTokenCost() {
        return tokenCount * 3 - 1;
    }
}
