/*
 * Base class for list row holders. It keeps the RecyclerView to reach the activity and Glide
 * requests, and treats the item view itself as mainFrame. With a listener, click and long click
 * are forwarded with the current adapter position, and a ripple is applied. Subclasses create
 * their views in the constructor after calling super, fill them in onBind and release resources in
 * onViewRecycled. Drag and swipe are turned off for every holder.
 */
package com.bravetor.radio.view.adapters.holders;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.view.adapters.GlideRequest;
import com.bravetor.radio.view.adapters.GlideRequests;
import com.bravetor.radio.view.adapters.RecyclerViewItems;
import com.bravetor.radio.view.adapters.listeners.OnItemClickListener;
import com.thesurix.gesturerecycler.GestureViewHolder;

public abstract class BaseHolder extends GestureViewHolder {
    RecyclerViewItems mRecyclerView;
    public ViewGroup mainFrame;
    private OnItemClickListener mListener;

    public BaseHolder(RecyclerView recyclerView, View itemView, OnItemClickListener listener) {
        super(itemView);
        // The RecyclerView passed in must be a RecyclerViewItems, or this cast throws
        // ClassCastException.
        mRecyclerView = (RecyclerViewItems) recyclerView;
        mainFrame = (ViewGroup) itemView;
        mListener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION occurs while the item is being removed or the adapter is updating.
                // Such clicks are dropped rather than reported with a bad index.
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemLongClick(v, getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        setClickEffect();
    }

    /**
     * Sets up no click listeners and no ripple, for rows that are not clickable.
     */
    public BaseHolder(RecyclerView recyclerView, View itemView) {
        super(itemView);
        mRecyclerView = (RecyclerViewItems) recyclerView;
        mainFrame = (ViewGroup) itemView;
    }

    private void setClickEffect() {
        // On a CardView the ripple is set as the foreground, which View supports only from API 23.
        // Below that, cards get no ripple. Any other frame gets the ripple as its background.
        if (mainFrame instanceof CardView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mainFrame.setForeground(getActivity().getDrawable(R.drawable.custom_ripple));
            }
        } else {
            mainFrame.setBackgroundResource(R.drawable.custom_ripple);
        }
        mainFrame.setClickable(true);
        mainFrame.setFocusable(true);
    }

    public abstract void onBind(Object data, int position);

    public Activity getActivity() {
        // Returns null when there is no recycler, so callers such as the subclass constructors
        // fail if they build views without one.
        if (mRecyclerView == null) {
            return null;
        }
        return mRecyclerView.getActivity();
    }

    public GlideRequests getGlideRequests() {
        if (mRecyclerView == null) {
            return null;
        }
        return mRecyclerView.getGlideRequests();
    }

    public GlideRequest getGlideRequest() {
        if (mRecyclerView == null) {
            return null;
        }
        return mRecyclerView.getGlideRequest();
    }

    public ViewGroup getMainFrame() {
        return mainFrame;
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canSwipe() {
        return false;
    }

    public abstract void onViewRecycled();
}
