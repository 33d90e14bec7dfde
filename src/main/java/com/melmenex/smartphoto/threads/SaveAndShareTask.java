/*
 * Renders a FrameLayout to a JPEG in a folder on external storage, announces it to the media
 * scanner, and can then open a share chooser for it. doInBackground only posts the save-and-share
 * work to a Handler. SaveImage fills file and imageResultPath, which share and onPostExecute read
 * to pick the toast and the file handed to the optional CommunicatorSaveAndShare callback. The
 * progress dialog shown in onPreExecute is dismissed in onPostExecute.
 */
package com.melmenex.smartphoto.threads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melmenex.smartphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SaveAndShareTask extends AsyncTask<Void, Void, Void> {
    /**
     * Request code passed with the share chooser so the launching Activity can match the result in
     * onActivityResult.
     */
    public static final int KEY_REQUEST_SHAREINTENT = 5;
    private Context mContext;
    private Dialog dialog;
    private String imageResultPath;
    private FrameLayout frlActivityFrameRootview;
    private File file;
    private boolean shareImage;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * task, and that thread must therefore have one.
     */
    private Handler handler = new Handler();
    private CommunicatorSaveAndShare communicator;

    /**
     * Leaves communicator null. onPostExecute then calls it inside a try block, which catches and
     * prints the resulting exception.
     */
    public SaveAndShareTask(Context mContext, FrameLayout frlActivityFrameRootview, Boolean shareImage) {
        this.mContext = mContext;
        this.frlActivityFrameRootview = frlActivityFrameRootview;
        this.shareImage = shareImage;
    }

    public SaveAndShareTask(Context mContext, FrameLayout frlActivityFrameRootview, Boolean shareImage, CommunicatorSaveAndShare communicator) {
        this.mContext = mContext;
        this.frlActivityFrameRootview = frlActivityFrameRootview;
        this.shareImage = shareImage;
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
    protected Void doInBackground(Void... params) {
        // The view is read on the handler's thread, since drawing cache access must happen there
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SaveImage();
                        if (shareImage)
                            share();
                    }
                });
            }
        });
        // run() executes the Runnable directly on this background thread rather than starting a
        // new one, so its only effect here is the post to handler.
        thread.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The toast appears for a failed save or share, and for a plain save; a share resets the
        // flag instead.
        if (imageResultPath == null)
            Toast.makeText(mContext, "can't save this photo!", Toast.LENGTH_SHORT).show();
        else if (!shareImage)
            Toast.makeText(mContext, "image saved to: " + imageResultPath, Toast.LENGTH_SHORT).show();
        else
            shareImage = false;
        dialog.dismiss();
        try {
            communicator.onPostExecute(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(aVoid);
    }

    private void SaveImage() {
        frlActivityFrameRootview.setDrawingCacheEnabled(true);
        String root = Environment.getExternalStorageDirectory().toString();
        // The name holds the current time in milliseconds, so saves made in different milliseconds
        // get different files.
        String fname = "frames_" + Calendar.getInstance().getTime().getTime() + ".jpg";
        File myDir = new File(root + "/SmartPhotoFrames");
        myDir.mkdirs();
        file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The view's drawing cache becomes the JPEG at quality 90. Caching is enabled above
            // and turned off in the finally block whether or not writing succeeds.
            frlActivityFrameRootview.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            refreshGallery(file);
            // Set only once the file is written, so a failed save is neither reported as saved nor
            // shared.
            imageResultPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure imageResultPath stays unset, and the stream, if it was opened, is closed
            // separately here.
            try {
                if (out != null)
                    out.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
        } finally {
            frlActivityFrameRootview.setDrawingCacheEnabled(false);
        }
    }

    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    public void share() {
        if (imageResultPath != null) {
            Intent localIntent = new Intent(Intent.ACTION_SEND);
            localIntent.setType("image/jpeg");
            localIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageResultPath));
            ((Activity) mContext).startActivityForResult(Intent.createChooser(localIntent, "Share Image"), KEY_REQUEST_SHAREINTENT);
        }
    }

    public static interface CommunicatorSaveAndShare {
        public void onPostExecute(File file);
    }
}
