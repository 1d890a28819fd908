/*
 * Holds one native-ad request for AdMob: how many ads to deliver, the listener that receives them,
 * and an active flag that AdMob checks before handing over ads.
 */
package com.bravetor.radio.business.remote;

public class AdRequestList {
    private int adSize;
    private NativeAdListener nativeAdListener;
    /**
     * Starts true; set it false so that AdMob delivers nothing when this request reaches the
     * front.
     */
    private boolean active = true;

    public AdRequestList() {}

    public AdRequestList(int adSize, NativeAdListener nativeAdListener) {
        this.adSize = adSize;
        this.nativeAdListener = nativeAdListener;
    }

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    public NativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private String mTag;
}
