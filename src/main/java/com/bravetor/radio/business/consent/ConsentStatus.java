package com.bravetor.radio.business.consent;

/**
 * The user's answer on how ads may use their data. UNKNOWN until the user has chosen one of the
 * others.
 */
public enum ConsentStatus {
    UNKNOWN,
    PERSONALIZED,
    NON_PERSONALIZED
}
