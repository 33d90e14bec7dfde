package com.melmenex.smartphoto.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's picture area, around the MultiTouchView.
 */
public class MultiTouchContainer extends FrameLayout
{
    public MultiTouchContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
