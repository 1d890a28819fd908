/*
 * Builds the browsable category list for a media browser request. It detaches the result, fetches
 * categories for the session's country code on the shared API executor, and turns each JSON entry
 * into a browsable media item that is sent back through the shared object's result. An empty
 * response yields an empty list, and a single entry whose message is "error" yields one error
 * item.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemCategories implements MediaItemCommand {
    @Override
    public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

        // Detaching lets the result be sent later from the background task; without it the browser
        // library expects the result before create returns.
        mediaItemShareObject.getResult().detach();

        AppUtils.API_CALL_EXECUTOR.submit(() -> {

            Context context = mediaItemShareObject.getContext();
            Session session = Session.getSession(context);

            String countryCode = session.getString("countryCode");

            Uri url = UrlBuilder.getCategories(countryCode);

            JSONArray categories = mediaItemShareObject.getServiceProvider()
                    .getCategories(mediaItemShareObject.getDownloader(), url);

            try {

                if (categories.length() == 0) {

                    // The empty case sends a fresh ArrayList rather than the shared media item
                    // list.
                    mediaItemShareObject.getResult().sendResult(new ArrayList<>());
                    return;

                } else if (categories.length() == 1 && categories.getJSONObject(0).has("message") && "error".equals(categories.getJSONObject(0).getString("message"))) {
                    // A lone {"message":"error"} entry is reported as one browsable item with the
                    // __ERROR__ id instead of as categories.
                    mediaItemShareObject.getMediaItems().add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId("__ERROR__")
                            .setTitle("error")
                            .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                    mediaItemShareObject.getResult().sendResult(mediaItemShareObject.getMediaItems());
                    return;
                }

                for (int i = 0; i < categories.length(); i++) {

                    JSONObject category = categories.getJSONObject(i);

                    // The label is rewritten in place through Utils.updateString, so the title set
                    // below reads the updated value.
                    category.put("label", Utils.updateString(category.getString("label")));

                    // Every category gets the same __CATEGORIES__ media id, and the category key
                    // is carried in the media URI.
                    mediaItemShareObject.getMediaItems().add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId("__CATEGORIES__")
                                    .setTitle(category.getString("label"))
                                    .setIconUri(Uri.parse(category.getString("logopath")))
                                    .setMediaUri(Uri.parse(category.getString("key")))
                                    .setSubtitle("")
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after the loop or after a JSONException, so a parse error partway through
            // sends the items built so far.
            mediaItemShareObject.getResult().sendResult(mediaItemShareObject.getMediaItems());
        });

    }

}
