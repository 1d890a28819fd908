/*
 * Shows a grid of cities read from a JSON raw resource bundled with the app, one button per
 * visible city. RadioLocalAsync fills cityList in the background through getLocalList and
 * getCityList, then attaches RadioLocalAdapter on the UI thread. Tapping a city asks the host to
 * open menu 1 with arguments that pick the city branch of RadioListFragment. A banner ad is added
 * on resume and destroyed on stop.
 */
package com.bravetor.radio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravetor.radio.util.AdUtil;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioLocalFragment extends BaseFragment {

	LinearLayout progressLayout;
	GridView localGView;

	public static final String LOCALRADIOURL = "https://radio-data.example/city.json";

	/**
	 * Filled by getLocalList off the UI thread and kept across view re-creation, so a later
	 * onCreateView reuses the existing adapter.
	 */
	List<City> cityList = new ArrayList<City>();

	RadioLocalAdapter adapter;

    MoPubView moPubView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.radiolocal, container, false);

		progressLayout = (LinearLayout) view.findViewById(R.id.progresslayout);
		localGView = (GridView) view.findViewById(R.id.gridview);

		if (cityList.size() == 0) {
			progressLayout.setVisibility(View.VISIBLE);
			new RadioLocalAsync().execute();
		} else {
			localGView.setAdapter(adapter);
		}

        menuListener.showComponents(4);

		return view;
	}

	public class RadioLocalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The category item layout is reused, with a background for local items.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.radiocategoryitem, null, false);
			final City city = cityList.get(position);

			Button cButton = (Button) convertView
					.findViewById(R.id.category_b);
			cButton.setText(city.getName());
			cButton.setTypeface(typeface);
			cButton.setBackgroundResource(R.drawable.local_item_bg);
			cButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// open the radio list of the selected city
					Bundle bundle = new Bundle();
					// "arama" with a "local" key present makes RadioListFragment request the
					// stations of city key.
					bundle.putString("fromwhere", "arama");
					bundle.putBoolean("local", true);
					bundle.putString("key", city.getKey());
					menuListener.onSelectedMenu(1, bundle);
				}
			});

			return convertView;
		}

	}

	public class RadioLocalAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getLocalList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs after cityList is filled; the adapter is created only here.
			adapter = new RadioLocalAdapter();
			localGView.setAdapter(adapter);
			progressLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Cities with visible false are skipped. A missing or mistyped field throws and ends the loop,
	 * but cities added before it stay. The order value is stored, while the list keeps the file's
	 * order.
	 */
	public void getLocalList() {

		String content = getCityList();

		try {
			// A failed read gives empty content that does not parse; the exception is caught below
			// and cityList is left as it was.
			JSONArray categoryArray = new JSONArray(content);

			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject category = categoryArray.getJSONObject(i);

				City city = new City();
				city.setName(category.getString("name"));
				city.setKey(category.getString("key"));
				city.setVisible(category.getBoolean("visible"));
				city.setOrder(category.getInt("order"));

				if (city.isVisible()) {
					cityList.add(city);
				}
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Joins the resource's lines without separators, which JSON parsing tolerates, and closes both
	 * reader and stream. Any exception yields an empty string.
	 */
	private String getCityList() {

		String city = "";

		try (InputStream stream = getResources().openRawResource(R.raw.city);
				BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream))) {

			String line;
			while ((line = reader.readLine()) != null) {
				city += line;
			}

			return city;

		} catch (Exception e) {
			return "";
		}
	}

    @Override
    public void onStop() {

        if(moPubView != null){
            moPubView.destroy();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This grid is screen 0; RadioListFragment sets 1.
        MainActivity.currentScreen = 0;
        moPubView = AdUtil.addMopubView(AdUtil.findAdContainer(getView()));

        if(!MainActivity.adFreeSubscribedUser){
            moPubView.setAdUnitId(MainActivity.getBannerId());
            moPubView.loadAd();
        }
    }
}
