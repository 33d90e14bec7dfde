/*
 * Checks the main screen in Robolectric. It covers the buttons and ad SDK listeners after setup,
 * the gallery and camera routes into the editor, the market link for rating, and the rate prompt
 * on back. Each test method gets a new MainActivity, because JUnit creates a new test instance for
 * every method. Results are returned either with receiveResult, matched to the started intent, or
 * with callOnActivityResult and the camera request code after a rebuild.
 */
package com.melmenex.smartphoto.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.iview.gidbee.GidStart;
import com.melmenex.smartphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private ShadowActivity.IntentForResult click(int id)
    {
        activity.findViewById(id).performClick();
        // Takes the start that awaits a result and drops the same start from the plain list, so
        // assertOpensEditorWith sees the editor next and not this intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity(); // the same start, from the plain list
        return started;
    }

    private void assertOpensEditorWith(Uri uri)
    {
        // The editor opens with a plain start that carries the image Uri as its data.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(uri, editor.getData());
    }

    @Test
    public void startsWithItsButtonsAndTheAdSdk()
    {
        assertTrue(activity.findViewById(R.id.btn_activity_main_camera).isShown());
        assertTrue(activity.findViewById(R.id.btn_activity_main_Gallery).isShown());
        assertTrue(activity.findViewById(R.id.btn_activity_main_rateapp).isShown());
        // Non-null listeners show that setup registered them with GidStart.
        assertNotNull(GidStart.getCleanLoadListener());
        assertNotNull(GidStart.getBannerAdsListener());
    }

    @Test
    public void galleryPickOpensTheEditor()
    {
        ShadowActivity.IntentForResult pick = click(R.id.btn_activity_main_Gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertOpensEditorWith(picked);
    }

    @Test
    public void cameraShotOpensTheEditorOnItsNewRowOnlyWhenTaken()
    {
        ShadowActivity.IntentForResult shot = click(R.id.btn_activity_main_camera);
        Uri row = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Before the camera starts, a row is inserted into the external images table, and its Uri
        // goes out as EXTRA_OUTPUT for the camera to write to.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertNotNull(row);

        // A cancelled shot must not open the editor.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shot = click(R.id.btn_activity_main_camera);
        row = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertOpensEditorWith(row);

        // The row survives this screen being rebuilt while the camera is open.
        ActivityController<MainActivity> rebuilt = Robolectric.buildActivity(MainActivity.class).setup();
        rebuilt.get().findViewById(R.id.btn_activity_main_camera).performClick();
        row = shadowOf(rebuilt.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        rebuilt.recreate();
        shadowOf(rebuilt.get()).callOnActivityResult(MainActivity.KEY_REQUEST_CAMERA, Activity.RESULT_OK, null);
        assertOpensEditorWith(row);
    }

    @Test
    public void rateOpensTheMarketAndSurvivesNoMarket()
    {
        activity.findViewById(R.id.btn_activity_main_rateapp).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.melmenex.smartphoto"), market.getData());

        // With checkActivities(true), a start fails when no activity can handle the intent, and
        // the click must then leave the screen running.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_activity_main_rateapp).performClick();
        assertFalse(activity.isFinishing());
    }

    private AlertDialog pressBack(MainActivity main)
    {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing; an older dialog stays the latest one until
        // ShadowDialog is reset.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void tap(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the button handler posted before the assertions
        // check it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksToRateUntilRatedThenLeaves()
    {
        // The neutral button, Later, finishes the screen.
        tap(pressBack(activity), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());

        // "Later" stores nothing, so the next start asks again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(pressBack(again), DialogInterface.BUTTON_POSITIVE);
        // Rating is stored as check = 1 in the preferences named FirtInstall, and the market page
        // opens.
        assertEquals(1, again.getSharedPreferences("FirtInstall", Context.MODE_PRIVATE).getInt("check", 0));
        assertEquals(Uri.parse("market://details?id=com.melmenex.smartphoto"),
            shadowOf(again).getNextStartedActivity().getData());
        assertFalse(again.isFinishing());

        // Clears earlier dialogs, so a null from pressBack means no prompt appeared for this
        // screen.
        ShadowDialog.reset();
        MainActivity rated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once the rating is stored, back leaves at once without asking.
        assertNull(pressBack(rated));
        assertTrue(rated.isFinishing());
    }
}
