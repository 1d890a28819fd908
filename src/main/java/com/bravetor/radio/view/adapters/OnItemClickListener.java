/*
 * Callback that receives the clicked view and the position of its item.
 */
package com.bravetor.radio.view.adapters;

import android.view.View;

public interface OnItemClickListener {
	 public void onItemClick(View v, int pos);
}
