/*
 * Shows a grid of radio categories parsed from a bundled JSON resource, along with favorites and
 * local-radio buttons. Every click packs a Bundle and passes it to menuListener.onSelectedMenu:
 * menu 1 for a category or the favorites list, menu 4 for local radio. A banner view is added on
 * resume and loads an ad only for users without the ad-free subscription; it is destroyed on stop.
 * categoryList is a field, so it is parsed once per fragment instance and reused when the view is
 * recreated.
 */
package com.bravetor.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.bravetor.radio.util.AdUtil;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioCategoryFragment extends BaseFragment {
	
    List<Category> categoryList = new ArrayList<Category>();
	RadioCategoryAdapter adapter;
    MoPubView moPubView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.radiocategory, container, false);
		GridView category = (GridView) view.findViewById(R.id.gridview);
		setFavorite(view);
		setLocal(view);
        // The list is parsed and the adapter created only while the list is empty. If parsing
        // added nothing, this runs again the next time the view is created.
        if (categoryList.size() == 0) {
            setCategoryList();
            adapter = new RadioCategoryAdapter();
        }
		category.setAdapter(adapter);
		menuListener.showComponents(0);
		return view;
	}


    public void onResume() {
		super.onResume();
		MainActivity.currentScreen = 0;
        // A banner view is added on every resume, but setting the ad unit and loading an ad happen
        // only for users without the subscription.
        moPubView = AdUtil.addMopubView(AdUtil.findAdContainer(getView()));
        if (!MainActivity.adFreeSubscribedUser) {
            moPubView.setAdUnitId(MainActivity.getBannerId());
            Session.restoreLastest(getActivity()).getName();
            moPubView.loadAd();
        }
	}
	
	
    public void setFavorite(View v)
    {
        Button favoritec = (Button) v.findViewById(R.id.favoriteradio);
        favoritec.setTypeface(typeface);
        favoritec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	Bundle bundle = new Bundle();
            	// Favorites are requested as category id "-1", coming from "kategori".
            	bundle.putString("fromwhere", "kategori");//from kat
            	bundle.putString("kategoriId", "-1");
                menuListener.onSelectedMenu(1, bundle);
            }
        });
    }
    
    
    public void setLocal(View v)
    {
    	Button localRadio = (Button) v.findViewById(R.id.yerelradio);
        localRadio.setTypeface(typeface);
        localRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	Bundle bundle = new Bundle();
            	bundle.putString("categoryName", "Yerel");//from kat
                menuListener.onSelectedMenu(4, bundle);
            }
        });
    }


	/**
	 * Reads the whole resource into one string, joining the lines without separators; a read error
	 * is ignored and leaves whatever was read. Each element needs id, label and sortOrder, while
	 * inkey, exkey and orderKey are optional. An exception stops the loop, but the entries already
	 * added stay in the list.
	 */
	public void setCategoryList() {
        String json = "";
    	BufferedReader r = new BufferedReader(new InputStreamReader(this.getResources().openRawResource(R.raw.category_list)));
        String line;
        try (r) {
            while ((line = r.readLine()) != null) {
                json += line;
            }
        } catch (IOException e) {
        }
        try {
            JSONArray jsonKategorileriArray = new JSONArray(json);
            for (int i = 0; i < jsonKategorileriArray.length(); i++) {
                JSONObject kategoriObjesi = jsonKategorileriArray.getJSONObject(i);
                Category category = new Category();
                // The id is stored as a string and parsed to an int; a value that is not a number
                // throws and ends parsing through the outer catch.
                category.setId(Integer.parseInt(kategoriObjesi.getString("id")));
                category.setName(kategoriObjesi.getString("label"));
                category.setOrder(kategoriObjesi.getInt("sortOrder"));
                category.setIcon("");
                if (kategoriObjesi.has("inkey"))
                    category.setInKey(kategoriObjesi.getString("inkey"));
                if (kategoriObjesi.has("exkey"))
                    category.setExKey(kategoriObjesi.getString("exkey"));
                if (kategoriObjesi.has("orderKey"))
                    category.setOrderKey(kategoriObjesi.getString("orderKey"));
                categoryList.add(category);
            }
        }
        catch (Exception ex) {
			ex.printStackTrace();
        }
	}


	/**
	 * Reads categoryList directly. getItem returns null and every id is 0, so getView is the only
	 * member that carries content.
	 */
	public class RadioCategoryAdapter extends BaseAdapter{

        public RadioCategoryAdapter() {
		}

		@Override
		public int getCount() {
			return categoryList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not used.
			View row_view = LayoutInflater.from(activity).inflate(R.layout.radiocategoryitem, null, false);
			final Category category = categoryList.get(position);
            Button cButton = (Button) row_view.findViewById(R.id.category_b);
            cButton.setText(category.getName());
			cButton.setTypeface(typeface);
			cButton.setContentDescription(getString(R.string.accListenCategory, category.getName()));
            // Category id 100 gets the local background and, when clicked, opens menu 4 with its
            // name, the same route as the local-radio button.
            if (category.getId() == 100) {
                cButton.setBackgroundResource(R.drawable.local_item_bg);
            }
			cButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
                    if (category.getId() == 100) {
                        bundle.putString("categoryName", category.getName());
                        menuListener.onSelectedMenu(4, bundle);
                    } else {
                        bundle.putString("fromwhere", "kategori");//from kat
                        bundle.putString("kategoriId", ""+category.getId());
                        bundle.putString("categoryName", ""+category.getName());
                        bundle.putString("inkey", category.getInKey());
                        bundle.putString("exkey", category.getExKey());
                        bundle.putString("orderKey", category.getOrderKey());
                        menuListener.onSelectedMenu(1, bundle);
                    }
                }
			});
			
			return row_view;
		}
		
	}
	

	/**
	 * The banner is destroyed here, and onResume adds a new one the next time the fragment comes
	 * back.
	 */
	@Override
	public void onStop() {
        if (moPubView != null) {
            moPubView.destroy();
        }
		super.onStop();
	}
}
