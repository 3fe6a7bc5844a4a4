/*
 * One tappable store row for an OfferSku, showing its name, token amount, tier icon and a status
 * line. A click takes one of two paths, chosen by whether the offer has an androidSku. Offers
 * without one grant coins after a rewarded ad through the input manager, and the rest start a
 * billing purchase through the coin manager. refreshStatus sets the status text for whichever path
 * applies and runs again after each ad attempt.
 */
package shop.ui;

import app.billing.BillingClient;
import app.billing.OfferSku;
import app.billing.ProductOffer;
import app.billing.ProductPurchase;
import app.render.UiAssets;
import app.sound.UiSounds;
import app.text.AppLog;
import app.ui2.UiPalette;
import game.GameManager;
import media.playback.PlaybackControl;

import n1.e_2;

import p1.s_2;

public class StoreItemRow extends n1.a_2 {
    private final OfferSku product;
    private final e_2 statusLabel;

    public StoreItemRow(OfferSku offerSku) {
        super(UiAssets.checkBoxStyleLight);
        product = offerSku;
        w0(UiPalette.SHADE_20);

        // SKU name
        e_2 skuLabel = new e_2(AppLog.text("store.Sku." + offerSku.offer.sku), UiAssets.soundOnStyle);
        skuLabel.X0(1);
        skuLabel.e1(true);
        n1(skuLabel).i().g().o(10.0f).v();

        // Token amount
        n1.h_2 priceRow = new n1.h_2();
        priceRow.n1(new n1.d_2(UiAssets.tokenIcon)).y(25.0f).G(5.0f);
        priceRow.n1(new e_2(String.format(AppLog.language.toLocale(), "%,.0f", offerSku.offer.tokens), UiAssets.labelStyle));
        n1(priceRow).v();

        // Token Icon
        n1.d_2 tierIcon = new n1.d_2(UiAssets.tokenIcons[offerSku.offer.tier]);
        tierIcon.V0(s_2.c);
        n1(tierIcon).y(80.0f).o(20.0f).v();

        // Watch Ad status
        statusLabel = new e_2("", UiAssets.labelStyle);
        statusLabel.X0(1);
        n1(statusLabel).h();
        // statusLabel must be assigned before this call, since refreshStatus writes into it.
        refreshStatus();

        D(new o1.d_2() {
            @Override
            public void l(l1.f_2 actor, float x, float y) {
                StoreItemRow.this.Z1(false);
                UiSounds.playClick();
                final ProductOffer offer = offerSku.offer;
                // The same null test picks the label text in refreshStatus, so the two must stay
                // in agreement.
                if (offer.androidSku == null)
                    watchAd(offer);
                else
                    purchase(offer);
            }
        });
    }

    private void watchAd(final ProductOffer offer) {
        // If no ad can be shown, only the label is refreshed, which then reads the no-ads text.
        if (!GameManager.inputManager.isAvailable()) {
            refreshStatus();
            return;
        }

        GameManager.inputManager.show(new PlaybackControl.StatusListener() {

            @Override
            public void onStatus(boolean success, String description) {
                // The ad's description becomes the purchase's second argument. Coins are added
                // only on success, but the label is refreshed either way.
                if (success) GameManager.addCoins(new ProductPurchase(offer, description));
                refreshStatus();
            }
        });
    }

    private void purchase(final ProductOffer offer) {
        // Clicks made while billing is not Ready do nothing beyond the click sound.
        if (GameManager.coinManager.getState() == BillingClient.ConnectionState.Ready) {
            GameManager.coinManager.onOffer(offer);
        }
    }

    private void refreshStatus() {
        if (product.offer.androidSku == null) {
            if (GameManager.inputManager.isAvailable()) {
                statusLabel.c1(AppLog.text("store.WatchAd"));
                statusLabel.O().d = 1.0f;
            } else {
                statusLabel.c1(AppLog.text("store.RewardedAd.NoAds"));
                statusLabel.O().d = 0.5f;
            }
        } else {
            // Billing rows show the OfferSku's price string as given.
            statusLabel.c1(product.price);
            statusLabel.O().d = 1.0f;
        }
    }
}
