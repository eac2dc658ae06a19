/*
 * Draws a white disc, then draws the same disc in blue, clipped to the strip below a line set by
 * level.
 */
package cn.bralaro.importdata.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled from the bottom up to a level of 0 to 100.
 */
public class ExchangeWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public ExchangeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The clip line is at cy + r − 2r·level/100. In a 200×200 view, level 25 puts it at 150,
        // so the lowest 50 px turn blue; level 0 fills nothing and 100 fills the whole disc.
        // Restoring the canvas keeps the clip from reaching later drawing.
        canvas.save();
        canvas.clipRect(0, getHeight() / 2f + radius - 2 * radius * level / 100f, getWidth(), getHeight());
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.restore();
    }
}
