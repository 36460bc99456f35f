package com.google.android.exoplayer2.extractor;

import androidx.media3.extractor.Extractor;

/** Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served here): hands on to media3's. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new androidx.media3.extractor.DefaultExtractorsFactory().createExtractors();
    }
}
