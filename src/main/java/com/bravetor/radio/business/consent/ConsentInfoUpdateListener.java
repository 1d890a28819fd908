/*
 * Callback pair for a consent lookup: the status found, or an error description.
 */
package com.bravetor.radio.business.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
