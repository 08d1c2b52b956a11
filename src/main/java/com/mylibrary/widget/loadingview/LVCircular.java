/*
 * Draws a loading spinner: a ring with a filled dot on it, placed by an angle that a repeating
 * ValueAnimator sweeps from 0 to 360. Each animator update stores the angle and asks for a redraw,
 * and onDraw reads it.
 */
package com.mylibrary.widget.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A spinner: a ring with a dot that runs round it while animated. */
public class LVCircular extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int roundColor = 0xFFCCCCCC, viewColor = 0xFF3F51B5;
    private float angle;
    private ValueAnimator animator;

    public LVCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void setViewColor(int color) {
        viewColor = color;
        invalidate();
    }

    /**
     * Any running animator is cancelled first, so two never drive the angle at once. The duration
     * is the time of one full turn, repeated without end.
     */
    public void startAnim(int duration) {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f).setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                angle = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100 by 100 view gives r 50 and dot 10. The ring then has radius 40 and stroke
        // 5, and the dot of radius 10, centred on the ring, just reaches the view's edge.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float dot = r / 5f;
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dot / 2);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - dot, paint);
        paint.setColor(viewColor);
        paint.setStyle(Paint.Style.FILL);
        // Angle 0 puts the dot right of centre. Screen y grows downward, so rising angles move it
        // clockwise.
        double a = Math.toRadians(angle);
        canvas.drawCircle((float) (getWidth() / 2f + (r - dot) * Math.cos(a)), (float) (getHeight() / 2f + (r - dot) * Math.sin(a)), dot, paint);
    }
}
