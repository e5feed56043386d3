/*
 * closeQuietly skips null and swallows only IOException; a RuntimeException thrown by close still
 * propagates.
 */
package com.miui.zeus.utils.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do when closing fails.
            }
        }
    }
}
