package com.melmenex.smartphoto.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the photo through its own matrix with the frame on top. Both live in the frame's pixels;
 * the view takes the frame's size scaled to fit the space it gets, so its drawing is exactly the
 * framed photo.
 */
public class MultiTouchView extends View
{
    private Bitmap bitmapPhoto;
    private Bitmap bitmapBackground;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MultiTouchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap photo, Bitmap background)
    {
        bitmapPhoto = photo;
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
        requestLayout();
        invalidate();
    }

    /**
     * Puts the photo's centre at (x, y) in the frame's pixels.
     */
    public void setTranslate(float x, float y)
    {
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
        return (float) getWidth() / bitmapBackground.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmapBackground == null)
            return;
        canvas.save();
        canvas.scale(getFitScale(), getFitScale());
        if (bitmapPhoto != null)
            canvas.drawBitmap(bitmapPhoto, matrix, paint);
        canvas.drawBitmap(bitmapBackground, 0, 0, paint);
        canvas.restore();
    }
}
