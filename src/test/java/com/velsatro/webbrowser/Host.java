package com.velsatro.webbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The host's part in the tests: lets the main looper run while background work finishes. */
public final class Host {

    /** The website's port in website_link and the other links of the build's strings. */
    public static final int WEBSITE_PORT = 8479;

    private Host() {}

    /**
     * Polls the condition, each round running 200 ms of looper time and sleeping 20 ms of real
     * time so background threads can move on.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because the looper's clock is fake and jumps with
        // idleFor. The test fails after 20 real seconds.
        final long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A configuration that lists this app and one other, and offers this app's version 2 as an update of the given type. */
    public static String config(String updateType, String versionName) {
        // The links spell out 8479 and do not use WEBSITE_PORT, so changing the constant leaves
        // them unchanged.
        return "{\"applications\": ["
                + app("com.velsatro.webbrowser", "Web Browser", "1.0", 1)
                + ", " + app("com.example.other", "Other", "3.1", 7) + "],"
                + " \"application_update\": {\"id\": \"com.velsatro.webbrowser\", \"type\": \"" + updateType + "\","
                + " \"release\": {\"version_name\": \"" + versionName + "\", \"version_code\": 2,"
                + " \"link\": \"http://localhost:8479/browser.apk\"}}}";
    }

    private static String app(String id, String title, String versionName, int versionCode) {
        // A size of 1572864 bytes is 1.5 × 1024 × 1024, which the app list shows as "1.5 MB".
        return "{\"id\": \"" + id + "\", \"details\": {\"title\": \"" + title + "\","
                + " \"icon_link\": \"http://localhost:8479/" + id + ".png\", \"summary\": \"An app\"},"
                + " \"release\": {\"version_name\": \"" + versionName + "\", \"version_code\": " + versionCode + ","
                + " \"link\": \"http://localhost:8479/" + id + ".apk\", \"size\": 1572864}}";
    }

    /** Makes root the storage replacement's folder and puts the given configuration there. */
    public static void storeConfig(File root, String config) throws IOException {
        // The property is JVM-wide and stays set for later tests in the same JVM.
        System.setProperty(FirebaseStorage.ROOT_PROPERTY, root.getPath());
        final File stored = new File(root, "webbrowser-storage/webbrowser/production/application_config.json");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip with a vendor_assets folder holding the given files (path under it -> content). */
    public static byte[] vendorAssetsZip(Map<String, String> files) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The directory entry comes first, so the zip has vendor_assets/ even when files is
            // empty.
            zip.putNextEntry(new ZipEntry("vendor_assets/"));
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry("vendor_assets/" + file.getKey()));
                // Each entry is closed by the next putNextEntry or by closing the stream.
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Read only after the try block closes the zip, which writes the central directory. Bytes
        // taken earlier would be an incomplete archive.
        return bytes.toByteArray();
    }
}
