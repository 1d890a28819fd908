/*
 * Application subclass that, on start, records first-open state through Session and stores the
 * mobile country and network codes as Firebase user properties. It also creates a single Google
 * Analytics tracker lazily on first request.
 */
package com.bravetor.radio;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RadioApplication extends Application {

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();

		Session.isFirstOpen(this);
        updateFirebaseData();
	}
	
	public String getDeviceId_2(){
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	
	/**
	 * Synchronized so that concurrent first callers end up sharing one tracker instead of each
	 * creating their own.
	 */
	synchronized Tracker getTracker() {
	    if (mTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        mTracker = analytics.newTracker(R.xml.global_tracker);
			mTracker.enableAdvertisingIdCollection(true);
			mTracker.enableAutoActivityTracking(true);//Track user activities.
			mTracker.enableExceptionReporting(true);
	    }
	    return mTracker;
	}

	/**
	 * The country code is the first three characters of the operator string, or the whole string
	 * when it is shorter.
	 */
	private int mncPortionLength(String operator) {
		return Math.min(3, operator.length());
	}

	private void updateFirebaseData() {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		TelephonyManager phoneManager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mNetworkOperator = phoneManager.getNetworkOperator();
		// On CDMA phones with a ready SIM, the SIM operator is used instead of the network
		// operator.
		if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				&& phoneManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			mNetworkOperator = phoneManager.getSimOperator();
		}
		// For example, "310260" gives mcc "310" and mnc "260". "31" gives mcc "31" and an empty
		// mnc, which is not set. An empty operator sets neither property.
		String mnc = mNetworkOperator == null ? ""
				: mNetworkOperator.substring(mncPortionLength(mNetworkOperator));
		if (!TextUtils.isEmpty(mnc)) {
			mFirebaseAnalytics.setUserProperty("mnc", mnc);
		}
		String mcc = mNetworkOperator == null ? ""
				: mNetworkOperator.substring(0, mncPortionLength(mNetworkOperator));
		if (!TextUtils.isEmpty(mcc)) {
			mFirebaseAnalytics.setUserProperty("mcc", mcc);
		}
	}
 
}
