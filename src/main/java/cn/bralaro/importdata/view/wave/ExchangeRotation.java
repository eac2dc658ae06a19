/*
 * Draws a stroked ring with a short radial line. The whole view spins about its own centre through
 * a view animation.
 */
package cn.bralaro.importdata.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A mark on a ring that turns once start() is called, until its animation is cleared.
 */
public class ExchangeRotation extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExchangeRotation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF6F00);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        // The spin is linear and infinite, at one turn per second, and stops only when the
        // animation is cleared.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is inset by 6 so the 6 px stroke stays inside the view. For example, a 100×80
        // view gives radius 34 around (50, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f - 6;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The line runs from the ring's top toward the centre and is half a radius long. In that
        // 100×80 view it runs from y 6 to y 23.
        canvas.drawLine(getWidth() / 2f, getHeight() / 2f - radius, getWidth() / 2f, getHeight() / 2f - radius / 2, paint);
    }
}
