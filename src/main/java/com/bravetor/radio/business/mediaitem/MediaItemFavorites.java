/*
 * Produces the favorites browse list on the shared API executor after detaching the result. A
 * favorites fetch less than an hour old means items come straight from MediaItemHelper's
 * favorites. Otherwise the saved favorite ids are looked up in one search-by-ids request, and
 * matching stations' details are written into the stored favorites JSON. The fetch time is then
 * stamped and the fetched stations go to the inherited handleDataLoaded.
 */
package com.bravetor.radio.business.mediaitem;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.net.UrlBuilder;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.vo.RadioStation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemFavorites extends IndexableMediaItemCommand {

  @Override
  public void create(final IUpdatePlaybackState state, final MediaItemShareObject mediaItemShareObject) {

    mediaItemShareObject.getResult().detach();

    AppUtils.API_CALL_EXECUTOR.submit(() -> {

      Context context = mediaItemShareObject.getContext();
      Session session = Session.getSession(context);

      // Zero when no fetch has been recorded, so the age check below treats the cache as stale.
      Long lastDate = 0L;
      if (session.has("lastFavoriteDate")) {
        lastDate = Long.parseLong(session.getString("lastFavoriteDate"));
      }

      // Favorites fetched within the last hour are served from the session cache
      if (new Date().getTime() - lastDate < DateUtils.HOUR_IN_MILLIS) {

        mediaItemShareObject.getMediaItems().addAll(MediaItemHelper.getFavoriteMediaItems(context));
        mediaItemShareObject.getResult().sendResult(mediaItemShareObject.getMediaItems());
        return;

      } else {

        List<RadioStation> radioStationsFromURLs = new ArrayList<>();

        if (session.has("favorites")) {

          try {

            JSONArray jsonArray = new JSONArray(session.getString("favorites"));

            // Ids 12 and 34 give "12,34,"; the trailing comma is cut before the request, and an
            // empty favorites array skips the request entirely.
            String idsCommaSeperated = "";
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject = jsonArray.getJSONObject(i);
              idsCommaSeperated += jsonObject.getString("id") + ",";
            }

            if (!Utils.isEmpty(idsCommaSeperated)) {
              final Uri channelsUrl = UrlBuilder.getSearchUrlByIds(idsCommaSeperated.substring(0, idsCommaSeperated.length() - 1));
              radioStationsFromURLs = mediaItemShareObject.getServiceProvider().getStations(mediaItemShareObject.getDownloader(), channelsUrl);
            }

            // Each stored favorite is matched to a fetched station by id compared as strings. A
            // match overwrites title, image, stream URL, genre, country and website, using
            // IMAGE_DEFAULT when the station has no image.
            for (int i = 0; i < jsonArray.length(); i++) {

              JSONObject jsonObject = jsonArray.getJSONObject(i);
              boolean found = false;

              for (RadioStation radioStation : radioStationsFromURLs) {

                if (jsonObject.getString("id").equals(String.valueOf(radioStation.getId()))) {

                  found = true;
                  jsonObject.put("title", radioStation.getName());

                  if (!Utils.isEmpty(radioStation.getImageUrl())) {
                    jsonObject.put("imageUrl", radioStation.getImageUrl());
                  } else {
                    jsonObject.put("imageUrl", "IMAGE_DEFAULT");
                  }
                  jsonObject.put("url", radioStation.getStreamURL());
                  jsonObject.put("genre", radioStation.getGenre());
                  jsonObject.put("country", radioStation.getCountry());
                  jsonObject.put("webSite", radioStation.getWebSite());
                  break;

                }
              }

              if (!found) {
                String id = jsonObject.getString("id");
                new JSONObject().put("id", id);
              }
            }

            // The updated array replaces the stored favorites string in the session.
            session.put("favorites", jsonArray.toString());

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        // Stamped even when no favorites are stored or parsing failed, so any request within the
        // next hour takes the cached path.
        session.put("lastFavoriteDate", String.valueOf(new Date().getTime()));

        // Holds the looked-up stations, or an empty list when no request was made.
        handleDataLoaded(state, mediaItemShareObject, radioStationsFromURLs);
      }
    });
  }
}
