package com.garrotix.wifi.bounce.dev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the last frame given to SetBitmap, scaled to the view.
 */
public class SurfaceViews extends View {
    private Bitmap mBitmap = null;
    private final Rect mRect = new Rect();

    public SurfaceViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called from any thread. */
    public void SetBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = mBitmap;
        if (bitmap != null) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, mRect, null);
        }
    }
}
