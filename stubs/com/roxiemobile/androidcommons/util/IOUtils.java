// Small working replacement for RoxieMobile androidcommons (no registry serves it): stream copies
// and asset reads. A missing asset reads as null.
package com.roxiemobile.androidcommons.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class IOUtils {

    private IOUtils() {}

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(in, output);
            return output.toByteArray();
        }
    }

    public static byte[] loadAsset(Context context, String path) {
        try {
            return toByteArray(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String loadAssetAsString(Context context, String path, Charset charset) {
        byte[] data = loadAsset(context, path);
        return (data == null) ? null : new String(data, charset);
    }
}
