/*
 * Decodes a bundled asset file into a full-size bitmap in a single step, with no sampling or size
 * checks.
 */
package com.melmenex.smartphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils
{
    /**
     * Decodes an image from the app's assets; null when it can't be read.
     */
    public static Bitmap convertAssetImageToBitmap(Context context, String fileName)
    {
        try
        {
            InputStream in = context.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Read failures are logged and turned into null, so callers must check the result.
            return null;
        }
    }
}
