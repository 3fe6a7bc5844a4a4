/*
 * Talks to the Android billing client to load product details for every ProductOffer that has an
 * androidSku and to track the user's purchases. startConnection hands billingStateListener to the
 * client; on a zero result it queries product details and then calls endConnection, which queries
 * "inapp" purchases into queryListener. Results from that query and from purchaseListener rebuild
 * the purchases list, keeping only PURCHASED entries. onOffer launches a purchase flow and
 * consumePurchase sends a known token back to the client. Failures go through reportError, which
 * logs an "iap_error" Firebase event and keeps the message in errorMessage.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;

import app.billing.BillingClient;
import app.billing.OfferSku;
import app.billing.ProductOffer;
import app.billing.ProductPurchase;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import x0.f_2;
import x0.g_2;
import x0.h_2;

public class BillingManager implements BillingClient {

    private final Activity activity;
    private final com.android.billingclient.api.a_2 billingClient;
    /**
     * Rebuilt as a whole by replacePurchases; read by hasPurchase and getLastPurchase.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Moves from Initializing to Ready or Unavailable, and is Processing while a consumePurchase
     * request is pending.
     */
    private ConnectionState state = ConnectionState.Initializing;
    private String errorMessage;

    /**
     * Registered with the client in the constructor and receives purchase updates, including those
     * from flows started by onOffer.
     */
    final g_2 purchaseListener =
            (result, p) -> onPurchasesUpdated(result, p);
    final f_2 queryListener =
            (result, p) -> onQueryPurchases(result, p);

    /**
     * Replaced as a whole by onProductDetailsResponse; it stays empty until the first success, so
     * onOffer reports "Product not found" before then.
     */
    private List<e_2> productDetails = new ArrayList<>();

    final x0.b_2 billingStateListener = new x0.b_2() {
        // Counts disconnects over the listener's lifetime and is never reset on success:
        // disconnects 1 to 4 retry, and the fifth marks the state Unavailable.
        int attempts = 0;

        @Override
        public void a(com.android.billingclient.api.d_2 billingResult) {
            // Any code other than 0 leaves the state unchanged, at Initializing on the first
            // connect.
            if (billingResult.b() == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryProductDetails();
                        // Both queries start from the UI thread, but their results arrive
                        // asynchronously and in no fixed order.
                        endConnection();
                    }
                });
                // Set on the callback thread, so the state can read Ready before the queued
                // queries have even started.
                state = ConnectionState.Ready;
            }
        }

        @Override
        public void b() {
            attempts++;
            if (attempts < 5) {
                billingClient.f(this);
            } else {
                reportError("Google Play connection failed");
                state = ConnectionState.Unavailable;
            }
        }
    };

    private void replacePurchases(List<Purchase> purchases) {
        this.purchases.clear();
        for (var purchase : purchases) {
            // Pending or other non-purchased entries are dropped, so hasPurchase rejects their
            // tokens.
            if (purchase.d() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            this.purchases.add(purchase);
        }
    }

    private void queryProductDetails() {
        var productsList = new ArrayList<com.android.billingclient.api.f_2.b_2>();

        // Offers without an androidSku are not queried, and every product is requested as type
        // "inapp".
        for (var item : app.billing.ProductOffer.offers) {
            if (item.androidSku != null) {
                productsList.add(
                        com.android.billingclient.api.f_2.b_2.a()
                                .b(item.androidSku)
                                .c("inapp")
                                .a()
                );
            }
        }

        var queryProductDetailsParams =
                com.android.billingclient.api.f_2.a()
                        .b(productsList)
                        .a();

        // The result arrives asynchronously through onProductDetailsResponse.
        billingClient.d(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> onProductDetailsResponse(billingResult, productDetailsList)
        );
    }

    private e_2 findProductDetails(app.billing.ProductOffer offer) {
        if (offer.androidSku == null) {
            return null;
        }
        for (var item : productDetails) {
            // The SKU match ignores case, so "Gems_100" matches a product id "gems_100".
            if (offer.androidSku.equalsIgnoreCase(item.b())) {
                return item;
            }
        }
        return null;
    }

    private void reportError(String msg) {
        var bundle = new Bundle();
        bundle.putString("msg", msg);
        // Logs to Firebase as well as storing the message, so every billing error is counted
        // there.
        FirebaseAnalytics.getInstance(activity).logEvent("iap_error", bundle);
        errorMessage = msg;
    }

    private boolean hasPurchase(String token) {
        for (var p : purchases) {
            // The token must be non-null because equals is called on it.
            if (token.equals(p.e())) {
                return true;
            }
        }
        return false;
    }

    private void onPurchaseAcknowledged(BillingClient.ResultCallback handler, com.android.billingclient.api.d_2 billingResult, String purchaseToken) {
        // On success the handler gets true and purchases are queried again; either way the state
        // returns to Ready.
        if (billingResult.b() == 0) {
            handler.onResult(true);
            endConnection();
        } else {
            handler.onResult(false);
        }
        state = ConnectionState.Ready;
    }

    private void onProductDetailsResponse(com.android.billingclient.api.d_2 billingResult, List productDetailsList) {
        var responseCode = billingResult.b();
        if (responseCode == 0) {
            // The new list replaces the old one, and a stale error message is cleared.
            productDetails = productDetailsList;
            errorMessage = null;
        } else {
            reportError("Failed fetch product details: " + responseCode);
        }
    }

    private void launchBillingFlow(e_2 productDetails) {
        var productDetailsParamsList =
                com.android.billingclient.api.c_2.b_2.a()
                        .b(productDetails)
                        .a();
        var paramsList = new ArrayList<com.android.billingclient.api.c_2.b_2>();
        paramsList.add(productDetailsParamsList);
        var billingFlowParams =
                com.android.billingclient.api.c_2.a()
                        .b(paramsList)
                        .a();
        var billingResult = billingClient.b(activity, billingFlowParams);
        // Only a failed launch is reported here; the outcome of the purchase itself arrives later
        // through purchaseListener.
        if (billingResult.b() != 0) {
            reportError("Failed to launch billing flow: " + billingResult.b());
        }
    }

    private void onPurchasesUpdated(com.android.billingclient.api.d_2 billingResult, List purchases) {
        var responseCode = billingResult.b();
        // A zero code with a null list leaves purchases untouched, and code 1 is not reported; any
        // other code is.
        if (responseCode == 0 && purchases != null) {
            replacePurchases(purchases);
        } else if (responseCode != 1) {
            reportError("Purchase failed: " + responseCode);
        }
    }

    private void onQueryPurchases(com.android.billingclient.api.d_2 billingResult, List purchases) {
        var responseCode = billingResult.b();
        // Non-zero codes are ignored, keeping the previous purchases list.
        if (responseCode == 0) {
            replacePurchases(purchases);
        }
    }

    public BillingManager(Activity activity) {
        this.activity = activity;
        // Registers purchaseListener so purchase updates reach onPurchasesUpdated.
        billingClient = com.android.billingclient.api.a_2.c(activity)
                .c(purchaseListener)
                .b()
                .a();
    }

    @Override
    public void onOffer(app.billing.ProductOffer offer) {
        // Needs product details to be loaded already; otherwise the error is reported and no flow
        // starts.
        var item = findProductDetails(offer);
        if (item == null) {
            reportError("Product not found: " + offer.sku);
            return;
        }

        errorMessage = null;

        // The billing flow is launched on the UI thread.
        activity.runOnUiThread(() -> launchBillingFlow(item));
    }

    @Override
    public void startConnection() {
        billingClient.f(billingStateListener);
    }

    @Override
    public List<OfferSku> queryPurchases() {
        // Returns one OfferSku for each offer whose product details and pricing are loaded; before
        // details arrive the list is empty.
        List<OfferSku> list = new ArrayList<>();
        for (var offer : app.billing.ProductOffer.offers) {
            if (offer.androidSku == null) {
                continue;
            }
            var product = findProductDetails(offer);
            if (product == null) {
                continue;
            }
            var pricing = product.a();
            if (pricing == null) {
                continue;
            }
            list.add(new OfferSku(offer, pricing.a()));
        }
        return list;
    }

    @Override
    public void consumePurchase(ProductPurchase purchase, ResultCallback handler) {
        // An unknown token is reported and the handler is not called.
        if (!hasPurchase(purchase.purchaseToken)) {
            reportError("Invalid purchase token: " + purchase.purchaseToken);
            return;
        }
        var acknowledgePurchaseParams =
                x0.c_2.b()
                        .b(purchase.purchaseToken)
                        .a();
        x0.d_2 listener = (result, s) -> onPurchaseAcknowledged(handler, result, s);
        // Stays Processing until onPurchaseAcknowledged resets it to Ready.
        state = ConnectionState.Processing;
        billingClient.a(acknowledgePurchaseParams, listener);
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void endConnection() {
        var params =
                h_2.a()
                        .b("inapp")
                        .a();
        // Queries "inapp" purchases; the result rebuilds the purchases list through
        // onQueryPurchases.
        billingClient.e(params, queryListener);
    }

    @Override
    public ProductPurchase getLastPurchase() {
        // Returns the first purchase with a SKU known to ProductOffer, in list order, or null when
        // no purchase matches.
        for (var purchase : purchases) {
            for (var sku : purchase.c()) {
                var offer = app.billing.ProductOffer.fromSku(sku);
                if (offer == null) {
                    continue;
                }
                return new ProductPurchase(offer, purchase.e());
            }
        }
        return null;
    }
}
