/*
 * Opens web links tapped in a TextView and reports each opened link to the server. getInstance
 * stores the context, guid and access token in static fields and returns one shared instance, so
 * the values from the latest call apply to every widget that uses it. onTouchEvent finds the link
 * under a finger lift, starts a view intent for it and calls notifyServer, which posts the token,
 * the guid and the URL.
 */
package com.zennenix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zennenix.sdk.http.ZennenixServerNotifier;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ZennenixLinkMovementMethod extends LinkMovementMethod {
	private static ZennenixLinkMovementMethod linkMovementMethod = new ZennenixLinkMovementMethod();
	private static Context mContext;
	private static String imageGuid;
	private static String accessToken;

	private static final OkHttpClient client = new OkHttpClient();

	public static String getAccessToken() {
		return accessToken;
	}

	public static String getImageGuid() {
		return imageGuid;
	}

	public static MovementMethod getInstance(Context context, String guid, String accToken) {
		mContext = context;
		setImageGuid(guid);
		setAccessToken(accToken);
		return linkMovementMethod;
	}

	public static void setAccessToken(String theAccessToken) {
		accessToken = theAccessToken;
	}

	public static void setImageGuid(String theImageGuid) {
		imageGuid = theImageGuid;
	}

	public void notifyServer(String actionValue) {
		ZennenixServerNotifier notifier = new ZennenixServerNotifier();
		Map<String, String> params = new HashMap<String, String>();
		String data = "";
		try {
			params.put("accessToken", getAccessToken());
			params.put("guid", getImageGuid());
			params.put("actionValue", actionValue);
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			data = gson.toJson(params);
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {

			// Sends the JSON as the value of a form field named data. If building the JSON failed,
			// data stays empty and the post still goes out; failures are only printed.
			notifier.post(ZennenixConstant.notifyClient, "data=" + data, null,
					ZennenixServerNotifier.ContentMediaType.URL_ENCODED, client);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Converts the touch point to layout coordinates by removing padding and adding
			// scroll, then finds the line and the character offset under it.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String url = link[0].getURL();
				// Any URL containing http qualifies, and nothing opens while no context has been
				// set. In either case a touch on a link is consumed by returning true.
				if (url.contains("https") || url.contains("http")) {
					if (mContext != null) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(i);
						notifyServer(url);
					}
				}
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

}
