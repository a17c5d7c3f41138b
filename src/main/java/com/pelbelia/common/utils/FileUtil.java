package com.pelbelia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileUtil {

    /**
     * Downloads and decodes an image; null for an empty address or on failure.
     */
    public static Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Blocks on the network, so this must run off the main thread. The stream is closed in
        // every case.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Only I/O failures are caught here. Data that does not decode also gives null, from
            // decodeStream.
            return null;
        }
    }
}
