/*
 * Distinguishes the two currencies a PackType can grant credits in.
 */
package com.pridanix.api.currency;

public enum CurrencyType {
	GameCurrency,
	PremiumCurrency
}
