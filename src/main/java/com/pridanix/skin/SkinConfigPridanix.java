/*
 * Implements SkinConfig for the Pridanix skin with constant answers and no fields, so every
 * instance behaves the same and the getters can be called in any order and any number of times.
 */
package com.pridanix.skin;

/**
 * Settings for the Pridanix skin. Every getter returns a fixed literal, so the values can only
 * change by editing this class.
 */
public class SkinConfigPridanix implements SkinConfig {

    @Override
    public String getTitle() {
        return "Pridanix";
    }

    @Override
    public String getApsalarApiKey() {
        return "YOUR_APSALAR_API_KEY";
    }

    @Override
    public String getApsalarSecret() {
        return "YOUR_APSALAR_SECRET";
    }

    @Override
    public String getTapjoyAppId() {
        return "YOUR_TAPJOY_APP_ID";
    }

    @Override
    public String getTapjoySecretKey() {
        return "YOUR_TAPJOY_SECRET_KEY";
    }

    /**
     * These currency and credit-server getters, like the two app-ID getters near the end, return
     * empty strings.
     */
    @Override
    public String getPremiumCurrencyTapjoyId() {
        return "";
    }

    @Override
    public String getGameCurrencyTapjoyId() {
        return "";
    }

    @Override
    public String getPremiumCurrencyKey() {
        return "";
    }

    @Override
    public String getGameCurrentKey() {
        return "";
    }

    @Override
    public String getCreditServerGameKey() {
        return "";
    }

    @Override
    public String getCreditServerGameSecret() {
        return "";
    }

    @Override
    public String getWelreNexPostitialAdUnitId() {
        return "YOUR_WELRENEX_AD_UNIT_ID";
    }

    @Override
    public String getChartboostAppSignature() {
        return "YOUR_CHARTBOOST_APP_SIGNATURE";
    }

    @Override
    public String getChartboostAppId() {
        return "YOUR_CHARTBOOST_APP_ID";
    }

    @Override
    public String getFlurryAppId() {
        return "YOUR_FLURRY_APP_ID";
    }

    /**
     * The four key parts are separate literals; this class never joins them and returns each part
     * on its own.
     */
    @Override
    public String getBase64EncodedPublicKeyPart1() {
        return "0VEu2Ioav5wpmI4x9TAaZK0fQhltfq6AjHbZTFBX9n2zHuANUpSCjby5RonjFud8ocn/Ph3ziPth1/2ed/Z";
    }

    @Override
    public String getBase64EncodedPublicKeyPart2() {
        return "FKTwmCHEBBY4NbU3cveplebLJA2Bd2dh8Im7M+uxyOPoSQx4ANYGPJD7QoF3HCJoPVCTSIHjytx2tpLFVECHnUO0jTS4/p1//ueW1i";
    }

    @Override
    public String getBase64EncodedPublicKeyPart3() {
        return "arif4TyJBNQgwbUvXoW9fZXJsawTP2QVlXtP09a8PeH4BE3IAxqMglAQuPX2+WP/dzDOgJtViRT4rc+bCGbUiFqcAtHcwMEq8AtJ9YsFYbCaQKoFgP/RXwt59wQIDAQAB";
    }

    @Override
    public String getBase64EncodedPublicKeyPart4() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArIGuW9lAT08GrdOOgVri4VuuDEOlX3kRWt";
    }

    @Override
    public String getVungleAppId() {
        return "";
    }

    @Override
    public String getAdColonyAppId() {
        return "";
    }

    /**
     * Builds a new one-element array on every call, so a caller that changes the array does not
     * affect later calls.
     */
    @Override
    public String[] getAdColonyZoneIds() {
        return new String[] { "" };
    }
}
