/*
 * Shows an animated GIF as a Drawable whose frames are decoded on a background handler. The
 * constructor creates a GifState, which builds a decoder and posts a ParseTask. That task removes
 * old cache folders, loads the file if needed, and then calls showFrame(0). showFrame loads a
 * frame bitmap from disk, swaps it in as currentFrame, asks for a redraw on the main thread and
 * schedules a NextFrameTask after that frame's delay. Other threads can block in waitForReady on a
 * shared lock until the first frame arrives.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.MainThreadHelper;
import com.miui.zeus.utils.TimeUtils;
import com.miui.zeus.utils.android.BitmapUtils;
import com.miui.zeus.utils.android.ThreadAssert;
import com.miui.zeus.utils.concurrent.SafeRunnable;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;

public class GifDrawable extends Drawable {
    private static final String TAG = "GifDrawable";

    /**
     * Shared with the background tasks; its currentFrame is read by every drawing and sizing
     * method, which act as empty until the first frame loads.
     */
    GifState state;
    private String gifPath;

    /**
     * Monitor that waitForReady waits on and that showFrame notifies after the first frame.
     */
    private Object lock = new Object();
    boolean autoPlay;

    /**
     * Default wait of two seconds, used when waitForReady gets a timeout of zero or less.
     */
    private static final long waitTimeout = TimeUtils.ONE_SECOND * 2;

    public GifDrawable(String gifPath, boolean autoPlay) {
        this.gifPath = gifPath;
        this.state = new GifState();
        this.autoPlay = autoPlay;
    }

    public GifDrawable(String gifPath) {
        this(gifPath, true);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void draw(Canvas canvas) {
        if (state.currentFrame != null) {
            // The gif bitmap is resized to fit its bound. So we must set the gif drawable's bound
            // to each gif frame.
            Drawable drawable = state.currentFrame;
            Rect rect = drawable.getBounds();
            Logger.debug(TAG, "the currentDrawable bound is " + rect);
            // Frames start at their intrinsic size, so on the first draw, and after any resize of
            // this drawable, the frame is stretched to this drawable's bounds.
            if (state.hasBoundsChanged(rect)) {
                Logger.debug(TAG, "the gifdrawable bound is " + this.getBounds());
                drawable.setBounds(this.getBounds());
            }
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for "no intrinsic size" and applies until the first frame
        // exists.
        return state.currentFrame == null ? -1 : state.currentFrame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.currentFrame == null ? -1 : state.currentFrame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (state.currentFrame != null) {
            state.currentFrame.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (state.currentFrame != null) {
            state.currentFrame.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // Reports fully transparent until a frame is loaded.
        return state.currentFrame == null ? PixelFormat.TRANSPARENT : state.currentFrame.getOpacity();
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    /**
     * Holds the decoder, the frame delays and the current and previous frames; building it starts
     * parsing at once.
     */
    protected class GifState extends ConstantState {

        private GifDecoder decoder;
        private Drawable currentFrame;
        private Drawable previousFrame;
        private int[] frameDelays;
        int frameCount;

        private GifState() {
            decoder = GifDecoder.create(gifPath);
            GlobalHolder.getBackgroundHandler().post(new ParseTask());
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        /**
         * A null rectangle counts as empty, e.g. a null frame bound against bounds (0,0,100,100)
         * reports a change.
         */
        private boolean hasBoundsChanged(Rect bounds) {
            if (bounds == null) {
                bounds = new Rect();
            }
            return !bounds.equals(getBounds());
        }

        @Override
        public Drawable newDrawable() {
            // Returns this same drawable instead of a copy, so every drawable made from this state
            // shares one animation.
            return GifDrawable.this;
        }

        /**
         * Runs only off the main thread, because it reads a frame file and decodes a bitmap.
         */
        final void showFrame(final int level) {
            ThreadAssert.assertNotMainThread();
            String frameFileName = decoder.getFrameFile(level).getAbsolutePath();
            Bitmap bitmap = BitmapUtils.getBitmap(frameFileName);
            if (bitmap != null && !bitmap.isRecycled()) {

                // recycle last gif frame bitmap source.
                if (previousFrame != null && previousFrame instanceof BitmapDrawable) {
                    // Recycles the bitmap from two frames back, so at most the shown frame, the
                    // one it replaced and the new bitmap are held.
                    Bitmap lastBitmap = ((BitmapDrawable) previousFrame).getBitmap();
                    if (lastBitmap != null && !lastBitmap.isRecycled()) {
                        lastBitmap.recycle();
                    }
                }

                // Update the current frame
                previousFrame = currentFrame;
                currentFrame = new BitmapDrawable(GlobalHolder.getApplicationContext().getResources(),
                        bitmap);
                currentFrame.setBounds(0, 0, currentFrame.getIntrinsicWidth(),
                        currentFrame.getIntrinsicHeight());
                // Once the first frame is set, release the main lock.
                if (previousFrame == null && bitmap != null) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
                // Routed through the overridden invalidateSelf, which posts the redraw to the main
                // thread.
                invalidateSelf();

                // Calculate the next gif frame delay.
                int delay = frameDelays[level];
                GlobalHolder.getBackgroundHandler().postDelayed(
                        new NextFrameTask(this, TAG, "Calculate the next level", level), delay);

            }
        }

        /**
         * Ready only when the decoder has loaded and there is at least one delay for every frame,
         * e.g. 12 frames with 12 delays.
         */
        private boolean isFramesReady() {
            return decoder.isReady() && this.frameDelays != null && frameDelays.length > 0
                    && frameCount == frameDelays.length;
        }

        private class ParseTask extends SafeRunnable {

            public ParseTask() {
                super(TAG, "Parse the gif file[" + gifPath + "] failed.");
            }

            /**
             * Parses the gif file into frames on the background handler, so the main thread
             * is not blocked.
             */
            @Override
            protected void execute() throws Exception {
                cleanExpiredCache();
                FileInputStream inputStream = null;
                try {
                    // A decoder that is already loaded skips reading the file; a missing file or
                    // empty path ends the task without showing a frame.
                    if (!decoder.isReady()) {
                        if (!TextUtils.isEmpty(gifPath)) {
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                inputStream = new FileInputStream(gifFile);
                                synchronized (decoder) {
                                    decoder.load(inputStream);
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    frameCount = decoder.getFrameCount();
                    frameDelays = decoder.getFrameDelays();
                    if (isFramesReady()) {
                        showFrame(0);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Parse the gif file[" + gifPath + "] by GifDecoder failed.", e);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }

            /**
             * Only folders directly inside the decoder cache whose last change is more than seven
             * days old are deleted, with their contents; plain files are left alone.
             */
            private void cleanExpiredCache() {
                // clean the expired cache files.
                File cacheDir = new File(GifDecoder.cacheDir);
                File[] cacheFiles = cacheDir.listFiles();
                if (!CollectionUtils.isEmpty(cacheFiles)) {
                    for (int i = 0; i < cacheFiles.length; i++) {
                        File cacheFile = cacheFiles[i];
                        long lastModified = cacheFile.lastModified();
                        Logger.debug(TAG, "modifyTime = " + lastModified);
                        if (cacheFile != null && cacheFile.isDirectory()) {
                            if (TimeUtils.isExpired(lastModified, TimeUtils.ONE_DAY * 7)) {
                                FileUtils.delete(cacheFile);
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Package-level bridge so InvalidateRunnable can call the base invalidateSelf on the main
     * thread.
     */
    void superInvalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public void invalidateSelf() {
        // Frames change on a background thread, but the redraw is posted so the host view is
        // invalidated on the main thread.
        MainThreadHelper.runOnMainThread(new InvalidateRunnable(this));
    }

    public void waitForReady(long timeout) {
        ThreadAssert.assertNotMainThread();
        // Waiting on the background looper would block the same handler that must show the first
        // frame, so in that case the method returns at once.
        if (Looper.myLooper() != GlobalHolder.getBackgroundHandler().getLooper()) {
            synchronized (lock) {
                try {
                    // The wait is skipped if a frame is already loaded; otherwise it ends on the
                    // first-frame notify or when the timeout runs out, whichever comes first.
                    if (state.currentFrame == null) {
                        if (timeout <= 0) {
                            timeout = waitTimeout;
                        }
                        lock.wait(timeout);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Checking the gif is ready failed.", e);
                }
            }
        }
    }
}
