/*
 * Stand-in for com.thesurix.gesturerecycler.GestureAdapter (gesture-recycler, not served on Maven
 * Central): a RecyclerView adapter over a data list that GestureManager reorders (drag) and shortens
 * (swipe), reporting both to its OnDataChangeListener.
 */
package com.thesurix.gesturerecycler;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Callers fill and read the list from getData directly; this stub has no setData or undo of the
 * real adapter, and changes made to that list are not announced to the RecyclerView.
 */
public abstract class GestureAdapter<T, K extends GestureViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPosition, int toPosition);
    }

    private final List<T> data = new ArrayList<>();
    private OnDataChangeListener<T> listener;
    private ItemTouchHelper manualDragHelper;
    private int dragFrom = -1, dragTo = -1;

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setDataChangeListener(OnDataChangeListener<T> listener) {
        this.listener = listener;
    }

    public T remove(int position) {
        T item = data.remove(position);
        notifyItemRemoved(position);
        if (listener != null)
            listener.onItemRemoved(item, position);
        return item;
    }

    /**
     * With manual drag on, touching the holder's draggable view starts dragging its row.
     */
    @Override
    public void onBindViewHolder(K holder, int position) {
        if (manualDragHelper != null && holder.canDrag() && holder.getDraggableView() != null) {
            holder.getDraggableView().setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    manualDragHelper.startDrag(holder);
                return false;
            });
        }
    }

    void setManualDragHelper(ItemTouchHelper helper) {
        manualDragHelper = helper;
    }

    void onItemMove(int from, int to) {
        if (dragFrom == -1)
            dragFrom = from;
        dragTo = to;
        Collections.swap(data, from, to);
        notifyItemMoved(from, to);
    }

    void onItemMoved() {
        if (dragFrom != -1 && dragFrom != dragTo && listener != null)
            listener.onItemReorder(data.get(dragTo), dragFrom, dragTo);
        dragFrom = dragTo = -1;
    }
}
