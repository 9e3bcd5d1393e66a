/*
 * Draws the image normally, then strokes a rectangle around it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView framed by a thin grey border, so light pictures stand out from the page.
 */
public class BorderImageView extends ImageView {

    private final Paint borderPaint = new Paint();

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x1a000000);
        // At least 1 px, otherwise half the density: density 3 gives 1.5 px, and density 1.5 gives
        // 1 px.
        borderPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the rectangle by half the stroke so the whole stroke lies inside the view; drawn
        // on the edge, half of it would be clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
