/*
 * Stand-in for com.thesurix.gesturerecycler.GestureViewHolder (gesture-recycler, not served on Maven
 * Central): a row holder that says whether it may be dragged or swiped and is told when it is.
 */
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();

    /**
     * The handle that starts a drag when manual drag is on; null for none.
     */
    public View getDraggableView() {
        return null;
    }

    public void onItemSelect() {
    }

    public void onItemClear() {
    }
}
