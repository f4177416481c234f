package com.valredor.rider.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file reads and writes.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The file's bytes, or null when it does not exist.
     */
    public static byte[] readBytes(File file) throws IOException {
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * Replaces the file's content with the text in UTF-8.
     */
    public static void writeString(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
