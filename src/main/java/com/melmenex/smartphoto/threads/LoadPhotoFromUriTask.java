/*
 * Loads a photo as an AsyncTask in three steps. onPreExecute shows a borderless spinner dialog on
 * the UI thread. doInBackground reads the Uri twice, first for its bounds only and then for its
 * pixels, using a power-of-two sample size. onPostExecute closes the dialog and passes the bitmap
 * to the communicator. Any failure while reading is logged and gives null rather than an
 * exception, so the communicator must handle a null bitmap.
 */
package com.melmenex.smartphoto.threads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;

import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.utils.Var;

import java.io.InputStream;

/**
 * Decodes the image behind a Uri off the UI thread, scaled down to fit the screen, and hands it
 * (null when it can't be read) to the communicator on the UI thread.
 */
public class LoadPhotoFromUriTask extends AsyncTask<Uri, Void, Bitmap> {
    private Context mContext;
    private Dialog dialog;
    private CommunicatorLoadPhoto communicator;

    public LoadPhotoFromUriTask(Context mContext, CommunicatorLoadPhoto communicator) {
        this.mContext = mContext;
        this.communicator = communicator;
    }

    @Override
    protected void onPreExecute() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_wheel);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass fills outWidth and outHeight without allocating pixels, and it
            // consumes the stream, so the real decode below opens the Uri again.
            decode(params[0], options);

            // Halve the size until it fits the screen.
            int[] size = Var.getCameraSize(mContext);
            options.inSampleSize = 1;
            // Doubles while either side is still larger than the screen. Example: a 1280x1600
            // image on a 320x470 screen tries 1, then 2, then 4. At 4 it is 320x400, which no
            // longer exceeds either side, so it is decoded at that size.
            while (options.outWidth / options.inSampleSize > size[0]
                || options.outHeight / options.inSampleSize > size[1]) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(params[0], options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a new stream on every call because both passes must read from the start; the finally
     * closes it whether decoding succeeds or throws.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (dialog.getWindow() != null)
            dialog.dismiss();
        communicator.onPostExecute(bitmap);
        super.onPostExecute(bitmap);
    }

    public static interface CommunicatorLoadPhoto {
        public void onPostExecute(Bitmap bitmap);
    }
}
