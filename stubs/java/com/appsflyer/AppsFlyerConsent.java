/*
 * Stand-in for the AppsFlyer SDK's consent record: whether the user is subject to GDPR (null when
 * unknown) and the three consents.
 */
package com.appsflyer;

public final class AppsFlyerConsent {
    private final Boolean isUserSubjectToGDPR;
    private final Boolean hasConsentForDataUsage;
    private final Boolean hasConsentForAdsPersonalization;
    private final Boolean hasConsentForAdStorage;

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization, Boolean hasConsentForAdStorage) {
        this.isUserSubjectToGDPR = isUserSubjectToGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
        this.hasConsentForAdStorage = hasConsentForAdStorage;
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent(gdpr=" + isUserSubjectToGDPR + ", dataUsage=" + hasConsentForDataUsage
                + ", adsPersonalization=" + hasConsentForAdsPersonalization + ", adStorage=" + hasConsentForAdStorage + ")";
    }
}
