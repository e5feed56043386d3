package com.miui.zeus.gif;

import com.miui.zeus.utils.concurrent.SafeRunnable;

/**
 * Shows the frame after level, and the first again after the last, so the GIF loops. While the
 * drawable's autoPlay is off, no further frame is shown and the current one stays.
 */
class NextFrameTask extends SafeRunnable {
    private final GifDrawable.GifState state;
    private final int level;

    NextFrameTask(GifDrawable.GifState state, String tag, String message, int level) {
        super(tag, message);
        this.state = state;
        this.level = level;
    }

    @Override
    protected void execute() throws Exception {
        // newDrawable hands back the drawable that owns this state.
        if (((GifDrawable) state.newDrawable()).autoPlay) {
            // With 3 frames, level 2 gives (2 + 1) % 3 = 0, the first frame. A frameCount of 0
            // throws, and run logs it.
            state.showFrame((level + 1) % state.frameCount);
        }
    }
}
