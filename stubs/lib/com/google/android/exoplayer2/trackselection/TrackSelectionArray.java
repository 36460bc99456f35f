package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's TrackSelectionArray (not served here): only a listener's parameter type. */
public final class TrackSelectionArray {
}
