/*
 * Decides when to show the rotating promotional dialogs (share the app, like the page, subscribe)
 * and keeps their timing in shared preferences. canBeShown reads a cached DialogConfig and
 * requires a week since first open, two weeks since any dialog answer and since this dialog's last
 * action, and that this dialog's stored time is the lowest of the three. The button handlers built
 * in getTimedDialog update that config and save it as Base64 text of a serialized object.
 * Alongside this sit network and installed-package checks, a simple list adapter, a carrier code
 * reader and a sleep-timer dialog.
 */
package com.bravetor.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.radio.util.CustomToast;
import com.bravetor.radio.util.NumberPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class DialogHelper {

	// one week
	private final static long one_week = 604800000;

	// one year
	private final static long one_year = 31104000000L;

	/**
	 * These keys name both a dialog and its timestamp field in DialogConfig; the whole config
	 * itself is stored under the single preference key "dialogConfig".
	 */
	private final static String RECOMMEND_APP_DIALOG_TIME = "recommendAppDialogTime";
	private final static String FACEBOOK_LIKE_DIALOG_TIME = "facebookLikeDialogTime";
	private final static String PURCHASE_APP_DIALOG_TIME = "purchaseAppDialogTime";

	/**
	 * Process-wide cache filled by DialogConfig.getConfig and replaced by saveConfig, so every
	 * caller shares one config object.
	 */
	private static DialogConfig mConfig;

	/**
	 * Checks the share dialog first and the like dialog second, the latter only when
	 * isFacebookAppInstalled is true; returns null when neither qualifies and never offers the
	 * purchase dialog, which has its own check in checkForPurchaseDialog.
	 */
	public static Dialog getAvalaibleDialog(Activity activity) {
		Dialog dialog = null;
		if (canBeShown(activity, RECOMMEND_APP_DIALOG_TIME)) {
			dialog = getRecommendAppDialog(activity);
		} else if (canBeShown(activity, FACEBOOK_LIKE_DIALOG_TIME)
				&& isFacebookAppInstalled(activity)) {
			dialog = getFacebookLikeDialog(activity);
		}
		return dialog;
	}

	public static Dialog getFacebookLikeDialog(Activity activity) {
		String title = activity.getString(R.string.like_fb_title);
		String message = activity.getString(R.string.like_fb_popup_message);
		String buttonText = activity.getString(R.string.like);
		return getTimedDialog(activity, FACEBOOK_LIKE_DIALOG_TIME, title,
				message, buttonText);
	}

	public static Dialog getRecommendAppDialog(Activity activity) {
		String title = activity.getString(R.string.share_popup_title);
		String message = activity.getString(R.string.share_popup_message);
		String buttonText = activity.getString(R.string.share);
		return getTimedDialog(activity, RECOMMEND_APP_DIALOG_TIME, title,
				message, buttonText);
	}

	public static Dialog getPurchaseSuggestDialog(Activity activity) {
		String title = activity.getString(R.string.purchase_popup_title);
		String message = activity.getString(R.string.purchase_popup_message);
		String buttonText = activity.getString(R.string.subscribe);
		return getTimedDialog(activity, PURCHASE_APP_DIALOG_TIME, title,
				message, buttonText);
	}

	public static Dialog checkForPurchaseDialog(Activity activity) {
		// Returns null when the purchase dialog's turn or timing rules are not met.
		return canBeShown(activity, PURCHASE_APP_DIALOG_TIME) ? getPurchaseSuggestDialog(activity)
				: null;
	}

	public static boolean canBeShown(Context context, String key) {
		DialogConfig config = DialogConfig.getConfig(context);
		final long now = System.currentTimeMillis();
		long l1Week = one_week;

		// With a fresh config where every stored time is 0, the first three checks pass once a
		// week has gone by since first open, and isRightTurn picks purchase because no later entry
		// is strictly smaller. After the positive button stores now plus one_year, now minus that
		// value is negative, so this dialog stays blocked until a year and two weeks after the
		// press.
		return (now - config.installTime) >= l1Week &&
		// previous dialog was shown two weeks ago
				(now - config.lastdialogcreatedTime >= 2 * l1Week) &&
				// this dialog was last acted on two weeks ago
				(now - config.getDialogLastActionTime(key)) >= 2 * l1Week &&
				config.isRightTurn(key);
	}

	static boolean persistObject(Context context, String key, Object object) {
		SharedPreferences mPrefs = Session.getPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();

		final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutput = null;
		boolean isSuccess = false;
		try {
			objectOutput = new ObjectOutputStream(arrayOutputStream);
			objectOutput.writeObject(object);
			byte[] data = arrayOutputStream.toByteArray();
			objectOutput.close();
			arrayOutputStream.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Base64 turns the binary serialized stream into text that SharedPreferences can hold
			// as a string.
			Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT);
			b64.write(data);
			b64.close();
			out.close();

			ed.putString(key, new String(out.toByteArray()));
			// commit writes synchronously and returns whether the write succeeded; an IOException
			// while encoding also leaves the result false.
			isSuccess = ed.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Returns null when the key is absent, the stored string is empty or deserialization fails;
	 * because the cast is unchecked, a stored object of another type surfaces as a
	 * ClassCastException at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	static <T> T readObject(Context context, String key) {
		SharedPreferences mPrefs = Session.getPreferences(context);
		String string = mPrefs.getString(key, null);
		Object object = null;
		if (string != null) {
			byte[] bytes = string.getBytes();
			if (bytes.length == 0) {
				return null;
			}
			ByteArrayInputStream byteArray = new ByteArrayInputStream(bytes);
			Base64InputStream base64InputStream = new Base64InputStream(
					byteArray, Base64.DEFAULT);
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(base64InputStream);
				object = in.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (T) object;
	}

	private static Dialog getTimedDialog(final Activity activity,
			final String key, String title, String message, String buttonText) {
		// Both buttons stamp lastdialogcreatedTime and save the config, so the two-week gap in
		// canBeShown is measured from the user's answer, not from when the dialog was built.
		AlertDialog.Builder builder = getDialogBuilder(activity);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DialogConfig config = DialogConfig
								.getConfig(activity);
						final long now = System.currentTimeMillis();
						config.lastdialogcreatedTime = now;
						config.LAST_SHOWN_DIALOG_KEY = key;
						// Accepting pushes this dialog's action time a year into the future, which
						// blocks it in canBeShown and keeps it from being the minimum in
						// isRightTurn, so the turn passes to the other dialogs.
						config.setDialogLastActionTime(key, one_year + now);
						boolean rest = config.saveConfig(activity);
						Log.v("dialog", "persistency " + key + " " + rest);
						dialog.dismiss();
						// Runs after the config is saved and the dialog dismissed, starting the
						// page, share or subscription action for this key.
						doDialogAction(activity, key);
					}
				});

		builder.setNegativeButton(R.string.later,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DialogConfig config = DialogConfig
								.getConfig(activity);
						final long now = System.currentTimeMillis();
						config.lastdialogcreatedTime = now;
						config.LAST_SHOWN_DIALOG_KEY = key;
						// Choosing later records only the current time, so this dialog can come
						// back after two weeks once its turn returns.
						config.setDialogLastActionTime(key, now);
						boolean rest = config.saveConfig(activity);
						Log.v("dialog", "persistency " + key + " " + rest);
						dialog.dismiss();
					}
				});

		// Back presses and outside touches cannot close it, so the user answers through one of the
		// two buttons that record timestamps.
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Unknown keys do nothing, and the purchase key acts only when the activity is a MainActivity.
	 */
	public static void doDialogAction(Activity activity, String key) {
		if (FACEBOOK_LIKE_DIALOG_TIME.equals(key)) {
			goToFacebookLike(activity);
		} else if (RECOMMEND_APP_DIALOG_TIME.equals(key)) {
			goToShare(activity);
		} else if (PURCHASE_APP_DIALOG_TIME.equals(key)
				&& activity instanceof MainActivity) {
			((MainActivity) activity).subscribe();
		}
	}

	public static void goToFacebookLike(Context context) {
		try {
			// getPackageInfo throws when the app package is absent, sending control to the catch
			// block and the web page instead; a failure to start the app intent lands there too.
			context.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/000000000000000"));
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://m.facebook.com/ExampleRadioPage"));
			context.startActivity(intent);
		}
	}

	public static void goToShare(Context context) {
		Intent sendIntent = new Intent();
		// ACTION_SEND with a text/plain type lets the system offer apps that accept shared text.
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.share_text));
		sendIntent.setType("text/plain");
		context.startActivity(sendIntent);
	}

	public static boolean isFacebookAppInstalled(Context context) {
		return appInstalledOrNot(context, "com.facebook.katana");
	}

	private static boolean appInstalledOrNot(Context context, String uri) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			// The lookup throws NameNotFoundException when no package with that name is installed,
			// which is turned into false.
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	static class DialogConfig implements Serializable {
		public static final long serialVersionUID = 111429;
		/**
		 * Overwritten from Session's "firstopen" value on every first load in getConfig, so the
		 * persisted copy is never what canBeShown uses.
		 */
		public long installTime;
		/**
		 * These three per-dialog times are read and written through the key-based accessors below;
		 * 0 means no recorded action.
		 */
		public long recommendAppDialogTime;
		public long facebookLikeDialogTime;
		/**
		 * Set by both buttons of any timed dialog; canBeShown requires two weeks since it.
		 */
		public long lastdialogcreatedTime;
		public long purchaseAppDialogTime;

		@Override
		public String toString() {
			return "facebookLikeDialogTime " + facebookLikeDialogTime
					+ "LAST_SHOWN_DIALOG_KEY " + LAST_SHOWN_DIALOG_KEY;
		}

		/**
		 * Recorded by the button handlers; within this class it is read only by toString.
		 */
		public String LAST_SHOWN_DIALOG_KEY;

		public static DialogConfig getConfig(Context context) {
			// Loads once per process: later calls return the cached object without touching
			// preferences.
			if (mConfig == null) {
				mConfig = readObject(context, "dialogConfig");
				if (mConfig == null) {
					// A missing or unreadable config becomes a fresh one with all times 0 and is
					// persisted right away.
					mConfig = new DialogConfig();
					DialogHelper.persistObject(context, "dialogConfig", mConfig);
				}
				mConfig.installTime = Session.getLong(context, "firstopen");
			}
			return mConfig;
		}

		public boolean isRightTurn(String key) {
			// Indexes 0, 1 and 2 stand for purchase, like and share; only a strictly smaller time
			// moves the index, so ties go to the earliest entry. Example: purchase 500, like 100,
			// share 100 gives index 1, the like dialog's turn.
			long[] arr = new long[] { purchaseAppDialogTime,
					facebookLikeDialogTime, recommendAppDialogTime };
			int index = 0;
			long min = purchaseAppDialogTime;
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] < min) {
					min = arr[i];
					index = i;
				}
			}
			if ((key.equals(PURCHASE_APP_DIALOG_TIME) && index == 0)
					|| (key.equals(FACEBOOK_LIKE_DIALOG_TIME) && index == 1)
					|| (key.equals(RECOMMEND_APP_DIALOG_TIME) && index == 2)) {
				return true;
			}
			return false;

		}

		/**
		 * Unknown keys read as 0, which passes the two-week check in canBeShown, and the setter
		 * below ignores them.
		 */
		public long getDialogLastActionTime(String key) {
			if (key.equals(FACEBOOK_LIKE_DIALOG_TIME)) {
				return facebookLikeDialogTime;
			} else if (key.equals(RECOMMEND_APP_DIALOG_TIME)) {
				return recommendAppDialogTime;
			} else if (key.equals(PURCHASE_APP_DIALOG_TIME)) {
				return purchaseAppDialogTime;
			}
			return 0;
		}

		public void setDialogLastActionTime(String key, long time) {
			if (key.equals(FACEBOOK_LIKE_DIALOG_TIME)) {
				facebookLikeDialogTime = time;
			} else if (key.equals(RECOMMEND_APP_DIALOG_TIME)) {
				recommendAppDialogTime = time;
			} else if (key.equals(PURCHASE_APP_DIALOG_TIME)) {
				purchaseAppDialogTime = time;
			}
		}

		public boolean saveConfig(Context context) {
			// Replacing the cache first keeps later getConfig calls in line with this object, even
			// when the save fails.
			mConfig = this;
			return DialogHelper.persistObject(context, "dialogConfig", this);
		}

	}

	private static AlertDialog.Builder getDialogBuilder(Activity activity) {
		ContextThemeWrapper themedContext;
		// API level 11 introduced the Holo themes; older releases get the light no-title theme
		// instead.
		if (Build.VERSION.SDK_INT >= 11) {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		return builder;
	}

	public static void checkInternetConnection(final Activity activity) {
		try {
			// The dialog appears only when no connected network is found; any exception, including
			// one from showing it, is logged rather than thrown.
			if (!isNetworkAvailable(activity)) {
				DialogHelper
						.getDialogBuilder(activity)
						.setMessage(R.string.no_internet_connection_message)
						.setPositiveButton(R.string.close,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} catch (Exception e) {
			Log.e("Radyo", e.getMessage() == null ? "" : e.getMessage());
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static class BasicAdapter extends BaseAdapter {

		Context context;
		List<BasicItem> itemList;
		/**
		 * Defaults to dialog_item; setLayoutId can swap in another layout, which must still
		 * contain image_view and text_view.
		 */
		int layout_id = R.layout.dialog_item;

		public BasicAdapter(Context context, List<BasicItem> itemList) {
			super();
			this.context = context;
			this.itemList = itemList;
		}

		public void setLayoutId(int layout_id) {
			this.layout_id = layout_id;
		}

		public int getCount() {
			return itemList.size();
		}

		public BasicItem getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; the passed convertView is overwritten
			// rather than reused.
			convertView = LayoutInflater.from(context).inflate(layout_id,
					parent, false);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_view);

			BasicItem basicItem = getItem(position);
			imageView.setImageResource(basicItem.drawableId);
			textView.setText(basicItem.text);

			return convertView;
		}

	}

	public static class Targetting {

		TelephonyManager telephonyManager;
		String networkOperator;

		public Targetting(Context context) {
			this.telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		public String getNetworOperator() {
			// Caches the first non-empty result; a null or empty operator is queried again on the
			// next call.
			if (TextUtils.isEmpty(networkOperator)) {
				String mNetworkOperator = telephonyManager.getNetworkOperator();
				// On CDMA phones with a ready SIM, the SIM operator code replaces the network
				// operator code.
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
						&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					mNetworkOperator = telephonyManager.getSimOperator();
				}
				networkOperator = mNetworkOperator;
			}
			return networkOperator;
		}

		public String getMcc() {
			String mNetworkOperator = getNetworOperator();
			// The first three characters form the code: for "12345", getMcc gives "123" and getMnc
			// gives "45", while a string shorter than three gives the whole string and "".
			return mNetworkOperator == null ? "" : mNetworkOperator.substring(
					0, mncPortionLength(mNetworkOperator));
		}

		public String getMnc() {
			String mNetworkOperator = getNetworOperator();
			return mNetworkOperator == null ? "" : mNetworkOperator
					.substring(mncPortionLength(mNetworkOperator));
		}

		private int mncPortionLength(String networkOperator) {
			return Math.min(3, networkOperator.length());
		}
	}

	/**
	 * Holder for one list row: a label, an image resource and a payload that BasicAdapter does not
	 * read.
	 */
	public static class BasicItem {
		public String text;
		public int drawableId;
		public Object object;

		public BasicItem(String text, int drawableId, Object object) {
			super();
			this.drawableId = drawableId;
			this.object = object;
			this.text = text;
		}

		public BasicItem() {
			super();
		}

	}

	static class MyTimerDialog extends Dialog {
		OnselectedMenuListener menuListener;
		Context context;

		public MyTimerDialog(final Context context,
				OnselectedMenuListener menuListener) {
			super(context);
			this.context = context;
			this.menuListener = menuListener;
			setContentView(R.layout.timer_dialog);
			// Sets how strongly the content behind the dialog is dimmed, on a 0 to 1 scale.
			getWindow().getAttributes().dimAmount = 0.7f;

			final NumberPicker picker = (NumberPicker) findViewById(R.id.numberPicker);
			final Button start = (Button) findViewById(R.id.timerStartButton);
			final Button cancel = (Button) findViewById(R.id.timerCancelButton);
			cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					MyTimerDialog.this.dismiss();
				}
			});
			start.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The picker's minimum of 1 normally keeps this positive; the else branch
					// still warns for zero or less.
					final int minute = picker.getValue();
					if (minute > 0) {
						// The listener's boolean result chooses the error or success toast, and
						// the dialog closes in both cases.
						boolean isSuccess = MyTimerDialog.this.menuListener
								.createTimer(minute);
						if (!isSuccess) {
							CustomToast.show(context, CustomToast.ALERT_ERROR,
									MyTimerDialog.this.context.getString(R.string.unexpectederror));
						} else {
							CustomToast.show(
									context,
									CustomToast.ALERT_SUCCESS,
									MyTimerDialog.this.context.getString(R.string.sleep_mode_timer_success,
											(minute + " ")));
						}
						MyTimerDialog.this.dismiss();
					} else {
						CustomToast.show(
								context,
								CustomToast.ALERT_WARN,
								MyTimerDialog.this.context.getString(R.string.lessthanzero));
					}
				}
			});
			// Limits the picker to 1 through 90, the value read as minutes when start is pressed.
			picker.setMaxValue(90);
			picker.setMinValue(1);
			picker.setFocusable(true);
			picker.setFocusableInTouchMode(true);
		}
	}

}
