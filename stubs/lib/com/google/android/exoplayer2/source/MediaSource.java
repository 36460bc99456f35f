package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2's MediaSource (not served here): holds the media3 source that plays. */
public interface MediaSource {
    androidx.media3.exoplayer.source.MediaSource getMediaSource();
}
