/*
 * Looks up currency packs by store product id and lists the free, upgrade, game-currency and
 * premium-currency packs.
 */
package com.pridanix.api.currency;

public interface CurrencyPackManager {
    PackType findByProductId(String productId);
    PackType getFreeGameCurrencyPack();
    PackType getFreePremiumCurrencyPack();
    PackType getUpgradePack();
    PackType[] getGameCurrencyPacks();
    PackType[] getPremiumCurrencyPacks();
}
