/*
 * Turns a GIF into numbered PNG frame files and a matching array of frame delays, shared by every
 * caller of the same path. create hands back one cached decoder per path string. load parses the
 * stream with Glide's decoder, writes frame i to i.png under the path's folder, then sets ready.
 * The getters read those results, so they belong after isReady returns true.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes a GIF with Glide's StandardGifDecoder and writes each frame as a PNG file into this
 * GIF's own subfolder of cacheDir. One decoder serves every drawable of the same path.
 */
class GifDecoder {
    /**
     * Computed once, when the class loads, from GlobalHolder's context. setApplicationContext must
     * therefore run before GifDecoder is first used, or getApplicationContext returns null and
     * this line throws.
     */
    static String cacheDir =
            new File(GlobalHolder.getApplicationContext().getCacheDir(), "gif").getAbsolutePath();

    /**
     * Guarded by create's lock and keyed by the exact path string, so two drawables of one path
     * share one decoder and one folder.
     */
    private static final Map<String, GifDecoder> decoders = new HashMap<>();

    private final File frameDir;
    private int[] frameDelays;
    /**
     * Written after frameDelays and declared volatile, so a thread that reads true also sees the
     * finished delays.
     */
    private volatile boolean ready;

    private GifDecoder(String gifPath) {
        // The folder name is the path's hash in hex: "a" hashes to 97, giving folder "61". A null
        // path uses the hash of "null".
        frameDir = new File(cacheDir, Integer.toHexString(String.valueOf(gifPath).hashCode()));
    }

    static synchronized GifDecoder create(String gifPath) {
        GifDecoder decoder = decoders.get(gifPath);
        if (decoder == null) {
            decoder = new GifDecoder(gifPath);
            decoders.put(gifPath, decoder);
        }
        return decoder;
    }

    boolean isReady() {
        return ready;
    }

    void load(InputStream inputStream) throws IOException {
        // Another drawable of the same path may have loaded it while this one waited for the lock.
        if (ready) {
            return;
        }
        StandardGifDecoder gif = new StandardGifDecoder(new FrameProvider());
        // available() is passed as the content length hint. Any status other than STATUS_OK aborts
        // before the folder or any file is written.
        if (gif.read(inputStream, inputStream.available()) != StandardGifDecoder.STATUS_OK) {
            throw new IOException("The gif could not be read.");
        }
        frameDir.mkdirs();
        int[] delays = new int[gif.getFrameCount()];
        for (int i = 0; i < delays.length; i++) {
            // advance must come first: it moves the decoder onto frame i, so getNextFrame and
            // getNextDelay then return frame i's bitmap and delay.
            gif.advance();
            Bitmap frame = gif.getNextFrame();
            delays[i] = gif.getNextDelay();
            FileOutputStream outputStream = new FileOutputStream(getFrameFile(i));
            try {
                // PNG is lossless, so the quality of 100 has no effect. The finally block closes
                // the stream even when compress throws.
                frame.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        }
        frameDelays = delays;
        ready = true;
    }

    int getFrameCount() {
        // frameDelays is null until load finishes, so this throws NullPointerException if called
        // before isReady is true.
        return frameDelays.length;
    }

    int[] getFrameDelays() {
        // Returns the array itself, so a change by one caller reaches every drawable sharing this
        // decoder.
        return frameDelays;
    }

    File getFrameFile(int index) {
        return new File(frameDir, index + ".png");
    }

    /**
     * Allocates a fresh buffer on each request and ignores releases, leaving reclaiming to the
     * garbage collector.
     */
    private static class FrameProvider
            implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
