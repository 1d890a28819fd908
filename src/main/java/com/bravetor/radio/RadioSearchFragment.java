/*
 * Collects a radio name and passes it to menu 1 as a bundle with "fromwhere" set to "arama" and
 * "key" set to the trimmed query. Both the search button and the keyboard's search or done action
 * call performSearch. The soft keyboard is forced up on create, toggled by the field's focus and
 * hidden on pause.
 */
package com.bravetor.radio;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class RadioSearchFragment extends BaseFragment{
	InputMethodManager imm;
	EditText searchEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.radiosearch, container,false);
		
		searchEditText = ((EditText)view.findViewById(R.id.searchtext));
		final Button searchButton = ((Button)view.findViewById(R.id.search));
		
		searchEditText.requestFocus();
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							0);
				} else {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Returns false for other actions, so the system still handles them.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH||actionId == EditorInfo.IME_ACTION_DONE) {
	            	performSearch();
	            	handled = true;
	            }
	            return handled;
	        }
	    });
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				0);
		menuListener.showComponents(3);
	    return view;
	}
	
	public void performSearch()
	{
		String srcText = searchEditText.getEditableText().toString().trim();
		// After trim the text is never null; whitespace-only input becomes empty and triggers the
		// toast.
		if (srcText == null || srcText.length() == 0) {
			Toast.makeText(activity, getString(R.string.enterRadioName), Toast.LENGTH_SHORT).show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("fromwhere", "arama");
			bundle.putString("key", srcText);
			menuListener.onSelectedMenu(1, bundle);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records screen 3 in the static MainActivity.currentScreen, matching showComponents(3)
		// above.
		MainActivity.currentScreen = 3;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (imm != null && searchEditText != null) {
			imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
			// Blocks the calling thread for 300 ms after requesting the hide; an interruption is
			// swallowed.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				
			}
		}
	}
}
