/*
 * Start screen that obtains a photo and hands it to FrameActivity. The camera button stores a new
 * MediaStore Uri in mImageUri before launching the capture, and the gallery button launches a
 * picker. On an OK result from either, the Uri is sent to FrameActivity as intent data. onCreate
 * also registers listeners with GidStart and then calls GidNew.start. Back never calls
 * super.onBackPressed: until the user agrees to rate it shows a rating prompt, otherwise it calls
 * Notif.showEndNotif.
 */
package com.melmenex.smartphoto.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.anims.MyAnim;
import com.iview.gidbee.GidNew;
import com.iview.gidbee.GidStart;
import com.iview.gidbee.ads.SmartBanner;
import com.iview.gidbee.helper.BannerAdsListener;
import com.iview.gidbee.helper.CleanLoadListener;
import com.iview.gidbee.helper.GATracker;
import com.iview.gidbee.helper.Notif;

public class MainActivity extends Activity implements View.OnClickListener
{
    // variables
    public static final int KEY_REQUEST_GALLERY = 1;
    /**
     * Request codes shared with FrameActivity, which launches the same gallery and camera intents
     * under them.
     */
    public static final int KEY_REQUEST_CAMERA = 2;

    // views
    private ImageView btnActivityMainCamera;
    private ImageView btnActivityMainGallery;
    private ImageView btnActivityMainRateapp;

    // an instance of Uri of selected image
    private Uri mImageUri;

    // default methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Recreation runs onCreate before onActivityResult, so a capture Uri saved before the
        // camera opened is available again.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("mImageUri");

        // requires
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set view
        setContentView(R.layout.activity_main);

        // Only OnFinishedListener acts, loading a SmartBanner and recording an app view through
        // GATracker; the other callbacks do nothing.
        CleanLoadListener cleanLoadListener = new CleanLoadListener()
        {
            @Override
            public void OnResume()
            {

            }

            @Override
            public void OnErrorListener()
            {

            }

            @Override
            public void OnFinishedListener()
            {
                new SmartBanner(MainActivity.this).loadAds();
                GATracker.trackAppView(MainActivity.this);
            }

            @Override
            public void OnFinishedExcuteListener()
            {
            }
        };
        GidStart.setCleanLoadListener(cleanLoadListener);

        // All four banner callbacks are empty.
        BannerAdsListener bannerAdsListener = new BannerAdsListener()
        {
            @Override
            public void OnLoadedListener()
            {

            }

            @Override
            public void OnOpendListener()
            {

            }

            @Override
            public void OnDismissListener()
            {

            }

            @Override
            public void OnFailedListener(String s)
            {

            }
        };
        GidStart.setBannerAdsListener(bannerAdsListener);

        // Both listeners are set on GidStart before this call.
        GidNew.start(this);
    }

    @Override
    public void onContentChanged()
    {
        // setContentView triggers onContentChanged, so the buttons are bound as soon as onCreate
        // sets the layout.
        super.onContentChanged();

        // find views
        btnActivityMainCamera = (ImageView) findViewById(R.id.btn_activity_main_camera);
        btnActivityMainGallery = (ImageView) findViewById(R.id.btn_activity_main_Gallery);
        btnActivityMainRateapp = (ImageView) findViewById(R.id.btn_activity_main_rateapp);

        // set listeners
        btnActivityMainCamera.setOnClickListener(this);
        btnActivityMainGallery.setOnClickListener(this);
        btnActivityMainRateapp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Every click starts the zoom animation on the tapped view, then dispatches its action.
        MyAnim.animZoom(this, v);

        if (v == btnActivityMainCamera)
        {
            startPhotography();
        }
        else if (v == btnActivityMainGallery)
        {
            pickFromGallery();
        }
        else if (v == btnActivityMainRateapp)
        {
            rateMyApplication();
        }
    }

    private void rateMyApplication()
    {
        // A market: Uri with this package name; if no app handles it the exception is printed and
        // nothing else happens.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both gallery and camera requests reach this point; the camera case keeps the Uri created
        // in startPhotography because the switch has no case for it.
        if (resultCode == Activity.RESULT_OK)
        {
            // get the selected image; the camera writes to the Uri created beforehand
            switch (requestCode)
            {
                case KEY_REQUEST_GALLERY:
                    mImageUri = data.getData();
                    break;
            }


            // The chosen image goes to FrameActivity as intent data, where onCreate reads it with
            // getIntent().getData().
            Intent intent = new Intent(this, FrameActivity.class);

            intent.setData(mImageUri);

            startActivity(intent);

        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // A cancelled pick or capture forgets the Uri.
            mImageUri = null;
        }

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
     * Inserts a MediaStore row titled temp.jpg to get a content Uri and passes it as EXTRA_OUTPUT
     * so the camera app saves the full image there.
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

            startActivityForResult(intent, KEY_REQUEST_CAMERA);
        }
        catch (Exception e)
        {
            // Failures, such as no app handling ACTION_IMAGE_CAPTURE, are only logged and no
            // result will come back.
            Log.e("", "", e);
        }
    }

    @Override
    public void onBackPressed()
    {
        SharedPreferences mSharedPreferences = getSharedPreferences("FirtInstall",
            Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Reads the same FirtInstall preferences file as mSharedPreferences; check stays 0 until
        // the user taps Yes.
        int check = getSharedPreferences("FirtInstall", MODE_PRIVATE)
            .getInt("check", 0);

        if (check == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please go to the Play Store and rate your 5 favorite apps");

            // Later leaves check at 0, so the prompt returns on the next back press.
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    Notif.showEndNotif(MainActivity.this);
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // commit writes synchronously, so check is 1 before the store opens and the
                    // prompt is not shown on later back presses.
                    editor.putInt("check", 1).commit();

                    rateMyApplication();
                }
            });

            builder.create().show();
        }
        else
        {
            Notif.showEndNotif(this);
        }
    }

}
