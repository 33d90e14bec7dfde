/*
 * Edits one photo inside a decorative frame and saves or shares the result. The photo Uri arrives
 * as the launching intent's data and is decoded off the UI thread by LoadPhotoFromUriTask. It is
 * then placed in a MultiTouchView with the asset f1.png as the frame. A frame result swaps only
 * the frame, while gallery and camera results swap only the photo through the same loader. Save
 * and share run SaveAndShareTask on the root layout, and the file a share produces is kept in a
 * static field and deleted when the share request returns.
 */
package com.melmenex.smartphoto.screens;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.threads.LoadPhotoFromUriTask;
import com.melmenex.smartphoto.threads.SaveAndShareTask;
import com.melmenex.smartphoto.utils.ConvertUtils;
import com.melmenex.smartphoto.utils.ToastUtil;
import com.melmenex.smartphoto.utils.Var;
import com.melmenex.smartphoto.widgets.MultiTouchContainer;
import com.melmenex.smartphoto.widgets.MultiTouchView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FrameActivity extends Activity implements View.OnClickListener
{
    // variables
    public static final int KEY_REQUEST_FRAMES = 3;
    /**
     * Last file reported by the share task; being static, it outlives any one FrameActivity and is
     * read in onActivityResult.
     */
    private static File mFile = null;

    // an instance of Uri of selected image
    private Uri mUri;
    /**
     * Uri of a later gallery pick or camera capture, separate from the launch Uri held in mUri.
     */
    private Uri mImageUri;

    // views
    private FrameLayout frlActivityFrameRootview;
    private HorizontalScrollView scrollView;

    private ImageButton btnActivityFrameFrames;
    private ImageButton btnActivityFrameGallery;
    private ImageButton btnActivityFrameCamera;
    private ImageButton btnActivityFrameSave;
    private ImageButton btnActivityFrameShare;

    private MultiTouchContainer frlActivityFrameFragmentContent;
    private MultiTouchView imgActivityFramePhotos;

    // camera's x and y size
    private int[] mCameraSize;

    // default methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Recreation runs onCreate before onActivityResult, so the camera Uri is back in place
        // when the capture result arrives.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("mImageUri");

        // requires
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set view
        setContentView(R.layout.activity_frame);

        // get data
        mUri = getIntent().getData();

        mCameraSize = Var.getCameraSize(this);
        // The first decode also installs the default frame; later photo changes go through
        // setBitmapPhoto instead.
        new LoadPhotoFromUriTask(this, new LoadPhotoFromUriTask.CommunicatorLoadPhoto() {
            @Override
            public void onPostExecute(Bitmap bitmap)
            {
                if(bitmap != null)
                {
                    // f1.png is the first name FramesData builds, used until another frame is
                    // picked.
                    Bitmap photobackground = ConvertUtils.convertAssetImageToBitmap(FrameActivity.this, "f1.png");

                    imgActivityFramePhotos.setBitmaps(bitmap, photobackground);

                    // Offset is the frame size minus a quarter of the photo size, floored at half
                    // the frame size, with integer division: a 1000 px wide frame and an 800 px
                    // photo give 1000 - 200 = 800, while a 4000 px photo gives 0, which is raised
                    // to 500.
                    int w = photobackground.getWidth() - bitmap.getWidth()/4;
                    int h = photobackground.getHeight() - bitmap.getHeight() / 4;

                    if(w < photobackground.getWidth()/2)
                        w = photobackground.getWidth()/2;

                    if(h < photobackground.getHeight()/2)
                        h = photobackground.getHeight()/2;

                    imgActivityFramePhotos.setTranslate(w, h);
                }
                else
                {
                    // An unreadable launch photo closes the editor, since there is nothing to
                    // frame.
                    ToastUtil.showToast(FrameActivity.this, "can't load this photo!");
                    finish();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUri);


    }

    @Override
    public void onContentChanged()
    {
        // Activity calls onContentChanged from setContentView, so every view below is bound before
        // the photo task in onCreate is started.
        super.onContentChanged();

        // find views
        frlActivityFrameRootview = (FrameLayout) findViewById(R.id.frl_activity_frame_rootview);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        btnActivityFrameFrames = (ImageButton) findViewById(R.id.btn_activity_frame_frames);
        btnActivityFrameGallery = (ImageButton) findViewById(R.id.btn_activity_frame_gallery);
        btnActivityFrameCamera = (ImageButton) findViewById(R.id.btn_activity_frame_camera);
        btnActivityFrameSave = (ImageButton) findViewById(R.id.btn_activity_frame_save);
        btnActivityFrameShare = (ImageButton) findViewById(R.id.btn_activity_frame_share);
        frlActivityFrameFragmentContent = (MultiTouchContainer) findViewById(R.id.frl_activity_frame_fragmentContent);
        imgActivityFramePhotos = (MultiTouchView) findViewById(R.id.img_activity_frame_photos);

        // set listeners
        btnActivityFrameFrames.setOnClickListener(this);
        btnActivityFrameGallery.setOnClickListener(this);
        btnActivityFrameCamera.setOnClickListener(this);
        btnActivityFrameSave.setOnClickListener(this);
        btnActivityFrameShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnActivityFrameFrames)
        {
            Intent intent = new Intent(this, DialogFramesActivity.class);
            startActivityForResult(intent, KEY_REQUEST_FRAMES);
        }
        else if (v == btnActivityFrameGallery)
        {
            pickFromGallery();
        }
        else if (v == btnActivityFrameCamera)
        {
            startPhotography();
        }
        else if (v == btnActivityFrameSave)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want save this photo?");

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Saving passes false and no callback, so no file is recorded for later
                    // deletion.
                    new SaveAndShareTask(FrameActivity.this, frlActivityFrameRootview, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            builder.create().show();
        }
        else if (v == btnActivityFrameShare)
        {
            // Sharing passes true and records the produced file in mFile so onActivityResult can
            // delete it once the share request returns.
            new SaveAndShareTask(FrameActivity.this, frlActivityFrameRootview, true, new SaveAndShareTask.CommunicatorSaveAndShare()
            {
                @Override
                public void onPostExecute(File file)
                {
                    mFile = file;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Compares the result code, not the request code: FramesFragment finishes with result code
        // KEY_REQUEST_FRAMES (3), which is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a
        // frame pick runs only this branch.
        if (resultCode == KEY_REQUEST_FRAMES)
        {
            // srcImg holds an asset file name such as f5.png, decoded and set as the new frame.
            String url = data.getBundleExtra("data").getString("srcImg");

            Bitmap background = ConvertUtils.convertAssetImageToBitmap(this, url);
            imgActivityFramePhotos.setBitmapBackground(background);
        }

        if (resultCode == Activity.RESULT_OK)
        {
            // get the selected image
            switch (requestCode)
            {
                // Camera results have no case here; they fall through with mImageUri still
                // pointing at the Uri made in startPhotography.
                case MainActivity.KEY_REQUEST_GALLERY:

                    mImageUri = data.getData();

                    break;

                // shared photo
                case SaveAndShareTask.KEY_REQUEST_SHAREINTENT:

                    // The shared file is deleted only after the share request returns, and the
                    // scan broadcast for its now-missing path lets the media store update its
                    // record.
                    if (mFile != null && mFile.exists())
                    {
                        mFile.delete();

                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(mFile));
                        sendBroadcast(scanIntent);
                    }
                    // Returns so no photo reload follows a share.
                    return;
            }


            // Reached for gallery and camera results; a decoded bitmap goes to setBitmapPhoto,
            // while a failed decode leaves the current picture and shows a toast.
            new LoadPhotoFromUriTask(this, new LoadPhotoFromUriTask.CommunicatorLoadPhoto() {
                @Override
                public void onPostExecute(Bitmap bitmap)
                {
                    if(bitmap != null)
                    {
                        imgActivityFramePhotos.setBitmapPhoto(bitmap);
                    }
                    else
                    {
                        ToastUtil.showToast(FrameActivity.this, "can't load this photo, please try again!");
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImageUri);

        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            switch (requestCode)
            {
                // shared photo
                case SaveAndShareTask.KEY_REQUEST_SHAREINTENT:

                    // Any file recorded by the share task is removed the same way as after a
                    // completed share.
                    if (mFile != null && mFile.exists())
                    {
                        mFile.delete();

                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(mFile));
                        sendBroadcast(scanIntent);
                    }
                    break;
            }

            // Any cancel, including one from the camera, drops the pending capture Uri.
            mImageUri = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera writes to mImageUri, so it must outlive the activity being recreated meanwhile.
        outState.putParcelable("mImageUri", mImageUri);
    }

    private void pickFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, MainActivity.KEY_REQUEST_GALLERY);
    }

    /**
     * Inserts a MediaStore row titled temp.jpg to obtain a content Uri, then asks a camera app to
     * write the full image there through EXTRA_OUTPUT.
     */
    private void startPhotography()
    {
        try
        {
            String fileName = "temp.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
            mImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            // The result arrives under MainActivity.KEY_REQUEST_CAMERA, which onActivityResult
            // leaves to the default path.
            startActivityForResult(intent, MainActivity.KEY_REQUEST_CAMERA);
        }
        catch (Exception e)
        {
            // Any failure, such as no app handling the capture intent, is only logged and nothing
            // is launched.
            Log.e("", "", e);
        }
    }

    // methods to do back presed twice clicked

    private static Boolean isExit = false;

    /**
     * Back never reaches super.onBackPressed; exitBy2Click decides whether to finish.
     */
    @Override
    public void onBackPressed()
    {
        exitBy2Click();
    }

    private void exitBy2Click()
    {
        // isExit is static and reset by a Timer thread 2000 ms after the first press: presses at 0
        // s and 1.5 s finish the activity, while presses at 0 s and 2.5 s only show the toast
        // twice.
        if (!isExit)
        {
            isExit = true; // Flag one
            Toast.makeText(this, "Press again to exit the program", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false; // Set flag to false after 2s
                }
            }, 2000);
        }
        else
        {
            finish();
        }
    }
}
