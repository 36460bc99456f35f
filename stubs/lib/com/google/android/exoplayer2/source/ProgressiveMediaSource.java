package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2's ProgressiveMediaSource (not served here): hands on to media3's. */
public final class ProgressiveMediaSource {

    public static final class Factory {
        private final androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /**
         * Returns a bare MediaSource wrapping media3's source, where ExoPlayer 2 returns a
         * ProgressiveMediaSource.
         */
        public MediaSource createMediaSource(Uri uri) {
            androidx.media3.exoplayer.source.MediaSource source = factory.createMediaSource(MediaItem.fromUri(uri));
            return () -> source;
        }
    }
}
