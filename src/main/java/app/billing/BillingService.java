/*
 * Declares what a platform billing backend provides: a connection lifecycle with an observable
 * state, offering a product, listing purchases, and consuming a purchase with an asynchronous
 * boolean result.
 */
package app.billing;

import java.util.List;

// Platform billing abstraction for buying and consuming offers.
public interface BillingService {
	interface ResultCallback {
		void onResult(boolean result);
	}

	enum ConnectionState {
		Initializing,
		Ready,
		Processing,
		Unavailable
	}

	ConnectionState getState();

	ProductPurchase getLastPurchase();

	void startConnection();
	void onOffer(ProductOffer suggestedProduct);
	List<OfferSku> queryPurchases();
	void consumePurchase(ProductPurchase purchase, ResultCallback callback);

	void endConnection();
}
