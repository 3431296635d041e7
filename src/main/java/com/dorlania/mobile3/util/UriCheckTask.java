/*
 * Reads all content behind a URI, hashes it with CipherUtil.digest, and tells the callback whether
 * the lowercase hex of that digest equals the expected string. Any failure to open, read or hash
 * reports false. The callback runs on whatever thread runs this task.
 */
package com.dorlania.mobile3.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class UriCheckTask implements Runnable {
    final Context context;
    final Uri uri;
    final ValueCallback callback;
    final String expected;

    public UriCheckTask(Context context, Uri uri, ValueCallback callback, String expected) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
        this.expected = expected;
    }

    @Override
    public void run() {
        try (final InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // read the whole content
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Content is read in 1024-byte chunks and kept in memory in full, so the whole file is
            // held before hashing.
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            final String hash = StringUtil.toHex(
                CipherUtil.digest(byteArrayOutputStream.toByteArray())
            );
            Logger.error(hash);
            callback.onReceiveValue(expected.equals(hash));
        } catch (Exception e) {
            callback.onReceiveValue(false);
        }
    }
}
