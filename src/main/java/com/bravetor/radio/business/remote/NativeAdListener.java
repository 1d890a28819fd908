/*
 * Callback for a native-ad request: onLoad receives the delivered ads and onFailed an error code.
 */
package com.bravetor.radio.business.remote;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public interface NativeAdListener {
    public void onLoad(List<UnifiedNativeAd> listAd);

    public void onFailed(String errorCode);
}
