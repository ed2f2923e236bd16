/*
 * Draws a horizontal progress bar: a coloured line up to the progress point, the percentage text
 * right after it, and a grey line for the rest. setProgress clamps the value and asks for a
 * redraw. onDraw recomputes the layout from the current size on each draw.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvaren.android.utils.DensityUtil;

/**
 * A horizontal progress bar (0 to 100) with its number written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = 0xFF1E88E5;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtil.dip2px(context, 10));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to the range 0..100; for example, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The text width is taken out of the track so the label still fits at 100%. With a width
        // of 300 px, a 30 px label and progress 50, reached = 270*50/100 = 135. The text then sits
        // at 135..165 and the grey line runs from 165 to 300.
        float width = getWidth() - textWidth;
        float reached = width * progress / 100;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2));
        paint.setColor(REACHED_COLOR);
        canvas.drawLine(0, y, reached, y, paint);
        // The baseline is shifted by half of ascent plus descent, so the text is centred
        // vertically on the line.
        canvas.drawText(text, reached, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED_COLOR);
        canvas.drawLine(reached + textWidth, y, getWidth(), y, paint);
    }
}
