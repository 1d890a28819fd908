/*
 * Adds swipe-to-delete to a RecyclerView through ItemTouchHelper. Only leftward swipes are
 * enabled, dragging is off, and AdHolder rows cannot be swiped at all. While a row is being
 * swiped, onChildDraw paints a fixed-color strip in the space the row uncovers on its right and
 * places a delete icon inside it. The class is abstract, so a subclass supplies onSwiped and
 * decides what removal means.
 */
package com.bravetor.radio.view.adapters.listeners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.view.adapters.holders.AdHolder;

public abstract class  SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * Paint using PorterDuff CLEAR, which clearCanvas uses to reset pixels to transparent instead
     * of drawing a color.
     */
    private Paint mClearPaint;
    private ColorDrawable mBackground;
    private int backgroundColor;
    private Drawable deleteDrawable;
    /**
     * The icon size is read once from the drawable, and the icon is drawn at this intrinsic size
     * rather than scaled to the row.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;
    Context mContext;



    public SwipeToDeleteCallback(Context context) {
        mContext = context;
        mBackground = new ColorDrawable();
        backgroundColor = Color.parseColor("#b80f0a");
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_delete);
        intrinsicWidth = deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = deleteDrawable.getIntrinsicHeight();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A row counts as swiped only after it moves 70% of its width; releasing it earlier lets
        // it spring back.
        return 0.7f;
    }


    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AdHolder) {
            // Zero drag flags and zero swipe flags make ad rows ignore the touch helper entirely.
            return makeMovementFlags(0, 0);
        } else {
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        final View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();
        // A dX of 0 with no active touch means the swipe was released back to rest, so the strip
        // is cleared instead of painted.
        boolean isCancelled = dX == 0 && !isCurrentlyActive;

        if (isCancelled) {
            clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        mBackground.setColor(backgroundColor);
        // In a left swipe dX is negative, so the left bound itemView.getRight() + dX moves inside
        // the row and the strip widens as the swipe goes on.
        mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(c);

        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
        // The right margin equals the vertical gap, so the icon sits equally inset from the right
        // edge and from the top and bottom. For example, a 200-pixel row with a 48-pixel icon
        // gives a 76-pixel margin, an icon top 76 pixels below the row top, and an icon left edge
        // 124 pixels in from the right.
        int deleteIconMargin = (itemHeight - intrinsicHeight)/2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteDrawable.draw(c);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }
}
