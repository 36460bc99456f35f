package com.google.android.exoplayer2;

import androidx.media3.common.PlaybackException;

/** Stand-in for ExoPlayer 2's ExoPlaybackException (not served here): carries media3's error. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(PlaybackException cause) {
        super(cause.getMessage(), cause);
    }
}
