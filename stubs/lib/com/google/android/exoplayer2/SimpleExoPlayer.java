package com.google.android.exoplayer2;

import android.content.Context;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.exoplayer2.source.MediaSource;

/** Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here): hands each call on to a media3 ExoPlayer. */
public class SimpleExoPlayer {
    private final ExoPlayer player;

    private SimpleExoPlayer(ExoPlayer player) {
        this.player = player;
    }

    /** Reports media3's play-when-ready and state changes, and its errors, as ExoPlayer 2 does. */
    public void addListener(Player.EventListener listener) {
        // Only state changes and errors are passed on. The listener's other callbacks, such as
        // onLoadingChanged, are never called here, unlike in ExoPlayer 2, which calls them too.
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                listener.onPlayerError(new ExoPlaybackException(error));
            }
        });
    }

    public void prepare(MediaSource mediaSource) {
        player.setMediaSource(mediaSource.getMediaSource());
        player.prepare();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(new ExoPlayer.Builder(context).build());
        }
    }
}
