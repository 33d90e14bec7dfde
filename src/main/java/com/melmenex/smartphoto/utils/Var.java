/*
 * Reads the display's size in pixels from the context's resources; LoadPhotoFromUriTask uses it as
 * the bound when sampling photos.
 */
package com.melmenex.smartphoto.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Var
{
    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getCameraSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
