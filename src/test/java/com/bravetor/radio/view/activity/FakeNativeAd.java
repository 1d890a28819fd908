/*
 * Provides a UnifiedNativeAd that has only a headline. It records how many times zzjo is called,
 * which the class comment ties to a view binding the ad, and whether destroy ran. Every other
 * getter returns null or false, and every listener setter or action does nothing. Code that
 * renders this ad must therefore cope with missing images, body, icon, media and video controller.
 */
package com.bravetor.radio.view.activity;

import android.os.Bundle;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.List;

/**
 * A native ad as the ads SDK hands it over, with a headline only. Counts the ad views it is bound
 * to (a view asks the ad for its SDK object when it binds it).
 */
public class FakeNativeAd extends UnifiedNativeAd {
    /**
     * Raised by one on each zzjo call, so an ad bound to two views reads 2. It is public so tests
     * can assert on it directly.
     */
    public int bound;
    /**
     * Becomes true on the first destroy call and never resets.
     */
    public boolean destroyed;

    /**
     * Wraps the ad itself, so whatever unwraps the result gets this same object back.
     */
    @Override protected Object zzjo() { bound++; return ObjectWrapper.wrap(this); }
    /**
     * A fixed headline gives tests a visible text to look for in the view tree.
     */
    @Override public String getHeadline() { return "Reklam"; }
    @Override public void destroy() { destroyed = true; }
    @Override public List<NativeAd.Image> getImages() { return null; }
    @Override public String getBody() { return null; }
    @Override public NativeAd.Image getIcon() { return null; }
    @Override public String getCallToAction() { return null; }
    @Override public String getAdvertiser() { return null; }
    @Override public Double getStarRating() { return null; }
    @Override public String getStore() { return null; }
    @Override public String getPrice() { return null; }
    @Override public VideoController getVideoController() { return null; }
    @Override public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
    @Override public String getMediationAdapterClassName() { return null; }
    @Override public boolean isCustomMuteThisAdEnabled() { return false; }
    @Override public List<MuteThisAdReason> getMuteThisAdReasons() { return null; }
    @Override public void muteThisAd(MuteThisAdReason reason) { }
    @Override public void setMuteThisAdListener(MuteThisAdListener listener) { }
    @Override public Bundle getExtras() { return null; }
    @Override public void setUnconfirmedClickListener(UnconfirmedClickListener listener) { }
    @Override public void cancelUnconfirmedClick() { }
    @Override public void enableCustomClickGesture() { }
    @Override public boolean isCustomClickGestureEnabled() { return false; }
    @Override public void recordCustomClickGesture() { }
    @Override public void performClick(Bundle bundle) { }
    @Override public boolean recordImpression(Bundle bundle) { return false; }
    @Override public void reportTouchEvent(Bundle bundle) { }
    @Override public MediaContent getMediaContent() { return null; }
    @Override public Object zzjt() { return null; }
    @Override public ResponseInfo getResponseInfo() { return null; }
    @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
}
