/*
 * An ImageView for one tile that keeps its own bitmap and a scale factor. The getScaled methods
 * multiply the base size from the setters by that scale, which TileLayer sets during layout.
 * recycleBitmap releases the bitmap so the view can be reused.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

final class TileView extends ImageView {

    private float scale;
    private int baseWidth;
    private int baseHeight;

    Bitmap bitmap;

    public TileView(Context context) {
        super(context);
        scale = 1.0F;
        baseWidth = 0;
        baseHeight = 0;
        bitmap = null;
        setBackgroundColor(Color.WHITE);
    }

    protected final int getScaledWidth() {
        return (int) (baseWidth * scale);
    }

    protected final int getScaledHeight() {
        return (int) (baseHeight * scale);
    }

    protected final void recycleBitmap() {
        clearAnimation();
        // The image is detached before the bitmap is recycled, so the view is not left showing a
        // recycled bitmap.
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    protected final void setBaseWidth(int width) {
        baseWidth = width;
    }

    protected final void setBaseHeight(int height) {
        baseHeight = height;
    }

    protected final void setScale(float scale) {
        this.scale = scale;
    }
}
