/*
 * Full-screen store. open replaces any previous instance held in the static currentStore, builds
 * rows for the default offer and for each offer from the coin manager, and shows the screen.
 * Afterwards A polls the billing client about once a second: it relabels the restore button when
 * the connection state changes and hands a newly seen, unclaimed last purchase to the ClaimPanel.
 * The restore button ends the billing connection and rebuilds the rows.
 */
package shop.ui;

import app.analytics.Analytics;
import app.billing.BillingClient.ConnectionState;
import app.billing.OfferSku;
import app.billing.ProductOffer;
import app.billing.ProductPurchase;
import app.render.UiAssets;
import app.sound.UiSounds;
import app.text.AppLog;
import game.GameManager;

import l1.e_2;
import l1.f_2;

import n1.h_2;
import n1.i_2;
import n1.l_2;

import p1.s_2;

public class StoreScreen extends e_2 {
    /**
     * At most one store is tracked; open calls r0 on the previous one before adding the new one.
     */
    private static StoreScreen currentStore;
    private float refreshTimer;
    private ProductPurchase selectedPurchase;
    private final h_2 contentTable;
    private final i_2 restoreButton;
    /**
     * Starts as Initializing, so the first refresh relabels the restore button unless the state is
     * still Initializing.
     */
    private ConnectionState storeState = ConnectionState.Initializing;
    private final ClaimPanel claimPanel;
    /**
     * Purchase token of the last purchase considered for claiming, kept so the claim panel is not
     * repopulated for the same token.
     */
    private String selectedProductId;

    private StoreScreen(float width, float height) {
        G0(width, height);
        {
            l_2 background = new n1.d_2(UiAssets.menuBackground);
            background.S0(true);
            Q0(background);
        }
        contentTable = new h_2();
        contentTable.m1(true);
        Q0(contentTable);
        {
            restoreButton = new i_2(AppLog.text("store.RestorePurchases"), UiAssets.checkBoxStyleSmallDark);
            restoreButton.D(new o1.d_2() {
                @Override
                public void l(f_2 actor, float x, float y) {
                    // Restoring is only allowed while Ready, and the rows are rebuilt right after
                    // the connection is ended.
                    if (GameManager.coinManager.getState() != ConnectionState.Ready) return;
                    GameManager.analytics.logEvent("restore_purchases");
                    GameManager.coinManager.endConnection();
                    UiSounds.playClick();
                    rebuildContent();
                }
            });
        }
        claimPanel = new ClaimPanel();
        Q0(claimPanel);
    }

    public static StoreScreen open(l1.h_2 stage, String source) {
        l1.b_2 currentStoreWidget = currentStore;
        if (currentStoreWidget != null)
            currentStoreWidget.r0();
        stage.O(currentStore = new StoreScreen(stage.h0(), stage.e0()));
        currentStore.showStore();
        GameManager.analytics.logEvent("show_store", new Analytics.Param("source", source));
        return currentStore;
    }

    private void rebuildContent() {
        contentTable.F();

        // Shared margin of defaultCounter's value plus 20, used as the panel offset and the
        // balance widget's x position; e.g. a value of 24 gives 44.
        final float panelPadding = GameManager.defaultCounter.getValue() + 20;
        // Store Panel
        h_2 storePanel = new h_2();
        contentTable.n1(storePanel).o(20.0f).t(panelPadding);
        {
            // Title
            n1.d_2 logo = new n1.d_2(UiAssets.logoIcon);
            logo.V0(s_2.c);
            logo.S0(true);
            n1.d_2 storeIcon = new n1.d_2(UiAssets.storeIcon);
            storeIcon.V0(s_2.c);
            storeIcon.G0(70.0f, 30.0f);
            e_2 titleGroup = new e_2();
            titleGroup.G0(320.0f, 64.0f);
            titleGroup.Q0(logo);
            titleGroup.Q0(storeIcon);
            storeIcon.C0(titleGroup.b0() - storeIcon.b0() / 2.0f, -storeIcon.Q() / 2.0f);
            storeIcon.E0(15.0f);
            storePanel.n1(titleGroup).z(320.0f, 64.0f).I();

            storePanel.P1();

            // Store Table
            h_2 storeTable = new h_2();
            storeTable.J1(20.0f);
            storePanel.n1(storeTable);
            {
                // Default offer without a store SKU
                storeTable.n1(new StoreItemRow(new OfferSku(ProductOffer.defaultOffer, null))).n(200.0f);

                // Offers from the billing client
                for (OfferSku offer : GameManager.coinManager.queryPurchases()) {
                    storeTable.n1(new StoreItemRow(offer)).n(200.0f);
                }
            }

            storePanel.P1();

            // Restore Purchases
            storePanel.n1(restoreButton).j(30.0f);

            // Coin Balance
            l1.b_2 balanceWidget = new CoinBalanceWidget();
            balanceWidget.C0(panelPadding, Q() - balanceWidget.Q() - 30.0f);
            contentTable.Q0(balanceWidget);

            // Close Button
            l1.b_2 closeButton = new n1.a_2(UiAssets.xIcon);
            closeButton.D(new o1.d_2() {
                @Override
                public void l(f_2 actor, float x, float y) {
                    close();
                }
            });
            closeButton.G0(30.0f, 30.0f);
            closeButton.C0(b0() - closeButton.b0() - 30.0f, Q() - closeButton.Q() - 30.0f);
            contentTable.Q0(closeButton);
        }
    }

    private void showStore() {
        // A runs its first poll one second after showing.
        refreshTimer = 1.0f;
        rebuildContent();
        K0(true);
    }

    private void syncSelectedProduct() {
        ProductPurchase lastPair = GameManager.coinManager.getLastPurchase();
        // The comparison is by reference, so only a different purchase object triggers an update.
        if (lastPair != selectedPurchase) {
            // A null last purchase clears the remembered token and hides the claim panel.
            if ((selectedPurchase = lastPair) == null) {
                selectedProductId = null;
                claimPanel.hide();
            } else if (selectedProductId == null || !selectedProductId.equals(selectedPurchase.purchaseToken)) {
                // Populate Claim
                selectedProductId = selectedPurchase.purchaseToken;
                if (GameManager.ledger.isUnclaimed(selectedProductId)) {
                    claimPanel.populateClaim(selectedPurchase);
                }
            }
        }
    }

    private void refreshRestoreButton() {
        ConnectionState currentState = GameManager.coinManager.getState();
        if (storeState != currentState) {
            storeState = currentState;
            restoreButton.g2(storeState == ConnectionState.Ready ? AppLog.text("store.RestorePurchases") : AppLog.text("store.Processing"));
        }
    }

    @Override
    public void A(float deltaTime) {
        super.A(deltaTime);
        if (!j0()) return;

        // Counts down one second of accumulated deltaTime and drops the leftover on reset, e.g.
        // with deltaTime 0.3 the checks run on every fourth call (1.0, 0.7, 0.4, 0.1, then -0.2).
        if ((refreshTimer -= deltaTime) <= 0.0f) {
            refreshTimer = 1.0f;
            refreshRestoreButton();
            syncSelectedProduct();
        }
    }

    public void close() {
        K0(false);
        // With currentStore cleared, the next open has no earlier instance to call r0 on.
        currentStore = null;
    }

}
