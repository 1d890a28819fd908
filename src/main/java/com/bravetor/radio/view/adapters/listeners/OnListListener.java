package com.bravetor.radio.view.adapters.listeners;

import com.bravetor.radio.view.adapters.RecyclerViewItems;

/**
 * Notified when the list changes between states such as empty and containing items.
 */
public interface OnListListener {

    /**
     * Called when a RecyclerView state is changed
     * @param state the new list state
     * @param count data size
     */
    void onListStateChanged(RecyclerViewItems.ListState state, int count);
}
