package cn.bralaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Reveals a colour as a circle that grows from the centre of a view until it covers this view.
 */
public class RevealView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /** Grows the circle from the centre of from; listener hears the animation's end. */
    public void show(View from, Animator.AnimatorListener listener) {
        centerX = from.getLeft() + from.getWidth() / 2f - getLeft();
        centerY = from.getTop() + from.getHeight() / 2f - getTop();
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
