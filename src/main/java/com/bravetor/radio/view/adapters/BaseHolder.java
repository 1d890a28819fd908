/*
 * Common base for the list row holders. It keeps the row frame, context, owning
 * RecyclerViewMediaItems and optional Glide requests and click listener, and declares the bind and
 * recycle hooks each row type implements. The two constructors that take a listener also make the
 * frame clickable, forward clicks with the adapter position and add a ripple; the Glide-only
 * constructor does none of this.
 */
package com.bravetor.radio.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravetor.radio.R;

public abstract class BaseHolder extends RecyclerView.ViewHolder{
    public RecyclerViewMediaItems mRecyclerView;
    public Context context;
    public ViewGroup mainFrame;
    public GlideRequests glideRequests;
    public GlideRequest<Drawable> glideRequest;

    public OnItemClickListener mListener;

    public ViewGroup getMainFrame() {
        return mainFrame;
    }

    /**
     * The recycler view must be a RecyclerViewMediaItems and the frame a ViewGroup, or the casts
     * throw.
     */
    public BaseHolder(RecyclerView recyclerView, View mainFrame, Context context, OnItemClickListener listener) {
        super(mainFrame);

        this.mRecyclerView = (RecyclerViewMediaItems) recyclerView;
        this.mainFrame = (ViewGroup) mainFrame;
        this.context = context;
        this.mListener = listener;

        mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click is dropped when no listener is set, or when the holder has no adapter
                // position, as happens during a pending adapter update or after removal.
                if (mListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(view,getAdapterPosition());
                }
            }
        });


        setClickEffect();
    }

    public BaseHolder(RecyclerView recyclerView, View mainFrame, Context context, GlideRequests glideRequests, GlideRequest<Drawable> glideRequest) {
        super(mainFrame);

        this.mRecyclerView = (RecyclerViewMediaItems) recyclerView;
        this.mainFrame = (ViewGroup) mainFrame;
        this.context = context;
        this.glideRequests = glideRequests;
        this.glideRequest = glideRequest;
    }

    public BaseHolder(RecyclerView recyclerView, View mainFrame, Context context, GlideRequests glideRequests, GlideRequest<Drawable> glideRequest, OnItemClickListener listener) {
        super(mainFrame);

        this.mRecyclerView = (RecyclerViewMediaItems) recyclerView;
        this.mainFrame = (ViewGroup) mainFrame;
        this.context = context;
        this.glideRequests = glideRequests;
        this.glideRequest = glideRequest;
        this.mListener = listener;

        mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(view,getAdapterPosition());
                }
            }
        });

        setClickEffect();
    }


    /**
     * A CardView gets the ripple as foreground, keeping its card background, and only on API 23
     * and up, where View.setForeground exists; below that level a card gets no ripple. Any other
     * frame gets the ripple as its background.
     */
    private void setClickEffect(){
        if(mainFrame instanceof CardView){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mainFrame.setForeground(context.getDrawable(R.drawable.custom_ripple));
        } else
            mainFrame.setBackgroundResource(R.drawable.custom_ripple);

        mainFrame.setClickable(true);
        mainFrame.setFocusable(true);

    }

    /**
     * onBind receives the item for a position, and each subclass casts it to its own type.
     * onViewRecycled releases per-row resources.
     */
    public abstract void onBind(Object object, int position);
    public abstract void onViewRecycled();
}
