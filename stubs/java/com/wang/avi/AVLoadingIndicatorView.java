/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (not served on Maven Central): a view that hosts
 * an Indicator inside its padding and runs its animation while it is attached and visible.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    /**
     * Null until setIndicator is called, so the view draws nothing by default, unlike the real
     * view, which falls back to a ball pulse indicator.
     */
    private Indicator indicator;
    private int color = 0xFFFFFFFF;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    /**
     * A bare name is looked up in com.wang.avi.indicators; an unknown name keeps the current one.
     */
    public void setIndicator(String name) {
        String className = name.contains(".") ? name : "com.wang.avi.indicators." + name;
        try {
            setIndicator((Indicator) Class.forName(className).newInstance());
        } catch (Exception e) {
            Log.e("AVLoadingIndicatorView", "no indicator named " + name);
        }
    }

    public void setIndicator(Indicator d) {
        if (indicator != null) {
            indicator.setCallback(null);
            indicator.stop();
        }
        indicator = d;
        indicator.setColor(color);
        indicator.setCallback(this);
        updateAnimation();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        if (indicator != null)
            indicator.setColor(color);
    }

    private void updateAnimation() {
        if (indicator == null)
            return;
        if (isShown())
            indicator.start();
        else
            indicator.stop();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null)
            indicator.stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null)
            return;
        indicator.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        indicator.draw(canvas);
    }
}
