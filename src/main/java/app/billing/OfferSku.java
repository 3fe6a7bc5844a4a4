/*
 * Immutable pairing of a product offer with a SKU string.
 */
package app.billing;

public class OfferSku {
	public final ProductOffer offer;
	public final String sku;

	public OfferSku(ProductOffer offer, String sku) {
		this.offer = offer;
		this.sku = sku;
	}
}
