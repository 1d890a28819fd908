/*
 * Stand-in for com.warkiz.widget.IndicatorSeekBar (not served on Maven Central): a horizontal seek
 * bar with a whole-number progress between 0 and max; draws a track, the progress part and a round
 * thumb, turns touches into progress and reports every change to its OnSeekChangeListener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private final Builder b;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float max = 100;
    /**
     * Progress is kept as a whole number from 0 to max here; the real bar can also have a minimum
     * other than 0 and float progress.
     */
    private int progress;
    private OnSeekChangeListener listener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    IndicatorSeekBar(Builder builder) {
        super(builder.context);
        b = builder;
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(b.trackRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress), false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = (int) Math.max(0, Math.min(max, value));
        if (value == progress)
            return;
        progress = value;
        invalidate();
        if (listener != null)
            listener.onSeeking(new SeekParams(progress, fromUser));
    }

    private float thumbRadius() {
        return b.thumbSize * density / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the track and thumb are drawn; the real bar's tick marks, tick texts and indicator
     * bubble are not.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = left + (right - left) * (max > 0 ? progress / max : 0);

        paint.setColor(b.trackBackgroundColor);
        paint.setStrokeWidth(b.trackBackgroundSize * density);
        canvas.drawLine(x, y, right, y, paint);
        paint.setColor(b.trackProgressColor);
        paint.setStrokeWidth(b.trackProgressSize * density);
        canvas.drawLine(left, y, x, y, paint);
        paint.setColor(b.thumbColor);
        canvas.drawCircle(x, y, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keeps the sliding panel and other parents from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // fall through: the touched point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                float r = thumbRadius();
                float left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r;
                setProgress(Math.round((event.getX() - left) / (right - left) * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        return true;
    }
}
