/*
 * Stand-in for com.wang.avi.indicators.BallClipRotatePulseIndicator (AVLoadingIndicatorView, not
 * served on Maven Central), which the app names as a string: a pulsing ball inside two rotating arcs.
 */
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class BallClipRotatePulseIndicator extends Indicator {

    private float ballScale = 1, arcScale = 1, degrees;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, x / 3 * ballScale, paint);

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(arcScale, arcScale);
        canvas.rotate(degrees);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float r = x - 3;
        RectF oval = new RectF(-r, -r, r, r);
        canvas.drawArc(oval, 225, 90, false, paint);
        canvas.drawArc(oval, 45, 90, false, paint);
        canvas.restore();
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ValueAnimator ball = ValueAnimator.ofFloat(1, 0.3f, 1);
        addUpdateListener(ball, animation -> {
            ballScale = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        ValueAnimator arcs = ValueAnimator.ofFloat(0, 180, 360);
        addUpdateListener(arcs, animation -> {
            degrees = (float) animation.getAnimatedValue();
            arcScale = 1 - 0.4f * (1 - Math.abs(degrees - 180) / 180);
            postInvalidate();
        });
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (ValueAnimator animator : new ValueAnimator[]{ball, arcs}) {
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(animator);
        }
        return animators;
    }
}
