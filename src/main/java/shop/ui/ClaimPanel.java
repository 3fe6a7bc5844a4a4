/*
 * Modal panel that lets the player claim one billing purchase. populateClaim rebuilds the content
 * for the purchase and shows the panel. A click consumes the purchase through the coin manager and
 * credits coins on success, while A keeps the status label in step with the billing connection
 * state. The claimed flag is written by the consume callback, read by A and reset on each
 * populateClaim.
 */
package shop.ui;

import app.billing.BillingClient;
import app.billing.BillingClient.ConnectionState;
import app.billing.ProductPurchase;
import app.render.UiAssets;
import app.sound.UiSounds;
import app.text.AppLog;
import app.ui2.ModalPanel;
import app.ui2.UiPalette;
import game.GameManager;

import n1.e_2;
import n1.h_2;

import p1.s_2;

public class ClaimPanel extends ModalPanel {
    private final n1.a_2 claimContainer = new n1.a_2(UiAssets.checkBoxStyleLight);
    private final e_2 claimLabel;
    private ConnectionState lastStatus;
    private boolean claimed;

    public ClaimPanel() {
        claimContainer.J1(50.0f);
        claimContainer.w0(UiPalette.SHADE_20);
        claimLabel = new e_2(AppLog.text("store.Claim"), UiAssets.labelStyle);
        claimLabel.X0(1);
    }

    @Override
    public void A(float deltaTime) {
        super.A(deltaTime);
        if (lastStatus != GameManager.coinManager.getState()) {
            // While billing is not Ready the label reads Processing. Once the state returns to
            // Ready it shows Claimed or Claim from the consume result, so a success only appears
            // after the state next changes.
            if ((lastStatus = GameManager.coinManager.getState()) != ConnectionState.Ready) {
                claimLabel.c1(AppLog.text("store.Processing"));
            } else {
                claimLabel.c1(AppLog.text(claimed ? "store.Claimed" : "store.Claim"));
            }
        }
    }

    @Override
    protected void buildContent(h_2 table) {
        table.n1(claimContainer);
    }

    public void populateClaim(final ProductPurchase purchase) {
        claimContainer.F();
        claimContainer.G();
        claimContainer.H();

        // SKU name
        e_2 skuLabel = new e_2(AppLog.text("store.Sku." + purchase.offer.sku), UiAssets.soundOnStyle);
        skuLabel.X0(1);
        skuLabel.e1(true);
        claimContainer.n1(skuLabel).i().g().o(10.0f).v();

        // Token amount
        h_2 priceRow = new h_2();
        priceRow.n1(new n1.d_2(UiAssets.tokenIcon)).y(25.0f).G(5.0f);
        // Formats tokens with the language's digit grouping and no decimals, rounding half up,
        // e.g. 1234.5 gives 1,235 in an English locale.
        priceRow.n1(new e_2(String.format(AppLog.language.toLocale(), "%,.0f", purchase.offer.tokens), UiAssets.labelStyle));
        claimContainer.n1(priceRow).v();

        // Token Icon
        n1.d_2 tierIcon = new n1.d_2(UiAssets.tokenIcons[purchase.offer.tier]);
        tierIcon.V0(s_2.c);
        claimContainer.n1(tierIcon).y(80.0f).o(20.0f).v();

        // Claim status
        claimContainer.n1(claimLabel).h();
        claimContainer.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 actor, float x, float y) {
                claimContainer.Z1(false);
                UiSounds.playClick();
                GameManager.coinManager.consumePurchase(purchase, new BillingClient.ResultCallback() {

                    @Override
                    public void onResult(boolean success) {
                        claimed = success;
                        // Coins are credited only when consumption succeeded; a failure leaves
                        // claimed false, so the label returns to Claim.
                        if (success) GameManager.addCoins(purchase);
                    }
                });
            }
        });
        // Reset before showing, so a reused panel does not carry the previous purchase's Claimed
        // text.
        claimed = false;
        claimLabel.c1(AppLog.text("store.Claim"));
        super.show();
    }

}
