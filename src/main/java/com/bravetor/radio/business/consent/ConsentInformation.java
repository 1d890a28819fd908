package com.bravetor.radio.business.consent;

import android.content.Context;

import com.bravetor.radio.business.session.Session;

/**
 * The user's consent status, kept in the app's Session. No service here can tell where the user
 * is, so the location always counts as unknown.
 */
public class ConsentInformation {
    private static final String CONSENT_STATUS = "consentStatus";
    private final Context mContext;

    private ConsentInformation(Context context) {
        mContext = context;
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers the stored status at once, UNKNOWN until the user has chosen.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Session session = Session.getSession(mContext);
        listener.onConsentInfoUpdated(session.has(CONSENT_STATUS)
                ? ConsentStatus.valueOf(session.getString(CONSENT_STATUS)) : ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    void setConsentStatus(ConsentStatus status) {
        Session.getSession(mContext).put(CONSENT_STATUS, status.name());
    }
}
