/*
 * ImageView that swaps between two drawables as its pressed or focused state changes, and
 * reapplies the choice whenever either drawable is set.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that shows one drawable while pressed or focused and another otherwise.
 */
public class FocusableImageView extends ImageView {
    private Drawable focusDrawable;
    private Drawable unfocusDrawable;

    public FocusableImageView(Context context) {
        super(context);
    }

    public FocusableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusDrawable(Drawable drawable) {
        focusDrawable = drawable;
        showState();
    }

    public void setUnfocusDrawable(Drawable drawable) {
        unfocusDrawable = drawable;
        showState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        showState();
    }

    private void showState() {
        Drawable drawable = (isPressed() || isFocused()) ? focusDrawable : unfocusDrawable;
        // A null drawable for the current state leaves the image unchanged. Skipping an identical
        // drawable avoids calling setImageDrawable again on every state change.
        if (drawable != null && drawable != getDrawable()) {
            setImageDrawable(drawable);
        }
    }
}
