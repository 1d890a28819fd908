/*
 * Callback that receives a RecyclerViewMediaItems.ListState whenever a list reports that its state
 * has changed.
 */
package com.bravetor.radio.view.adapters;

public interface OnListListener {
    public void onListStateChanged(RecyclerViewMediaItems.ListState listState);
}
