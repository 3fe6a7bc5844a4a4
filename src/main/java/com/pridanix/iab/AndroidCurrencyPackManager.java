/*
 * Offers a single pack: it is both the upgrade pack and the only game currency pack, while the
 * premium list is empty and both free packs are null. Lookups by product id search the game packs
 * first, then the premium ones.
 */
package com.pridanix.iab;

import com.pridanix.api.currency.CurrencyPackManager;
import com.pridanix.api.currency.CurrencyType;
import com.pridanix.api.currency.PackType;

public class AndroidCurrencyPackManager implements CurrencyPackManager {

    private static PackType Upgrade = new PackType(100, 0, "premium", CurrencyType.GameCurrency, PackType.Category.Regular);

    /**
     * The getters return these static arrays themselves, so changes a caller makes to them are
     * seen by every other caller.
     */
    private static PackType[] gameCurrencyPacks = new PackType[]{Upgrade};
    private static PackType[] premiumCurrencyPacks = new PackType[]{};

    @Override
    public PackType[] getGameCurrencyPacks() {
        return gameCurrencyPacks;
    }

    @Override
    public PackType[] getPremiumCurrencyPacks() {
        return premiumCurrencyPacks;
    }

    @Override
    public PackType getUpgradePack() {
        return Upgrade;
    }

    @Override
    public PackType getFreeGameCurrencyPack() {
        // Callers must handle null here, as no free pack is defined.
        return null;
    }

    @Override
    public PackType getFreePremiumCurrencyPack() {
        return null;
    }

    @Override
    public PackType findByProductId(String productId) {
        for (PackType pack : gameCurrencyPacks) {
            if (productId.equals(pack.productId)) {
                return pack;
            }
        }

        for (PackType pack : premiumCurrencyPacks) {
            if (productId.equals(pack.productId)) {
                return pack;
            }
        }

        return null;
    }
}
