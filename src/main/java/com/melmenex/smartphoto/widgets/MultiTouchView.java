/*
 * Keeps the photo's placement in a matrix expressed in frame pixels. View pixels become frame
 * pixels when divided by the fit scale, which is the view's width over the frame's width.
 * onMeasure sizes the view to the frame's aspect ratio, and onTouchEvent post-multiplies the
 * matrix with drags and pinches. onDraw scales the canvas by the same factor and draws the photo,
 * then the frame over it. Until a background is set, the view measures normally, ignores touches
 * and draws nothing.
 */
package com.melmenex.smartphoto.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the photo through its own matrix with the frame on top. Both live in the frame's pixels;
 * the view takes the frame's size scaled to fit the space it gets, so its drawing is exactly the
 * framed photo. One finger drags the photo, two fingers pinch-zoom it; the frame stays put.
 */
public class MultiTouchView extends View
{
    private Bitmap bitmapPhoto;
    private Bitmap bitmapBackground;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // the last touch point and the last span between two fingers, in the view's pixels
    private float lastX;
    private float lastY;
    private float lastSpan;

    public MultiTouchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap photo, Bitmap background)
    {
        bitmapPhoto = photo;
        // The layout request comes through setBitmapBackground, because only the frame decides the
        // view's size.
        setBitmapBackground(background);
    }

    public void setBitmapPhoto(Bitmap photo)
    {
        bitmapPhoto = photo;
        invalidate();
    }

    public void setBitmapBackground(Bitmap background)
    {
        bitmapBackground = background;
        // A new frame may have another aspect ratio, so the view must be measured again, not just
        // redrawn.
        requestLayout();
        invalidate();
    }

    /**
     * Puts the photo's centre at (x, y) in the frame's pixels.
     */
    public void setTranslate(float x, float y)
    {
        // Replaces the whole matrix and drops any zoom, and it needs a photo to be set. Example: a
        // 320x400 photo centred at (400, 540) gets the offset (240, 340).
        matrix.setTranslate(x - bitmapPhoto.getWidth() / 2f, y - bitmapPhoto.getHeight() / 2f);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (bitmapBackground == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The largest uniform scale that fits both sides. Example: a 480x640 frame offered 320x470
        // gets min(0.667, 0.734), so the view is 320x427.
        float scale = Math.min(
            (float) MeasureSpec.getSize(widthMeasureSpec) / bitmapBackground.getWidth(),
            (float) MeasureSpec.getSize(heightMeasureSpec) / bitmapBackground.getHeight());
        setMeasuredDimension(Math.round(bitmapBackground.getWidth() * scale),
            Math.round(bitmapBackground.getHeight() * scale));
    }

    /**
     * View pixels per frame pixel.
     */
    private float getFitScale()
    {
        // Uses the width only, since onMeasure keeps the frame's aspect ratio and the height gives
        // the same ratio within rounding.
        return (float) getWidth() / bitmapBackground.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (bitmapBackground == null)
            return false;
        float scale = getFitScale();
        int action = event.getActionMasked();
        // With two fingers down, lifting finger 0 leaves finger 1, and the other way round.
        // Without resetting the last point, the next move would jump by the gap between the
        // fingers.
        if (action == MotionEvent.ACTION_POINTER_UP)
        {
            // the finger that stays goes on dragging from where it is
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
        }
        else if (event.getPointerCount() > 1)
        {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first event of a pinch, such as a second finger going down, only records the
            // span. The scale then comes from two moves of the same pair of fingers.
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0)
            {
                // The pivot is the fingers' midpoint, converted to frame pixels. Example: fingers
                // going from 40 to 80 px apart double the photo's size about that point.
                matrix.postScale(span / lastSpan, span / lastSpan,
                    (event.getX(0) + event.getX(1)) / 2 / scale, (event.getY(0) + event.getY(1)) / 2 / scale);
            }
            lastSpan = span;
        }
        else
        {
            // ACTION_DOWN only records the point. Example: a move of 80 view px at a fit scale of
            // 2/3 shifts the photo by 120 frame px.
            if (action == MotionEvent.ACTION_MOVE)
                matrix.postTranslate((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
            lastX = event.getX();
            lastY = event.getY();
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmapBackground == null)
            return;
        canvas.save();
        // Both bitmaps are drawn in frame pixels, and this scale maps them onto the view, so
        // drawing and touches use the same unit.
        canvas.scale(getFitScale(), getFitScale());
        if (bitmapPhoto != null)
            canvas.drawBitmap(bitmapPhoto, matrix, paint);
        // Drawn last so that the frame sits over the photo.
        canvas.drawBitmap(bitmapBackground, 0, 0, paint);
        canvas.restore();
    }
}
