/*
 * Gives subclass fragments shared access to the host activity as a menu listener, the favorites
 * database adapter and a custom typeface loaded from assets.
 */
package com.bravetor.radio;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

	OnselectedMenuListener menuListener;
	DBAdapter dbAdapter;
	Typeface typeface;
	Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Throws ClassCastException unless the host activity implements OnselectedMenuListener.
		menuListener = (OnselectedMenuListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbAdapter = DBAdapter.getDbAdapter(activity);
		typeface = Typeface.createFromAsset(activity.getAssets(), "radio.otf");
	}

}
