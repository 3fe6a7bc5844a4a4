/*
 * Parses SKU words into a bit mask: "premium" sets PREMIUM, "none" adds nothing, and any other
 * word throws IllegalStateException.
 */
package game.flags;

public class SkuFlags {
	public static final int NONE = 0;

	public static final int PREMIUM = 1;

	public static int parseSku(String str) {
		int skuMask = NONE;
		String[] skuList = str.split(" ");
		for (String order : skuList) {
			if (order.equalsIgnoreCase("premium")) {
				skuMask |= PREMIUM;
			} else if (!order.equalsIgnoreCase("none")) {
				throw new IllegalStateException(order + " is not a valid SKU.");
			}
		}
		return skuMask;
	}
}
