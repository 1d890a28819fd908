/*
 * Stand-in for com.thesurix.gesturerecycler.GestureManager (gesture-recycler, not served on Maven
 * Central): attaches an androidx ItemTouchHelper to a RecyclerView whose adapter is a GestureAdapter,
 * so rows whose holders allow it are dragged (reordering the adapter's data) or swiped away.
 */
package com.thesurix.gesturerecycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GestureManager {

    private GestureManager(Builder builder) {
        GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) builder.recyclerView.getAdapter();
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                GestureViewHolder holder = (GestureViewHolder) viewHolder;
                // Swipe directions are fixed to left and right here, whereas the real Builder lets
                // callers choose swipe flags.
                return makeMovementFlags(holder.canDrag() ? builder.dragFlags : 0,
                        builder.swipeEnabled && holder.canSwipe() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.remove(viewHolder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return builder.longPressDragEnabled;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return builder.swipeEnabled;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE)
                    ((GestureViewHolder) viewHolder).onItemSelect();
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((GestureViewHolder) viewHolder).onItemClear();
                adapter.onItemMoved();
            }
        });
        helper.attachToRecyclerView(builder.recyclerView);
        if (builder.manualDragEnabled)
            adapter.setManualDragHelper(helper);
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private boolean swipeEnabled = true, longPressDragEnabled = true, manualDragEnabled;
        private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            manualDragEnabled = enabled;
            return this;
        }

        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        public GestureManager build() {
            return new GestureManager(this);
        }
    }
}
