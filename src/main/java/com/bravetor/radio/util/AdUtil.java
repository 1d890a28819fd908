/*
 * Static helpers that find a banner slot in a layout and fill it with a freshly inflated MoPub
 * banner view.
 */
package com.bravetor.radio.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravetor.radio.R;
import com.mopub.mobileads.MoPubView;

public class AdUtil {

    public static ViewGroup findAdContainer(View root, int adContainerId) {
        return (ViewGroup) root.findViewById(adContainerId);
    }

    public static ViewGroup findAdContainer(View root){
        return findAdContainer(root, R.id.ad_container);
    }

    /**
     * Clears the container so repeated calls keep one banner. Inflate with attachToRoot true
     * returns the container itself, which is then searched for the banner id.
     */
    public static MoPubView addMopubView(ViewGroup adContaner){
        adContaner.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(adContaner.getContext());
        View mopubView;
        mopubView = inflater.inflate(R.layout.mopub_banner_layout, adContaner, true);
        MoPubView mopubAdView = (MoPubView) mopubView.findViewById(R.id.mopubAdView);
        return mopubAdView;
    }
}
