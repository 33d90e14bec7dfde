/*
 * Drives the photo editor from end to end in Robolectric with native graphics, so bitmaps hold
 * real pixels. Each test opens the editor the way the main screen does and feeds it photos through
 * registered content Uris. It then inspects MultiTouchView's private fields by reflection.
 * AsyncTask work waits on a paused executor, so a test can register image bytes after the editor
 * has queued its load but before that load runs. settle() then runs the queued work and delivers
 * its results.
 */
package com.melmenex.smartphoto.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melmenex.smartphoto.R;
import com.melmenex.smartphoto.widgets.MultiTouchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest
{
    /**
     * The colour of every test photo; assertColour checks it after loading, placing and saving.
     */
    private static final int PHOTO = Color.BLUE;
    /**
     * Holds AsyncTask background work until settle() runs it; setUp installs it before every test.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<FrameActivity> controller;
    private FrameActivity editor;
    /**
     * Set again after a recreate, so that field() reads the view that is live now.
     */
    private MultiTouchView view;

    @Before
    public void setUp()
    {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private void settle()
    {
        // The order matters: the background work runs first, then the main looper, where
        // onPostExecute and anything it posts run.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] image(int colour, int width, int height)
    {
        // Builds a solid-colour PNG of the given size in memory, so every pixel of a test photo is
        // known.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void serve(Uri uri, byte[] bytes)
    {
        // The supplier gives a new stream on each open, which the load task's two-pass decode
        // needs.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
    }

    /** Picks a photo on the main screen and opens the editor with it, as the app does. */
    private void open(byte[] photo)
    {
        // setup() runs the main screen through its lifecycle. Its gallery button starts a pick,
        // and answering that pick makes it start the editor with the picked Uri.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_activity_main_Gallery).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The editor is built from the exact intent the main screen started, so the Uri reaches it
        // as it does in the app.
        controller = Robolectric.buildActivity(FrameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        editor = controller.get();
        view = editor.findViewById(R.id.img_activity_frame_photos);
        // Served once the editor is up but before settle(), while its queued load has not yet read
        // the Uri. With null, nothing is served, so the load finds no image.
        if (photo != null)
            serve(picked, photo);
        settle();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception
    {
        // Reads a private field of the current view by name; the names must match MultiTouchView's
        // fields.
        Field field = MultiTouchView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(view);
    }

    private float[] photoMatrix() throws Exception
    {
        // Matrix values in row-major order; the tests read the scale and translation entries.
        float[] values = new float[9];
        this.<Matrix>field("matrix").getValues(values);
        return values;
    }

    private ShadowActivity.IntentForResult click(int id)
    {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Starting an activity for a result also records the start in the plain list. Dropping it
        // there keeps later getNextStartedActivity calls from seeing it.
        shadowOf(editor).getNextStartedActivity(); // the same start, from the plain list
        return started;
    }

    private static void assertColour(int expected, int actual)
    {
        // Checks the blue, green and red bytes within 24 each and ignores alpha, because JPEG and
        // bitmap filtering shift colours slightly. On failure it reports the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 24);
    }

    @Test
    public void opensThePhotoScaledToTheScreenUnderTheFirstFrame() throws Exception
    {
        // The sample size goes 1, 2, 4; at 4 the photo is 320x400, within both the 320 px width
        // and the 470 px height.
        open(image(PHOTO, 1280, 1600)); // halved twice to fit 320x470 px

        Bitmap photo = field("bitmapPhoto");
        assertEquals(320, photo.getWidth());
        assertEquals(400, photo.getHeight());
        assertColour(0xE53935, this.<Bitmap>field("bitmapBackground").getPixel(0, 0)); // f1.png
        // centre at (480 - 320 / 4, 640 - 400 / 4) of the 480x640 frame
        float[] m = photoMatrix();
        // The offset is the centre minus half the photo: 400 - 160 = 240 and 540 - 200 = 340, as
        // setTranslate computes.
        assertEquals(400 - 160, m[Matrix.MTRANS_X], 0.01);
        assertEquals(540 - 200, m[Matrix.MTRANS_Y], 0.01);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void closesOnAnUnreadablePhoto()
    {
        open(null);
        assertEquals("can't load this photo!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void changesTheFrameFromTheGrid() throws Exception
    {
        open(image(PHOTO, 100, 100));
        ShadowActivity.IntentForResult frames = click(R.id.btn_activity_frame_frames);
        assertEquals(FrameActivity.KEY_REQUEST_FRAMES, frames.requestCode);

        // The dialog activity is built from the intent the editor started, so it gets the same
        // extras.
        DialogFramesActivity dialog = Robolectric.buildActivity(DialogFramesActivity.class, frames.intent).setup().get();
        settle();
        GridView grid = dialog.findViewById(R.id.grv_fragment_frames);
        assertEquals(12, grid.getAdapter().getCount());
        // Glide shows each thumbnail with a cross-fade from the placeholder.
        Drawable shown = null;
        // Glide decodes off the main thread, so this polls up to 250 times, 20 ms apart, for about
        // five seconds. It stops once the thumbnail shows its cross-fade, whose last layer holds
        // the loaded image.
        for (int i = 0; i < 250 && !(shown instanceof TransitionDrawable); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((ImageView) grid.getChildAt(0).findViewById(R.id.img_item_grv_frame)).getDrawable();
        }
        TransitionDrawable fade = (TransitionDrawable) shown;
        Bitmap thumbnail = ((GlideBitmapDrawable) fade.getDrawable(fade.getNumberOfLayers() - 1)).getBitmap();
        assertColour(0xE53935, thumbnail.getPixel(0, 0)); // f1.png

        // Position 4 is the fifth frame, which the result names f5.png; the dialog returns the
        // request code as its result code.
        grid.performItemClick(null, 4, 0);
        assertTrue(dialog.isFinishing());
        assertEquals(FrameActivity.KEY_REQUEST_FRAMES, shadowOf(dialog).getResultCode());

        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals("f5.png", result.getBundleExtra("data").getString("srcImg"));
        // Delivering the dialog's result to the editor makes it load that frame as the new
        // background.
        shadowOf(editor).receiveResult(frames.intent, shadowOf(dialog).getResultCode(), result);
        assertColour(0x00897B, this.<Bitmap>field("bitmapBackground").getPixel(0, 0));
    }

    @Test
    public void changesThePhotoFromTheGallery() throws Exception
    {
        open(image(PHOTO, 100, 100));
        ShadowActivity.IntentForResult pick = click(R.id.btn_activity_frame_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri other = Uri.parse("content://media/external/images/media/2");
        // The picked Uri is served before the result arrives, because the editor queues its load
        // as soon as it gets the result.
        serve(other, image(Color.GREEN, 60, 80));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(other));
        settle();
        assertColour(Color.GREEN, this.<Bitmap>field("bitmapPhoto").getPixel(0, 0));

        pick = click(R.id.btn_activity_frame_gallery);
        // Uri 3 is never served, so this load fails. The editor shows a retry toast and keeps the
        // green photo rather than closing.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        settle();
        assertEquals("can't load this photo, please try again!", ShadowToast.getTextOfLatestToast());
        assertColour(Color.GREEN, this.<Bitmap>field("bitmapPhoto").getPixel(0, 0));
    }

    @Test
    public void changesThePhotoWithTheCamera() throws Exception
    {
        open(image(PHOTO, 100, 100));
        ShadowActivity.IntentForResult shot = click(R.id.btn_activity_frame_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The result carries no data, so the editor reads the shot from the Uri it passed in
        // EXTRA_OUTPUT, and the bytes are served there.
        serve(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image(Color.YELLOW, 60, 80));
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
        assertColour(Color.YELLOW, this.<Bitmap>field("bitmapPhoto").getPixel(0, 0));

        // The shot still shows when the editor is rebuilt while the camera is open.
        shot = click(R.id.btn_activity_frame_camera);
        serve(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image(Color.RED, 60, 80));
        // recreate() destroys the editor and builds a new instance. The result then goes to that
        // instance with the main screen's camera request code, and it must still find the Uri that
        // was given to the camera.
        controller.recreate();
        editor = controller.get();
        view = editor.findViewById(R.id.img_activity_frame_photos);
        shadowOf(editor).callOnActivityResult(MainActivity.KEY_REQUEST_CAMERA, Activity.RESULT_OK, null);
        settle();
        assertColour(Color.RED, this.<Bitmap>field("bitmapPhoto").getPixel(0, 0));
    }

    private File[] saved()
    {
        // listFiles gives null when the folder is missing or is not a directory; callers get an
        // empty array instead.
        File[] files = new File(Environment.getExternalStorageDirectory(), "SmartPhotoFrames").listFiles();
        return files == null ? new File[0] : files;
    }

    private void answerSave(int button)
    {
        // Save asks for confirmation in an AlertDialog. After the chosen button is pressed, the
        // main looper and any queued background work are run.
        click(R.id.btn_activity_frame_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    @Test
    public void savesTheFramedPictureOnlyOnYes() throws Exception
    {
        open(image(PHOTO, 100, 100));
        // The neutral answer must write nothing.
        answerSave(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, saved().length);

        // A file in the folder's place makes the write fail: nothing is called saved or shared.
        File blocker = new File(Environment.getExternalStorageDirectory(), "SmartPhotoFrames");
        assertTrue(blocker.createNewFile());
        answerSave(DialogInterface.BUTTON_POSITIVE);
        assertEquals("can't save this photo!", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_activity_frame_share).performClick();
        settle();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertTrue(blocker.delete());

        answerSave(DialogInterface.BUTTON_POSITIVE);
        // The failed attempt left no file behind, so the folder holds just this one.
        File file = saved()[0];
        assertTrue(file.getName().matches("frames_\\d+\\.jpg"));
        assertEquals("image saved to: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The saved file is announced to the media scanner by its file Uri.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // The picture is exactly the frame: its border, and the photo centred at (455, 615) of 480x640.
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // The output is the 480x640 frame scaled by one factor, so its height follows its width to
        // within a pixel.
        float scale = picture.getWidth() / 480f;
        assertEquals(640 * scale, picture.getHeight(), 1);
        assertColour(0xE53935, picture.getPixel(3, 3));
        // The point (430, 590) is 25 frame px up and to the left of the photo's centre (455, 615),
        // so it falls inside the 100 px photo.
        assertColour(PHOTO, picture.getPixel((int) (430 * scale), (int) (590 * scale)));
    }

    @Test
    public void sharesTheFramedPictureThenDeletesIt() throws Exception
    {
        open(image(PHOTO, 100, 100));
        // In a new process the shared file is unknown when the chooser returns.
        Field shared = FrameActivity.class.getDeclaredField("mFile");
        shared.setAccessible(true);
        // mFile is static, so set(null, null) clears it for every instance.
        shared.set(null, null);
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED})
            shadowOf(editor).callOnActivityResult(5, result, null);
        assertFalse(editor.isFinishing());

        // Whether the chooser succeeds or is cancelled, the shared file must be deleted.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED})
        {
            editor.findViewById(R.id.btn_activity_frame_share).performClick();
            settle();
            ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(5, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals("Share Image", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/jpeg", send.getType());
            // Each pass finds only its own file, because the previous pass deleted the file it
            // shared.
            File file = saved()[0];
            assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

            shadowOf(editor).receiveResult(chooser.intent, result, null);
            assertFalse(file.exists());
            // The second broadcast, after the save's scan, carries the Uri of the file that has
            // just been deleted.
            assertEquals(Uri.fromFile(file), shadowOf(editor.getApplication()).getBroadcastIntents().get(1).getData());
            // Cleared so that the next pass finds its broadcasts at the same indexes.
            shadowOf(editor.getApplication()).clearBroadcastIntents();
        }
    }

    /** One event on the picture area, each finger given in the photo view's coordinates. */
    private void touch(int action, float... points)
    {
        View root = editor.findViewById(R.id.frl_activity_frame_rootview);
        // Takes two floats per finger; pointer ids start at 0 and follow the order of the
        // arguments.
        int fingers = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Adds the root's left and top offsets to each point.
            coords[i].x = points[2 * i] + root.getLeft();
            coords[i].y = points[2 * i + 1] + root.getTop();
        }
        // Dispatching from the fragment content sends the event down the normal view tree, so
        // MultiTouchContainer's interception and shifting are exercised. MultiTouchView reads none
        // of the zero times, flags or device fields.
        editor.findViewById(R.id.frl_activity_frame_fragmentContent).dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragsAndPinchesThePhotoAndSavesItAsPlaced() throws Exception
    {
        open(image(PHOTO, 100, 100)); // centred at (455, 615) of the 480x640 frame
        // View pixels per frame pixel, the same ratio as MultiTouchView's fit scale.
        float scale = view.getWidth() / 480f;

        // A drag that starts beside the photo view, still in the picture area.
        touch(MotionEvent.ACTION_DOWN, -5, 200);
        // A move of (-80, -100) view px shifts the photo by that amount divided by the scale, in
        // frame px. The photo's top-left corner is its new centre minus 50.
        touch(MotionEvent.ACTION_MOVE, -85, 100);
        touch(MotionEvent.ACTION_UP, -85, 100);
        float x = 455 - 80 / scale;
        float y = 615 - 100 / scale;
        float[] m = photoMatrix();
        assertEquals(x - 50, m[Matrix.MTRANS_X], 0.01);
        assertEquals(y - 50, m[Matrix.MTRANS_Y], 0.01);

        // Fingers 40 px apart, about the photo's centre, spread to 80 px: twice the size.
        touch(MotionEvent.ACTION_DOWN, x * scale - 20, y * scale);
        // The second finger goes down as pointer index 1; this event only records the 40 px span.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            x * scale - 20, y * scale, x * scale + 20, y * scale);
        // A span of 80 over 40 doubles the scale about the midpoint (x, y) in frame px, so the
        // offset x - 50 becomes x + 2 * (x - 50 - x) = x - 100.
        touch(MotionEvent.ACTION_MOVE, x * scale - 40, y * scale, x * scale + 40, y * scale);
        // Index 1 lifts, so finger 0 stays and its point becomes the start of any drag; the final
        // UP moves nothing.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            x * scale - 40, y * scale, x * scale + 40, y * scale);
        touch(MotionEvent.ACTION_UP, x * scale - 40, y * scale);
        m = photoMatrix();
        assertEquals(2, m[Matrix.MSCALE_X], 0.001);
        assertEquals(x - 100, m[Matrix.MTRANS_X], 0.01);
        assertEquals(y - 100, m[Matrix.MTRANS_Y], 0.01);

        answerSave(DialogInterface.BUTTON_POSITIVE);
        Bitmap picture = BitmapFactory.decodeFile(saved()[0].getPath());
        // The doubled photo spans from x - 100 to x + 100 in frame px. A point 90 px right of the
        // centre is inside it, and a point 110 px right is outside and shows no blue.
        assertColour(PHOTO, picture.getPixel((int) ((x + 90) * scale), (int) (y * scale)));
        assertEquals(0, Color.blue(picture.getPixel((int) ((x + 110) * scale), (int) (y * scale))), 24);
    }

    @Test
    public void leavesOnASecondBackWithinTwoSeconds() throws Exception
    {
        open(image(PHOTO, 100, 100));
        // The first back press only warns.
        editor.onBackPressed();
        assertEquals("Press again to exit the program", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // After more than two seconds the earlier press no longer counts, so this press only warns
        // again and the next one leaves.
        Thread.sleep(2100);
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
