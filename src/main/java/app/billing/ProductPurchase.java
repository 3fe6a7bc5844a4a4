/*
 * Holds a bought offer together with its purchase token, both fixed at construction.
 */
package app.billing;

public class ProductPurchase {
	public final ProductOffer offer;
	public final String purchaseToken;

	public ProductPurchase(ProductOffer offer, String ptoken) {
		this.offer = offer;
		this.purchaseToken = ptoken;
	}

	@Override
	public String toString() {
		// The token is printed under the label androidPurchaseToken.
		return "ProductPurchase{" +
				"offer=" + offer +
				", androidPurchaseToken='" + purchaseToken + '\'' +
				'}';
	}
}
