/*
 * Plays the zoom animation resource on the given view, loading it fresh from the given context on
 * each call.
 */
package com.melmenex.smartphoto.anims;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melmenex.smartphoto.R;

public class MyAnim
{
    /**
     * A short zoom out and back on the tapped view.
     */
    public static void animZoom(Context context, View view)
    {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom));
    }
}
