/*
 * Defines the purchasable offers as a fixed table of token amounts and tiers, with a
 * case-insensitive lookup by platform SKU and a separate fallback default offer.
 */
package app.billing;

public class ProductOffer {
	/**
	 * Kept out of the offers table, so fromSku never returns it.
	 */
	public static ProductOffer defaultOffer = new ProductOffer("", 25, null, 0);

	public static final ProductOffer[] offers = {
		new ProductOffer("Starter", 800, "", 1),
		new ProductOffer("Veteran", 10000, "", 2),
		new ProductOffer("Legendary", 100000, "gem.chest", 3)
	};

	public final String sku;
	public final float tokens;
	public final int tier;
	public final String androidSku;

	public ProductOffer(String sku, float tokens, String androidSku, int tier) {
		this.sku = sku;
		this.tokens = tokens;
		this.androidSku = androidSku;
		this.tier = tier;
	}

	public static ProductOffer fromSku(String sku) {
		for (ProductOffer productOffer : offers) {
			// Compares against androidSku rather than sku, so the display names never match here.
			if (sku.equalsIgnoreCase(productOffer.androidSku))
				return productOffer;
		}

		// Reached when no table entry matches, so callers must handle a null result.
		return null;
	}

	@Override
	public String toString() {
		return "ProductOffer{" +
				", sku='" + sku + '\'' +
				", tokens=" + tokens +
				", androidSKU='" + androidSku + '\'' +
				'}';
	}
}
