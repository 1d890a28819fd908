package com.bravetor.radio.business.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    /**
     * userPrefersAdFree is true when the user picked the ad-free option; the status then stays
     * UNKNOWN.
     */
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
