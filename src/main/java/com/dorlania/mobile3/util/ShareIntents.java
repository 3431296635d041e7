package com.dorlania.mobile3.util;

import android.content.Intent;

public final class ShareIntents {

    /**
     * Shares a link to the app as text.
     */
    public static Intent createShareIntent() {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dorlania.mobile3");
    }

    /**
     * Picks a file of any type that can be opened as a stream.
     */
    public static Intent createGetContentIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
    }
}
