/*
 * An abstract libGDX Android activity that connects the app to the robotmedia billing controller.
 * In onCreate it builds an observer that passes each billing callback to one of three abstract
 * hooks, which subclasses implement. It registers that observer, and itself as the configuration,
 * before checking support and restoring past transactions. onDestroy removes both registrations.
 */
package com.pridanix.support;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public abstract class BillingApplication extends AndroidApplication implements BillingController.IConfiguration {

    protected AbstractBillingObserver mBillingObserver;

    public BillingController.BillingStatus checkBillingSupported() {
        return BillingController.checkBillingSupported(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The anonymous observer only relays callbacks to this activity's hooks, so subclasses
        // never deal with the observer type.
        mBillingObserver = new AbstractBillingObserver(this) {

            @Override
            public void onBillingChecked(boolean supported) {
                BillingApplication.this.onBillingChecked(supported);
            }

            @Override
            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                BillingApplication.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
                BillingApplication.this.onRequestPurchaseResponse(itemId, response);
            }
        };

        BillingController.setDebug(false);
        // The observer and configuration are set before the support check and the restore below,
        // so their results have a listener.
        BillingController.registerObserver(mBillingObserver);
        BillingController.setConfiguration(this);

        checkBillingSupported();

        // The restore runs only when the observer reports that transactions are not yet restored,
        // so it is not repeated on every create.
        if(!mBillingObserver.isTransactionsRestored()){
            BillingController.restoreTransactions(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in onCreate, so the controller stops calling back into
        // this destroyed activity.
        BillingController.unregisterObserver(mBillingObserver);
        BillingController.setConfiguration(null);
    }
    
    public void requestPurchase(String productId) {
        BillingController.requestPurchase(this, productId);
    }
    
    public void restoreTransactions() {
        // Unlike the check in onCreate, this restores unconditionally.
        BillingController.restoreTransactions(this);
    }

    public abstract void onBillingChecked(boolean supported);
    
    public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
    
}
