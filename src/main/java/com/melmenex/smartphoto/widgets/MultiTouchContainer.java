/*
 * Takes over every touch in its area and replays it on the first MultiTouchView found among its
 * descendants. Each event is shifted into that view's own coordinates. A gesture that starts
 * outside the view but inside the container still reaches the view, with coordinates beyond its
 * edges. When no such view is found the event is left unhandled.
 */
package com.melmenex.smartphoto.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The editor's picture area, around the MultiTouchView: every touch that lands anywhere in it goes
 * to that view, in the view's own coordinates.
 */
public class MultiTouchContainer extends FrameLayout
{
    public MultiTouchContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Claiming every event keeps the children, the photo view included, from getting touches
        // directly, so each event is routed through onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        MultiTouchView view = findMultiTouchView(this);
        if (view == null)
            return false;
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        view.getLocationInWindow(there);
        // A copy is shifted so that the original event stays unchanged for the dispatcher; the
        // copy is recycled once the view has handled it.
        MotionEvent moved = MotionEvent.obtain(event);
        // Shifts by the gap between the two window positions. Example: with the container at (0,
        // 100) and the view at (20, 150), a container point (25, 60) becomes (5, 10) for the view.
        moved.offsetLocation(here[0] - there[0], here[1] - there[1]);
        boolean handled = view.onTouchEvent(moved);
        moved.recycle();
        return handled;
    }

    /**
     * A depth-first search that checks the given view before its children and returns the first
     * match; it runs again on every event.
     */
    private static MultiTouchView findMultiTouchView(View view)
    {
        if (view instanceof MultiTouchView)
            return (MultiTouchView) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                MultiTouchView found = findMultiTouchView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
