/*
 * Declares the callbacks for menu navigation with a Bundle of arguments, showing components,
 * reading the last played song, creating a minute-based timer, handling deep-link intents and
 * checking for interstitials.
 */
package com.bravetor.radio;

import android.content.Intent;
import android.os.Bundle;

public interface OnselectedMenuListener{
	public void onSelectedMenu(int menuId,Bundle bundle);
	public String getLastPlayedSong();
	public void showComponents(int component);
	public boolean createTimer(int minute);
	public void executeInAppDeepLink(Intent intent);
	public void checkForInterstitial();
}
