/*
 * Draws five rounded vertical bars whose heights pulse independently, driven by five repeating
 * animators that write into a shared scale array read by draw().
 */
package com.bravetor.radio.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class MyLineScaleIndicator extends Indicator {
    public static final float SCALE = 1.0f;

    /**
     * One vertical scale factor per bar, written by the animator callbacks and read on each draw;
     * all bars start at full height.
     */
    float[] scaleYFloats = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The width is split into eleven slots and bar i is centred at slot*(2i+1.5), so with a
        // width of 110 the centres fall at 15, 35, 55, 75 and 95, each bar one slot wide.
        float circleSpacing = getWidth() / 11;
        float y = getHeight() / 2;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            float translateX = (circleSpacing * (i * 2 + 2)) - circleSpacing / 2;
            canvas.translate(translateX, y);
            canvas.scale(SCALE, scaleYFloats[i]);
            // The unscaled bar height is 80% of the view, symmetric around the vertical centre.
            RectF rectF = new RectF(-circleSpacing / 2, -getHeight()/2.5f, circleSpacing / 2, getHeight()/2.5f);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Staggered start delays in ms keep the bars out of phase with one another.
        long[] delays = new long[]{85, 170, 20, 130, 0};
        for (int i = 0; i < 5; i++) {
            final int index = i;

            // Each 300 ms cycle shrinks a bar to 40% and back, repeating forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(300);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
