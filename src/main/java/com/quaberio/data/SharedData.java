/*
 * Collects app-wide constants: the broadcast action names and default theme come from the
 * generated BuildConfig, alongside the splash resources and timing intervals in milliseconds.
 */
package com.quaberio.data;

import android.graphics.Color;

import com.quaberio.ebsfm.BuildConfig;
import com.quaberio.ebsfm.R;

public class SharedData {
    public static final int DEFAULT_THEME = BuildConfig.DEFAULT_THEME;
    public static final String STOP_ACTION = BuildConfig.STOP_ACTION;
    public static final String AUDIO_VOLUME_ACTION = BuildConfig.AUDIO_VOLUME_ACTION;
    public static final String AUDIO_STREAM_ACTION = BuildConfig.AUDIO_STREAM_ACTION;
    public static final String METADATA_ACTION = BuildConfig.METADATA_ACTION;

    public static final int SPLASH_LOGO = R.drawable.logo_splash;

    /**
     * Color.parseColor runs once when the class loads, so a malformed color string in the build
     * config makes class initialization throw.
     */
    public static final int SPLASH_BG_COLOR = Color.parseColor(BuildConfig.SPLASH_BG_COLOR);
    public static final long AUTO_SLIDE_BANNER_TIME = 5000;
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    public static final long AUTO_UPDATE = 1000 * 60 * 5;//5min
    public static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

}
