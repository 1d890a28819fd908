/*
 * Static helpers that turn beacon and device data into strings: a colon-separated address built
 * from a beacon's major and minor, a major:minor pair, the device ID, the physical screen size and
 * a proximity label. The device ID and screen size read system services through the context held
 * by ZennenixInstance.sharedInstance(). Each public method is synchronized on the class.
 */
package com.zennenix.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.zennenix.sdk.classes.ZennenixInstance;
import com.zennenix.sdk.ibeacon.IBeacon;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ZennenixConfig {

	/**
	 * Left-pads each decimal string with zeros to an even length of at least four, joins the two
	 * strings and splits the result into two-character groups. For major 1 and minor 23 the padded
	 * strings are 0001 and 0023, giving 00:01:00:23:FF:FF. Major 12345 pads to 012345.
	 */
	private static String formatMacAdress(String major, String minor) {
		String majorTemp = major;
		String minorTemp = minor;
		// Pad to an even number of digits, at least 4
		while (majorTemp.length() % 2 != 0 || (majorTemp.length() < 4)) {
			majorTemp = String.format("0%s", majorTemp);
		}

		// Pad to an even number of digits, at least 4
		while (minorTemp.length() % 2 != 0 || (minorTemp.length() < 4)) {
			minorTemp = String.format("0%s", minorTemp);
		}

		String temp = majorTemp + minorTemp;
		String formattedTemp = "";

		for (int i = 0; i < temp.length(); i += 2) {
			if ((i + 1) < temp.length()) {
				if (formattedTemp.length() != 0) {
					formattedTemp = formattedTemp + ":";
				}

				formattedTemp = formattedTemp + temp.substring(i, i + 2);
			}
		}

		return formattedTemp + ":FF:FF";
	}

	public synchronized static String getDeviceIMEI() {
		TelephonyManager manager = ((TelephonyManager) ZennenixInstance.sharedInstance().getContext().getSystemService(
				Activity.TELEPHONY_SERVICE));
		return manager.getDeviceId();
	}

	public synchronized static String getMacAddress(IBeacon iBeacon) {
		// unsigned 2 bytes (aka uint16);
		int major = iBeacon.getMajor();
		int minor = iBeacon.getMinor();

		return formatMacAdress(Integer.toString(major), Integer.toString(minor));
	}

	public synchronized static String getMajorMinor(IBeacon iBeacon) {
		// unsigned 2 bytes (aka uint16);
		int major = iBeacon.getMajor();
		int minor = iBeacon.getMinor();

		String majorMinor = "";

		// Uses the plain decimal values without padding, so major 1 and minor 23 give 1:23.
		majorMinor = majorMinor.concat(Integer.toString(major)).concat(":").concat(Integer.toString(minor));

		return majorMinor;
	}

	@SuppressWarnings("deprecation")
	public synchronized static String getRealScreenResolution() {

		WindowManager windowManager = (WindowManager) ZennenixInstance.sharedInstance().getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point realSize = null;

		try {
			realSize = new Point();
			// If getRealSize throws, the point stays at (0,0) and the result is 0x0.
			display.getRealSize(realSize);
		} catch (Exception exception) {

			exception.printStackTrace();

		}

		int mDisplayWidth;
		int mDisplayHeight;

		if (realSize != null) {

			// The larger side counts as width whatever the orientation, so a 1080 by 1920 portrait
			// display and a 1920 by 1080 landscape display both give 1080x1920, height first.
			mDisplayWidth = Math.max(realSize.x, realSize.y);
			mDisplayHeight = Math.min(realSize.x, realSize.y);

		} else {

			mDisplayWidth = 0;
			mDisplayHeight = 0;

		}

		return Integer.toString(mDisplayHeight) + "x" + Integer.toString(mDisplayWidth);

	}

	public synchronized static String proximityToString(Integer proximity) {
		String proximityString = "";

		// The argument is unboxed here, so a null proximity throws. 1 maps to immediate, 2 to
		// near, and any other value, including 0, to far.
		switch (proximity) {
		case 1:
			proximityString = "immediate";
			break;

		case 2:
			proximityString = "near";
			break;

		default:
			proximityString = "far";
			break;
		}

		return proximityString;
	}
}
