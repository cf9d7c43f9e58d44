/*
 * View that draws one Path with its Paint, both supplied from outside, offset by a fixed
 * translation.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws one highlighted shape over the map, shifted by (dx, dy) into the view's own frame.
 */
final class LabelView extends View {
    private Path path;
    private Paint paint;
    private int dx;
    private int dy;

    LabelView(Context context) {
        super(context);
    }

    /**
     * path and paint are kept by reference, so later changes to them show at the next redraw.
     */
    void setShape(Path path, Paint paint, int dx, int dy) {
        this.path = path;
        this.paint = paint;
        this.dx = dx;
        this.dy = dy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path != null && paint != null) {
            // save and restore keep the translation from affecting later drawing on this canvas.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
