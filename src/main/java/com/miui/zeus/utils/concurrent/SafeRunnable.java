package com.miui.zeus.utils.concurrent;

import com.miui.zeus.logger.Logger;

/**
 * A Runnable that logs whatever its work throws, so that it does not end the thread it runs on.
 */
public abstract class SafeRunnable implements Runnable {
    private final String tag;
    private final String message;

    public SafeRunnable(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Logger.error(tag, message, t);
        }
    }

    protected abstract void execute() throws Exception;
}
