/*
 * Locates and overwrites files in the app's private files directory.
 */
package com.melteno.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Path of the file called name in the app's files directory.
     */
    public static String getFilePath(Context context, String name) {
        // Only builds the path; the file does not need to exist.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /**
     * Replaces the file's content with text (UTF-8); false when it cannot be written.
     */
    public static boolean writeFile(String path, String text) {
        // FileOutputStream creates the file or truncates an existing one; a missing parent
        // directory or a failed write raises IOException, reported as false.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
