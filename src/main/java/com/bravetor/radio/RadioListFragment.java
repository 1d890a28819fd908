/*
 * Shows radio stations in a pull-to-refresh list, loaded for one of four requests chosen from the
 * fragment arguments: stored favorites (category -1), a genre-filtered category, a city, or a
 * search query. onCreateView turns the arguments into the request string paramString and starts
 * LoadAsync, which fetches and parses in the background through listeGuncelle. On the UI thread it
 * swaps in the new radioList and builds a fresh RadioListAdapter, or shows an empty-list message.
 * Each row saves the station as latest or toggles it in the favorites table through dbAdapter. A
 * banner ad is added on each resume and destroyed on each stop.
 */
package com.bravetor.radio;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetor.radio.util.AdUtil;
import com.bravetor.radio.util.UrlGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RadioListFragment extends BaseFragment {

	private static final String TAG = "RadyoListeAktivite";

	PullToRefreshListView radioListView;

	/**
	 * Built in onCreateView from the arguments and stays null for an unknown fromwhere. A value
	 * starting with "search" bypasses the cache in listeGuncelle, and every load saves it to the
	 * session under "paramString".
	 */
	String paramString;

	/**
	 * Read by RadioListAdapter and replaced as a whole by LoadAsync on the UI thread. It is kept
	 * across view re-creation, so onCreateView can skip loading.
	 */
	List<Radio> radioList = new ArrayList<Radio>();

	LinearLayout progressLayout;

    private int kategoriId;

    RadioListAdapter adapter;

    /**
     * Set only in the favorites branch, and localList only in the city branch, so an empty result
     * shows the matching message.
     */
    boolean favoriteList;

    TextView emptyList;

    boolean localList;

    String adKeyWord="";

    MoPubView moPubView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.radiolist, container, false);

		radioListView = (PullToRefreshListView) view.findViewById(R.id.radiolist);
		progressLayout = (LinearLayout) view.findViewById(R.id.progresslayout);
        emptyList = (TextView) view.findViewById(R.id.emptyList);

        emptyList.setTypeface(typeface);

		Bundle bundle = getArguments();
		// "kategori" selects a category or the favorites, "arama" a search or a city list; any
		// other value leaves paramString null.
		String fromwhere = bundle.getString("fromwhere");

        String categoryName = bundle.getString("categoryName");
        String inKey = bundle.getString("inkey");
        String exKey= bundle.getString("exkey");
        String orderKey = bundle.getString("orderKey");

        adKeyWord = categoryName;

		if ("kategori".equals(fromwhere)) {

            // kategoriId arrives as a string and must parse as an int, or parseInt throws here.
            setKategoriId(Integer.parseInt(bundle.getString("kategoriId")));

            // -1 stands for favorites: the request carries the stored ids, for example "3,7,12".
            if (getCategoryId() == -1) {
                //favorites
                UrlGenerator generator = UrlGenerator.root("search").appendPathVariable("lang", "tr_tr")
                        .appendPathVariable("ids", getFavoriteIds());

                paramString = generator.getUrl();

                favoriteList = true;
            } else {

                UrlGenerator generator = UrlGenerator.root("").appendPathVariable("country", "tr")
                        .appendPathVariable("lang", "tr_tr").appendPathVariable("city", "all");

                // Without an include key every genre is requested, so a null inKey becomes
                // incGenres=all.
                if(inKey == null){
                    inKey = "all";
                }

                generator = generator.addQueryParam("incGenres", inKey);

                if(exKey != null){
                    generator.addQueryParam("exGenres", exKey);
                }

                if(orderKey != null){
                    generator.addQueryParam("order", orderKey);
                }

                paramString = generator.getUrl();
            }

        } else if ("arama".equals(fromwhere)) {

            String key = bundle.getString("key");

            adKeyWord = key;

            UrlGenerator generator;

            // Only the presence of "local" matters. The city key then replaces "all" in the path,
            // and genres are always "all".
            if (bundle.containsKey("local")) {
                localList = true;
                 generator = UrlGenerator.root("").appendPathVariable("country", "tr")
                        .appendPathVariable("lang", "tr_tr").appendPathVariable("city", key)
                         .addQueryParam("incGenres", "all");
            } else {
                generator = UrlGenerator.root("search").appendPathVariable("country", "tr")
                        .addQueryParam("q", key);
            }

            paramString = generator.getUrl();
		}

		// A list kept from an earlier view is shown at once; only an empty one shows the spinner
		// and loads.
		if (radioList.size() == 0) {
			progressLayout.setVisibility(View.VISIBLE);
			new LoadAsync().execute();
		} else {
			listeGoruntule();
		}

		radioListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh passes true so the cache path reloads; search requests go to the
				// server either way.
				new LoadAsync(true).execute();
			}
		});

		menuListener.showComponents(1);

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        // This list is screen 1; RadioLocalFragment sets 0.
        MainActivity.currentScreen = 1;

        moPubView = AdUtil.addMopubView(AdUtil.findAdContainer(getView()));

        // Ad-free subscribers still get the view added, but no ad unit is set or loaded.
        if(!MainActivity.adFreeSubscribedUser){
            moPubView.setAdUnitId(MainActivity.getBannerId());
            moPubView.loadAd();
        }
    }

    /**
     * Joins column 1 of every row from getAllIds with commas: rows holding 3, 7 and 12 give
     * "3,7,12", and no rows give the empty string. The cursor is closed in both cases.
     */
    public String getFavoriteIds() {
        String ids = "";
        Cursor cursor = dbAdapter.getAllIds();
        if (cursor.moveToFirst()) {
            ids = "" + cursor.getInt(1);
            while (cursor.moveToNext())
                ids += "," + cursor.getInt(1);
        }
        cursor.close();

         return ids;
    }

    public int getCategoryId() {
        return kategoriId;
    }

    public void setKategoriId(int kategoriId) {
        this.kategoriId = kategoriId;
    }

	/**
	 * Runs on the background thread of LoadAsync. Only requests whose paramString starts with
	 * "search" skip the cache. Returns a new list, or null when nothing was loaded; radioList is
	 * left alone here because the shown adapter reads it.
	 */
	private List<Radio> listeGuncelle(boolean forceToReload) {
        JSONArray content;

        //always load from remote server incase we're searching
        if (paramString != null && paramString.startsWith("search")) {

            String jsonStringFromServer = Session.getJSONArrayStringFromServer(paramString, true);
            content = Session.transformJsonArray(jsonStringFromServer);

            //if the response couldn't be parsed, fetch it once more with the other flag
            if(content == null){
                content = Session.transformJsonArray(Session.getJSONArrayStringFromServer(paramString, false));
            }

        } else {
            //otherwise go through the cache
            content = Session.getFromCache(activity, paramString, forceToReload);
        }

		// The fragment may have been detached while loading; the session save is then skipped.
		Activity act = getActivity();

		if (act != null) {
			Session.save(act, paramString, "paramString");
		}

		List<Radio> loadedList = null;
		// An empty or missing response returns null, so onPostExecute keeps the list already
		// shown.
		if (content != null && content.length() > 0) {
            loadedList = new ArrayList<Radio>();
            generateRadioList(loadedList, content);
		}
		return loadedList;
	}

    /**
     * Tags each station with the current category id and publishes the same list to
     * _Service.radioList before the fragment swaps it in.
     */
    public void generateRadioList(List<Radio> targetList, JSONArray content){
        Session.fillRadioList(targetList, content, getCategoryId());
        _Service.radioList = targetList;
    }

	private void listeGoruntule() {

        // The retry toast appears when nothing loaded, but the adapter is still set.
        if(radioList.size() == 0){
            Toast.makeText(activity, getString(R.string.tryagain), Toast.LENGTH_LONG).show();
        }

		radioListView.setAdapter(adapter);
	}

	@Override
	public void onStop() {

        // The banner is created anew in each onResume, so each stop destroys it.
        if(moPubView != null){
            moPubView.destroy();
        }

		super.onStop();
	}

    public class LoadAsync extends AsyncTask<Void, Void, Void> {

        /**
         * true only for pull-to-refresh.
         */
        boolean forceToReload;

        List<Radio> loadedList;

        public LoadAsync(boolean forceToRload) {
            this.forceToReload = forceToRload;
        }

        public LoadAsync() {
            this.forceToReload = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadedList = listeGuncelle(forceToReload);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Both loading indicators are cleared whether or not the load succeeded.
            progressLayout.setVisibility(View.GONE);
            radioListView.onRefreshComplete();

            // The new list is swapped in here, on the UI thread, and the shown adapter is told.
            if (loadedList != null) {
                radioList = loadedList;
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            if (radioList.size() > 0) {

                emptyList.setVisibility(View.GONE);

                // A new adapter is made after every load with results, so its rows are built from
                // the current radioList.
                adapter = new RadioListAdapter();

                listeGoruntule();
            } else {

                // Other lists keep the text the layout gives the empty view.
                if (favoriteList) {
                    emptyList.setText(R.string.favoriteEmptyList);
                } else if (localList) {
                    emptyList.setText(R.string.localRadioList);
                }

                emptyList.setVisibility(View.VISIBLE);
            }
        }

    }


    public class RadioListAdapter extends BaseAdapter {
        /**
         * One loader per adapter; since each successful load replaces the adapter, each load also
         * gets a new loader.
         */
        ImageThreadLoader imageLoader = new ImageThreadLoader();

        @Override
        public int getCount() {
            return radioList.size();
        }

        @Override
        public Object getItem(int location) {
            return radioList.get(location);
        }

        @Override
        public long getItemId(int pos) {
            // Every id is 0; rows are told apart only by position.
            return 0;
        }


        @Override
        public View getView(int position, View view, ViewGroup arg2) {

            // A new row is inflated for every position, and the passed view is not used.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.radiolistitem, null, true);
            Button rListButton = (Button) convertView.findViewById(R.id.radiolist_b);
            ImageView favIcon = (ImageView) convertView.findViewById(R.id.favori_icon);
            final ImageView logo = (ImageView) convertView.findViewById(R.id.listLogo);

            final Radio radio = radioList.get(position);

            // Promoted stations get a separate background; others keep the layout's own.
            if (radio.isPromoted()) {
                rListButton.setBackgroundResource(R.drawable.listmiddlebg_promoted);
            }

            rListButton.setText(radio.getName());
            rListButton.setTypeface(typeface);

            rListButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stores the tapped station as the latest one, then asks the host to switch to
                    // menu 2.
                    Session.saveLastest(activity, radio);
                    menuListener.onSelectedMenu(2, null);
                }
            });

            favIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Toggles the station in the favorites table. notifyDataSetChanged redraws the
                    // rows, so the icon below is read again from the database.
                    if (dbAdapter.isFavorite(radio.getId()))
                        dbAdapter.deleteId(radio.getId());
                    else
                        dbAdapter.insertId(radio.getId());

                   notifyDataSetChanged();
                }
            });

            if (dbAdapter.isFavorite(radio.getId()))
                favIcon.setBackgroundResource(R.drawable.fav_full);
            else
                favIcon.setBackgroundResource(R.drawable.fav_empty);

            // The placeholder is set first and replaced when the bitmap arrives; a blank or
            // whitespace-only logo keeps the placeholder.
            if (radio.getLogo() != null && radio.getLogo().trim().length() > 0) {
                logo.setBackgroundResource(R.drawable.list_logo);
                try {
                    imageLoader.loadImage(Session.getBitmapUrl(radio.getLogo()), new ImageThreadLoader.ImageLoadedListener() {
                        public void imageLoaded(Bitmap imageBitmap) {

                            //the user has already left the fragment, don't bother to continue
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                // getResources needs an attached activity, hence the check above;
                                // a failure here is only logged.
                                BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), imageBitmap);
                                logo.setBackgroundDrawable(logoDrawable);
                            } catch (Exception e) {
                                Log.e(TAG, "Logolar tam yüklenemedi hatası. bekleme amk biraz.");
                            }
                        }
                    });
                } catch (Exception exp) {
                    Log.e("Radio", "exp: " + exp.getMessage());
                }
            } else {
                logo.setBackgroundResource(R.drawable.list_logo);
            }

            return convertView;

        }

    }

}
