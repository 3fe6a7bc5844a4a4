/*
 * Shows the ledger's coin balance next to a token icon. On each call to A, the shown number eases
 * toward the current balance instead of jumping to it.
 */
package shop.ui;

import app.render.UiAssets;
import app.ui2.UiPalette;
import game.GameManager;

import n1.e_2;

public class CoinBalanceWidget extends n1.a_2 {
    private float targetBalance;
    private long shownCoins;
    private final e_2 balanceLabel;
    private float displayedBalance;

    public CoinBalanceWidget() {
        super(UiAssets.checkBoxStyleLight);
        w0(UiPalette.SHADE_10);
        G0(120.0f, 50.0f);
        n1.d_2 coinIcon = new n1.d_2(UiAssets.tokenIcon);
        balanceLabel = new e_2("0", UiAssets.labelStyle);
        n1(coinIcon).y(20.0f).G(10.0f).l();
        n1(balanceLabel);
        refreshTargetBalance();
        // Starting at the real balance keeps the first display from counting up from zero.
        displayedBalance = targetBalance;
    }

    private void refreshTargetBalance() {
        float balance = GameManager.ledger.getBalance();
        if (targetBalance != balance) {
            targetBalance = balance;
        }
    }

    @Override
    public void A(float deltaTime) {
        super.A(deltaTime);
        Z1(false);
        refreshTargetBalance();

        // Ease the displayed balance toward the target
        if (Math.abs(targetBalance - displayedBalance) > 1.0f) {
            // Closes deltaTime*10 of the remaining gap on each call, e.g. a gap of 100 with
            // deltaTime 0.016 moves 16 and leaves 84. Once the gap is within 1, the value snaps to
            // the target.
            displayedBalance += (targetBalance - displayedBalance) * deltaTime * 10.0f;
        } else {
            displayedBalance = targetBalance;
        }

        // The label text is rebuilt only when the floored whole-coin value changes.
        long floored = (long) Math.floor(displayedBalance);
        if (floored != shownCoins) {
            shownCoins = floored;
            balanceLabel.c1("" + shownCoins);
        }
    }
}
