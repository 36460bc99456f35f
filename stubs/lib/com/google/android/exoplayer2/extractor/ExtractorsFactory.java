package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2's ExtractorsFactory (not served here): media3's. */
public interface ExtractorsFactory extends androidx.media3.extractor.ExtractorsFactory {
}
