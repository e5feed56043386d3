/*
 * Tests GifDrawable against a three-frame GIF under Robolectric. The context is handed in first so
 * GifDecoder can build its cache folder. Each test waits for the parse from a worker thread, then
 * steps the fake clock and drains the background handler to move frames along. They check drawing
 * and scaling, looping, a drawable with autoPlay off, a missing file, and which old cache entries
 * the parse removes.
 */
package com.miui.zeus.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.miui.zeus.utils.GlobalHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** frames.gif: 8x6, three solid frames (red, green, blue) of 100 ms each. */
@RunWith(RobolectricTestRunner.class)
public class GifDrawableTest {
    /**
     * A relative path resolved against the working directory, so the tests must run from the
     * module root.
     */
    private static final String GIF = new File("src/test/resources/frames.gif").getAbsolutePath();

    @Before
    public void handInContext() {
        // This must precede GifDecoder's first use, since its cacheDir is read from this context
        // when the class loads.
        GlobalHolder.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the drawable on another thread, then for the parse to end. Returns the intrinsic
     * width that the waiter read as soon as its wait returned.
     */
    private static int waitForReady(GifDrawable drawable, long timeout) throws Exception {
        // A one-element array lets the lambda hand back its result. join makes that write visible
        // to the test thread.
        int[] width = new int[1];
        // The wait runs off the test thread, which Robolectric treats as the main thread.
        Thread waiter = new Thread(() -> {
            drawable.waitForReady(timeout);
            width[0] = drawable.getIntrinsicWidth();
        });
        waiter.start();
        waiter.join();
        idleBackground();
        return width[0];
    }

    private static void advance(long millis) throws Exception {
        // Moving the fake clock makes frame tasks delayed by up to millis due, and idleBackground
        // then lets them run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        idleBackground();
    }

    /** Waits until the background handler has run what is due now. */
    private static void idleBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs messages in time order, so this marker, posted now, runs only after
        // every message already due. The 5 second bound fails the test if the handler stalls.
        GlobalHolder.getBackgroundHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Draws into a 20x16 canvas with bounds 16x12 and returns the canvas. */
    private static Bitmap draw(GifDrawable drawable) {
        Bitmap canvas = Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888);
        // The bounds are twice the 8x6 frame, and the canvas is larger than them so pixel (16,12)
        // can prove nothing is drawn outside.
        drawable.setBounds(0, 0, 16, 12);
        drawable.draw(new Canvas(canvas));
        return canvas;
    }

    private static void assertShows(int color, GifDrawable drawable) {
        Bitmap canvas = draw(drawable);
        assertEquals(color, canvas.getPixel(0, 0));
        // (0,0) and (15,11) are the first and last pixels inside the bounds.
        assertEquals(color, canvas.getPixel(15, 11));
        assertEquals(Color.TRANSPARENT, canvas.getPixel(16, 12));
    }

    @Test
    public void readyDrawableDrawsFirstFrameOverItsBounds() throws Exception {
        GifDrawable drawable = new GifDrawable(GIF);
        // Width 8 read right after the wait returns shows the size is known as soon as the wait
        // ends.
        assertEquals(8, waitForReady(drawable, 5000));
        assertEquals(6, drawable.getIntrinsicHeight());
        assertShows(Color.RED, drawable);
        assertSame(drawable, drawable.getConstantState().newDrawable());
        drawable.setAlpha(0);
        assertEquals(Color.TRANSPARENT, draw(drawable).getPixel(0, 0));
    }

    @Test
    public void framesAdvanceByTheirDelaysAndLoop() throws Exception {
        GifDrawable drawable = new GifDrawable(GIF);
        waitForReady(drawable, 5000);

        // Each frame lasts 100 ms. After the third step the level goes 2, then (2+1)%3 = 0, back
        // to red.
        advance(100);
        assertShows(Color.GREEN, drawable);
        advance(100);
        assertShows(Color.BLUE, drawable);
        advance(100);
        assertShows(Color.RED, drawable);
    }

    @Test
    public void withoutAutoPlayTheFirstFrameStays() throws Exception {
        // The second argument turns autoPlay off, so the frame task leaves the level where it is.
        GifDrawable drawable = new GifDrawable(GIF, false);
        waitForReady(drawable, 5000);

        advance(100);
        assertShows(Color.RED, drawable);
    }

    @Test
    public void missingPathShowsNoFrameAndWaitEndsAtTimeout() throws Exception {
        GifDrawable drawable = new GifDrawable(new File("no/such.gif").getAbsolutePath());
        long start = System.nanoTime();
        // With no file there is no frame, so the width is -1 and the wait lasts the full 300 ms.
        assertEquals(-1, waitForReady(drawable, 300));

        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
        assertEquals(Color.TRANSPARENT, draw(drawable).getPixel(0, 0));
    }

    @Test
    public void parsingDeletesOnlyCacheFoldersUntouchedForSevenDays() throws Exception {
        long eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        File expired = new File(GifDecoder.cacheDir, "expired");
        expired.mkdirs();
        new File(expired, "0.png").createNewFile();
        // The time is set after the file is created inside, since adding it would refresh the
        // folder's time.
        expired.setLastModified(eightDaysAgo);
        File recent = new File(GifDecoder.cacheDir, "recent");
        recent.mkdirs();
        File plain = new File(GifDecoder.cacheDir, "plain");
        plain.createNewFile();
        plain.setLastModified(eightDaysAgo);

        // Parsing a GIF runs the sweep. Only folders older than seven days go; a recent folder and
        // an old plain file stay.
        waitForReady(new GifDrawable(GIF), 5000);

        assertFalse(expired.exists());
        assertTrue(recent.exists());
        assertTrue(plain.exists());
    }
}
