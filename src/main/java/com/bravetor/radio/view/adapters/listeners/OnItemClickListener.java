package com.bravetor.radio.view.adapters.listeners;

import android.view.View;

/**
 * Click callbacks for list rows, given the row's adapter position.
 */
public interface OnItemClickListener {
    /**
     * Called when a RecyclerView item is clicked
     * @param v the View that was clicked
     * @param position the position that the View represents in the RecyclerView
     */
    void onItemClick(View v, int position);
    /**
     * Long-press counterpart of onItemClick, with the same arguments.
     */
    void onItemLongClick(View v, int position);
}
