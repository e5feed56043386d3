/*
 * Runs the base Drawable invalidation for a GifDrawable when posted to the main thread.
 */
package com.miui.zeus.gif;

class InvalidateRunnable implements Runnable {

    final GifDrawable owner;

    InvalidateRunnable(GifDrawable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.superInvalidateSelf();
    }
}
