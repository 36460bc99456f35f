package com.google.android.exoplayer2.util;

import android.content.Context;

/** Stand-in for ExoPlayer 2's Util (not served here): hands on to media3's. */
public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return androidx.media3.common.util.Util.getUserAgent(context, applicationName);
    }
}
