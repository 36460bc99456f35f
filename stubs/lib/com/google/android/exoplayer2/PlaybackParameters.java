package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's PlaybackParameters (not served here): only a listener's parameter type. */
public final class PlaybackParameters {
}
