package com.google.android.exoplayer2.upstream;

import android.content.Context;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

/** Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served here): hands on to media3's DefaultDataSource. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DefaultDataSource.Factory factory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        factory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
    }

    /**
     * Returns media3's DataSource, not an ExoPlayer 2 DataSource as the library does.
     */
    @Override
    public androidx.media3.datasource.DataSource createDataSource() {
        return factory.createDataSource();
    }
}
