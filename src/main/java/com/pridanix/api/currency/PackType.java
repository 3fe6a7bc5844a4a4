/*
 * Plain data record for a purchasable currency pack: its index, credit amount, store product id,
 * currency and category.
 */
package com.pridanix.api.currency;

public class PackType {
    public int index;
    public int credits;
    public String productId;
    public CurrencyType currencyType;
    public Category category;
    
    public PackType(int index, int credits, String productId, CurrencyType currencyType, Category category) {
        this.index = index;
        this.credits = credits;
        this.productId = productId;
        this.currencyType = currencyType;
        this.category = category;
    }
    
    /**
     * Separates regular packs from free packs and ad-free packs.
     */
    public static enum Category {
        Regular,
        FreePack,
        AdFree
    }
}
