package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2's DataSource (not served here): its factory is media3's. */
public interface DataSource {

    interface Factory extends androidx.media3.datasource.DataSource.Factory {
    }
}
