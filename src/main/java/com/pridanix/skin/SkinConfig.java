/*
 * Declares the settings a skin supplies as argument-free getters: a title, a set of service keys
 * and identifiers, a public key delivered as four separate string parts, and an array of zone IDs.
 */
package com.pridanix.skin;

public interface SkinConfig {

    String getTitle();

    String getApsalarApiKey();

    String getApsalarSecret();

    String getTapjoyAppId();

    String getTapjoySecretKey();

    String getPremiumCurrencyTapjoyId();

    String getGameCurrencyTapjoyId();

    String getPremiumCurrencyKey();

    String getGameCurrentKey();

    String getCreditServerGameKey();

    String getCreditServerGameSecret();

    String getWelreNexPostitialAdUnitId();

    String getChartboostAppSignature();

    String getChartboostAppId();

    String getFlurryAppId();

    String getBase64EncodedPublicKeyPart1();

    String getBase64EncodedPublicKeyPart2();

    String getBase64EncodedPublicKeyPart3();

    String getBase64EncodedPublicKeyPart4();

    String getVungleAppId();

    String getAdColonyAppId();

    String[] getAdColonyZoneIds();
}
