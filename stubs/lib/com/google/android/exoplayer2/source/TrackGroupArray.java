package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2's TrackGroupArray (not served here): only a listener's parameter type. */
public final class TrackGroupArray {
}
