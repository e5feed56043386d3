/*
 * Runs TubeCat under Robolectric, launched fresh before each test through the package's launcher
 * intent. The tests check the content view's two children and the EasyTracker log lines on start
 * and stop. They also check how showDialog handles the title "command" with a message of a name,
 * an @, then text: twitter saves an asset as a JPEG, inserts it into MediaStore and shares it,
 * review opens a dialog, and other input does nothing. A last test calls addImageAsApplication
 * where the target file already exists.
 */
package com.ixlavex.TubeCat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TubeCatTest {
    private Intent launch;
    private ActivityController<TubeCat> controller;
    private TubeCat activity;

    @Before
    public void launchFromLauncher() {
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixlavex.TubeCat");
        // setup() drives the activity through create, start and resume, so every test begins with
        // a visible, resumed activity.
        controller = Robolectric.buildActivity(TubeCat.class, launch).setup();
        activity = controller.get();
    }

    private static boolean trackerLogged(String message) {
        // Reads only entries logged under the EasyTracker tag and needs an exact message match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private List<ContentValues> inserts() {
        List<ContentValues> values = new ArrayList<>();
        // Keeps the inserts in the order they were made. Any insert to a URI other than external
        // images fails the calling test here.
        for (var insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            values.add(insert.getContentValues());
        }
        return values;
    }

    @Test
    public void startShowsGlViewUnderContainerAndTracksScreen() {
        // The launcher intent resolving to TubeCat shows that it is the package's launcher
        // activity.
        assertEquals(TubeCat.class.getName(), launch.getComponent().getClassName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view is child 0 and the container child 1, so the container is drawn on top of
        // the GL view.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof LinearLayout);
        assertTrue(trackerLogged("activityStart " + TubeCat.class.getName()));

        // Pause comes before stop, as on a device, and the stop is what should log activityStop.
        controller.pause().stop();
        assertTrue(trackerLogged("activityStop " + TubeCat.class.getName()));
    }

    @Test
    public void twitterCommandSavesAssetAsJpegAndSharesIt() throws Exception {
        // The part before @ picks the action, and the part after it becomes the shared text.
        activity.showDialog("command", "twitter@Hi cat");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("Hi cat", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected id is 1 because this is the first insert the resolver records in this test.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", stream.toString());

        String data = inserts().get(0).getAsString(MediaStore.Images.ImageColumns.DATA);
        // The DATA column holds the saved file's path, whose folder must be named CAT.
        assertEquals("CAT", new File(data).getParentFile().getName());
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("tubuCatImg.png"));
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // Reads only the header, which gives the format and size without decoding pixels. A size
        // equal to the asset's means it was saved unscaled.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data, saved);
        assertEquals("image/jpeg", saved.outMimeType);
        assertEquals(asset.getWidth(), saved.outWidth);
        assertEquals(asset.getHeight(), saved.outHeight);
    }

    @Test
    public void reviewCommandShowsEngineDialog() {
        activity.showDialog("command", "review@Rate us");

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("ちくわ猫をレビューしよう!", dialog.getTitle().toString());
        // Only the text after @ is expected in the message; the title is TubeCat's own.
        assertEquals("Rate us", dialog.getMessage().toString());
    }

    @Test
    public void exitAdAndOtherTitlesShowNothing() {
        // A command with no @ and a twitter message under another title must each start nothing,
        // show no dialog and insert no row.
        activity.showDialog("command", "ExitAd");
        activity.showDialog("title", "twitter@Hi cat");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(inserts().isEmpty());
    }

    @Test
    public void existingImageIsKeptButStillInserted() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CAT");
        dir.mkdirs();
        File existing = new File(dir, "old.jpg");
        // Three known bytes make any overwrite by the call below detectable.
        Files.write(existing.toPath(), new byte[] {1, 2, 3});

        Uri uri = TubeCat.addImageAsApplication(activity.getContentResolver(), "old", 1L,
                dir.getPath(), "old.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);

        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", uri.toString());
        // The file keeps its bytes, yet the inserted row still points at its path.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(existing.toPath()));
        assertEquals(existing.getPath(),
                inserts().get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
    }
}
