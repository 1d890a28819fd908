/*
 * Builder collects the context, privacy URL, listener and the buttons to offer. build() hands that
 * builder to the form, which reads it again on every show. load() sets isLoaded and notifies the
 * listener at once. show() consumes the flag, shows a dialog and reports it as opened. A button
 * click goes through close(), which stores the chosen status and then passes it to the listener.
 */
package com.bravetor.radio.business.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

/**
 * Asks the user how ads may use their data: a dialog with the privacy page's address and one
 * button per option the builder asked for. The choice is stored in ConsentInformation. Nothing is
 * fetched, so load() only reports that the form is ready; each load allows one show().
 */
public class ConsentForm {
    private final Builder mBuilder;
    private boolean isLoaded = false;

    private ConsentForm(Builder builder) {
        mBuilder = builder;
    }

    public void load() {
        isLoaded = true;
        mBuilder.listener.onConsentFormLoaded();
    }

    public void show() {
        // Without a prior load, or on a second call after a single load, nothing is shown and the
        // listener hears nothing.
        if (!isLoaded)
            return;
        isLoaded = false;
        // Because the dialog is not cancelable, back and outside taps do not close it. It closes
        // only through one of the buttons the builder enabled.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mBuilder.context)
                .setTitle("Reklam tercihiniz")
                .setMessage("Uygulamayı ücretsiz sunan reklamlar ilgi alanlarınıza göre kişiselleştirilebilir. "
                        + "Verilerinizin nasıl kullanılacağını seçin.\n\nGizlilik politikası: " + mBuilder.privacyUrl)
                .setCancelable(false);
        if (mBuilder.personalized)
            dialog.setPositiveButton("Kişiselleştirilmiş reklamlar", (d, which) -> close(ConsentStatus.PERSONALIZED, false));
        if (mBuilder.nonPersonalized)
            dialog.setNegativeButton("Kişiselleştirilmemiş reklamlar", (d, which) -> close(ConsentStatus.NON_PERSONALIZED, false));
        // The ad-free choice still stores UNKNOWN, so a later requestConsentInfoUpdate answers
        // UNKNOWN while the listener alone learns that the user wants the ad-free version.
        if (mBuilder.adFree)
            dialog.setNeutralButton("Reklamsız sürüm", (d, which) -> close(ConsentStatus.UNKNOWN, true));
        dialog.show();
        mBuilder.listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status, boolean userPrefersAdFree) {
        // The status is stored before the listener is notified, so a listener that reads
        // ConsentInformation already sees the new value.
        ConsentInformation.getInstance(mBuilder.context).setConsentStatus(status);
        mBuilder.listener.onConsentFormClosed(status, userPrefersAdFree);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        /**
         * Not checked for null. load() and show() both call it, so withListener must come before
         * them.
         */
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
