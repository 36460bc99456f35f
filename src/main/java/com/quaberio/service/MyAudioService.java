/*
 * Runs a started service that plays an internet audio stream from the static URL, driven by intent
 * actions: AUDIO_STREAM_ACTION starts playback, AUDIO_VOLUME_ACTION sets the music volume and
 * STOP_ACTION tears everything down. Progress goes back to listeners as broadcasts on
 * AUDIO_STREAM_ACTION, carrying SHOW_LOADING, SUCCESS, error, STOPPED or COMPLETED extras.
 * ExoPlayer is tried first, and any ExoPlayer error switches to an Android MediaPlayer on the same
 * URL. When either player becomes ready, onPrepared marks the mode as playing and starts a thread
 * that scrapes ShoutCast metadata every 5 s and broadcasts it on METADATA_ACTION. Players, mode,
 * URL and last metadata are static fields shared with other classes, so URL must be set before
 * AUDIO_STREAM_ACTION is sent. A phone-state listener stops playback during calls and restarts it
 * afterwards.
 */
package com.quaberio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quaberio.data.SharedData;
import com.quaberio.ebsfm.BuildConfig;
import com.quaberio.ebsfm.R;
import com.quaberio.main.MainActivity;
import com.quaberio.theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import net.moraleboost.streamscraper.ScrapeException;
import net.moraleboost.streamscraper.Scraper;
import net.moraleboost.streamscraper.Stream;
import net.moraleboost.streamscraper.scraper.ShoutCastScraper;

/**
 * Implements the MediaPlayer callbacks only for the fallback player built in
 * doBackupWithMediaPlayer; ExoPlayer reports through mExoPlayerEventListener instead.
 */
public class MyAudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "MyAudioService";
    /**
     * These names come from the same BuildConfig fields as SharedData's, so onStartCommand can
     * compare against either class's constants.
     */
    public static final String STOP_ACTION = BuildConfig.STOP_ACTION;
    public static final String AUDIO_VOLUME_ACTION = BuildConfig.AUDIO_VOLUME_ACTION;
    public static final String AUDIO_STREAM_ACTION = BuildConfig.AUDIO_STREAM_ACTION;
    public static final String METADATA_ACTION = BuildConfig.METADATA_ACTION;
    public static final int NOTIFICATION_ID = 234211213;
    /**
     * Set in onCreate and used by stopPlayer to cancel the playback notification.
     */
    NotificationManager nm;

    private final int RETRY_TIME = 10;
    private int mCurrRetryTime = 0;
    private final long DELAY_RETRY = 5000;
    private Handler mHandler = new Handler();

    public static final int PLAYER_STOP = 0;
    public static final int PLAYER_LOADING = 1;
    public static final int PLAYER_PLAYING = 2;
    /**
     * Goes to LOADING in initExoPlayer, to PLAYING in onPrepared, and to STOP in onError,
     * quicklyStopPlayer and stopPlayer; isMediaPlaying and the call listener read it.
     */
    public static int msPlayerMode = PLAYER_STOP;

    /**
     * Each path that creates one of these two players releases the other first, so at most one
     * holds a live player after those paths.
     */
    public static MediaPlayer mediaPlayer = null;
    public static SimpleExoPlayer exoPlayer = null;

    /**
     * Read by ExoPlayer, the fallback MediaPlayer and the metadata scraper alike.
     */
    public static String URL = null;

    /**
     * Set in onCreate; the call listener reaches stopPlayer through this reference.
     */
    private static MyAudioService msAudioService = null;
    private static Context msContext = null;

    /**
     * Overwritten for every scraped stream, so after a pass it holds the last entry of the list.
     */
    public static Stream mLastStream = null;
    /**
     * Replaced in onPrepared and flagged to stop in stopPlayer.
     */
    public static MetaDataDownloader mMetaDataDownloader = null;

    TelephonyManager telephonyManager;
    boolean isGettingCallbacks = false;


    /**
     * Returns true while loading as well as while playing, since only STOP counts as not playing.
     */
    public static boolean isMediaPlaying() {
        Log.e(TAG, "@@@ isMediaPlaying mode=" + msPlayerMode);
        return msPlayerMode != PLAYER_STOP;
    }

    /**
     * Does nothing when the path already exists; throws only when mkdirs reports failure.
     */
    public static void createDirectory(String filePath) throws Exception {
        File folder = new File(filePath); //File object for desired path

        if (!folder.exists()) { //If given path doesn't exist
            if (!folder.mkdirs()) { //if creating dirs is unsuccessfull exception is thrown
                throw new Exception("Please insert sd card");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        // Both statics are set before setPhoneListener, because the listener calls stopPlayer
        // through msAudioService.
        msContext = this;
        msAudioService = this;
        setPhoneListener();
        nm = (NotificationManager) msContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent; with no action to run
        // it simply stays sticky.
        if (intent == null || intent.getAction() == null) {
            return Service.START_STICKY;
        }
        String action = intent.getAction();
        Log.e(TAG, "onStartCommand " + action);

        if (action.equals(SharedData.AUDIO_STREAM_ACTION)) {
            // A start without a true "retry" extra, such as the restart sent by the call listener,
            // resets the retry counter to 0.
            if (!intent.getBooleanExtra("retry", false)) mCurrRetryTime = 0;

            // Setup exceptions are only printed; the mode that initExoPlayer already set to
            // LOADING is left as it is.
            try {
                initExoPlayer();
            } catch (IllegalArgumentException e) {
                System.out.println(e);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                System.out.println(e);
                e.printStackTrace();
            } catch (IOException e) {
                System.out.println(e);
                e.printStackTrace();
            }
        } else if (action.equals(AUDIO_VOLUME_ACTION)) {
            // The VOLUME extra must be a decimal integer string; see setVolume.
            setVolume(intent.getStringExtra("VOLUME"));
        } else if (action.equals(STOP_ACTION)) {
            stopPlayer();
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
    } // end onDestroy()

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //-------downloader metadata thread
    private class MetaDataDownloader extends Thread {
        /**
         * Volatile so that a flag set on another thread is seen by the loop. The flag is checked
         * only between passes, so a stopped thread may still finish a scrape, send its broadcasts
         * and sleep once more.
         */
        public volatile boolean mIsStopped = false;

        @Override
        public void run() {
            super.run();
            while (!mIsStopped) {
                Log.e(TAG, "**MetaDataDownloader*** mIsStopped=" + mIsStopped);
                // A new scraper is built on every pass.
                Scraper scraper = new ShoutCastScraper();
                try {
                    // Each pass scrapes the current URL, broadcasts every stream it finds on
                    // METADATA_ACTION and records it in mLastStream.
                    List<Stream> streams = scraper.scrape(new URI(URL));
                    Iterator<Stream> iterator = streams.iterator();
                    while (iterator.hasNext()) {
                        Stream stream = iterator.next();
                        mLastStream = stream;
                        Log.e(TAG, stream.toString());
                        //send broadcast metadata
                        Intent intent = new Intent(METADATA_ACTION);
                        intent.putExtra("stream", stream);
                        sendBroadcast(intent);
                    }
                } catch (ScrapeException e) {
                    // Scrape and URI errors are logged and the loop goes on to the next pass after
                    // the sleep.
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                try {
                    // Polls every 5000 ms.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "@@@@**MetaDataDownloader*** mIsStopped=" + mIsStopped);
        }
    }


    //-----------------------exo player
    private void initExoPlayer() throws IllegalArgumentException,
            IllegalStateException, IOException {
        Log.e(TAG, "initExoPlayer " + URL);
        msPlayerMode= PLAYER_LOADING;
        //send broadcast loading start
        Intent intent = new Intent(AUDIO_STREAM_ACTION);
        // Tells listeners to show the loading state before any player work starts.
        intent.putExtra("SHOW_LOADING", true);
        sendBroadcast(intent);

        // Drops any earlier player so that only one instance ever plays.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        exoPlayer = new SimpleExoPlayer.Builder(this).build();

        exoPlayer.addListener(mExoPlayerEventListener);
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getClass().getSimpleName()));
        // This is the MediaSource representing the media to be played.
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(URL));
        // prepare starts buffering; with play-when-ready set, audio begins once the player is
        // ready, and readiness arrives through mExoPlayerEventListener.
        exoPlayer.prepare(mediaSource);

        exoPlayer.setPlayWhenReady(true);

        //notification
        // Create an explicit intent for an Activity in your app
        Intent intentNotify = new Intent(msContext, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse and update the same
        // PendingIntent instead of adding new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(msContext, 0, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel ID is the app-name string, so changing that string creates a separate
        // channel.
        String CHANNEL_ID = getString(R.string.app_name);

        // Create the NotificationChannel, but only on API 26+ because
// the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = "Best radio in Surabaya";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(ThemeManager.getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Playing...")
                .setTicker(ThemeManager.getStationName())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The notification is posted with notify, not startForeground. Reusing NOTIFICATION_ID
        // replaces the previous one, and stopPlayer cancels it by the same ID.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Reached from onPlayerError. It releases ExoPlayer and prepares a MediaPlayer on the same URL
     * asynchronously, and success arrives in onPrepared(MediaPlayer).
     */
    private void doBackupWithMediaPlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            Log.e(TAG, "!!!!!!!!!TRIED WITH MEDIA PLAYER URL=" + URL);
            mediaPlayer.setDataSource(URL);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // The prepared, error and completion listeners are registered before prepareAsync so
            // that none of its callbacks can be missed.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Returning false marks every info event as unhandled, so nothing is done with
                    // them.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On a setup failure onError reports the error and sets STOP, while mediaPlayer still
            // holds the failed instance.
            onError(mediaPlayer, 0, 0);
        }

    }

    /**
     * Only state changes and errors are acted on; the other callbacks are empty.
     */
    Player.EventListener mExoPlayerEventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e(TAG, "@@@@@@@@@@@@@@ onPlayerStateChanged playWhenReady=" + playWhenReady + ", playbackState=" + playbackState + " @@@@@@@@@@");
            // Only the ready state counts as prepared. Each return to it after buffering runs
            // onPrepared again, which restarts the metadata thread.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                //send loaded ,success to show stop button than play button!!
                onPrepared();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // ExoPlayer gets no second attempt; after the switch, a MediaPlayer failure ends in
            // onError.
            doBackupWithMediaPlayer();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the MediaPlayer itself, then runs the bookkeeping shared with ExoPlayer.
        mp.start();
        onPrepared();


    }

    /**
     * Common success path for both players: updates state, broadcasts SUCCESS and restarts
     * metadata polling.
     */
    public void onPrepared() {
        Log.e(TAG, "*****onPrepared");
        if (exoPlayer != null) Log.e(TAG, "onPrepared with exoPlayer");
        if (mediaPlayer != null) Log.e(TAG, "onPrepared with mediaPlayer");
        // After quicklyStopPlayer both fields are null, so a late callback from a released player
        // is ignored here.
        if (mediaPlayer == null && exoPlayer == null) {
            Log.e(TAG, "onPrepared ---false callback");
            return;
        }
        isGettingCallbacks = true;
        mCurrRetryTime = 0;
        msPlayerMode = PLAYER_PLAYING;

        //send success don't show loading on stop button!!
        Intent intent = new Intent(AUDIO_STREAM_ACTION);
        intent.putExtra("SUCCESS", true);
        sendBroadcast(intent);

        // The old thread is only flagged and not joined, so it can overlap briefly with the new
        // one until its current pass ends.
        if (mMetaDataDownloader != null) {
            Log.e(TAG, "onPrepared --metadownloader STOP!!");
            mMetaDataDownloader.mIsStopped = true;
            mMetaDataDownloader = null;
        } else {
            Log.e(TAG, "onPrepared --metadownloader is null!!");
        }
        //start to get metadata-current SONG DOWNLOADER
        mMetaDataDownloader = new MetaDataDownloader();
        mMetaDataDownloader.start();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer onError");
        msPlayerMode = PLAYER_STOP;
        Intent intent = new Intent(AUDIO_STREAM_ACTION);
        intent.putExtra("error", getString(R.string.error_streaming));
        sendBroadcast(intent);
        return false;
    }

    private void setVolume(String vol) {
        Log.e(TAG, "!!!!!!!!!!setVolume " + vol);
        // The parsed value is used directly as the STREAM_MUSIC index, for example "7" sets index
        // 7; flag 0 means no system volume UI is shown.
        int position = Integer.parseInt(vol);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, position, 0);
    }

    /**
     * Static so that other classes can release both players and reset the mode; it leaves the
     * metadata thread, the notification and the service running.
     */
    public static void quicklyStopPlayer() {
        Log.e(TAG, "quicklyStopPlayer");
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        msPlayerMode = PLAYER_STOP;
    }

    /**
     * Stops metadata polling, releases the players, removes the notification and ends the service.
     */
    private void stopPlayer() {

        Log.e(TAG, "*****stopPlayer******");
        if (mMetaDataDownloader != null) {
            Log.e(TAG, "stopPlayer --metadownloader STOP!!");
            mMetaDataDownloader.mIsStopped = true;
            mMetaDataDownloader = null;
        } else {
            Log.e(TAG, "stopPlayer --metadownloader is null!!");
        }

        // Players are released first so that a late prepared callback finds both null and is
        // ignored.
        quicklyStopPlayer();
        nm.cancel(NOTIFICATION_ID);
        msPlayerMode = PLAYER_STOP;
        // stopSelf returns before the service is destroyed, so the STOPPED broadcast below still
        // goes out.
        stopSelf();

        Intent intent = new Intent(AUDIO_STREAM_ACTION);
        intent.putExtra("STOPPED", true);
        sendBroadcast(intent);
    } // end stopPlayer()

    private void setPhoneListener() {
        Log.e(TAG, "setPhoneListener");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(new PhoneStateListener() {
                // Remembers whether a call interrupted playback, so that playback can resume when
                // the phone goes idle.
                private boolean isPreviouslyPlaying;

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Example: if playing when a call rings, playback stops and the flag is set to
                    // true. Answering gives OFFHOOK while the mode is already STOP, so the flag
                    // stays true, and hanging up gives IDLE, which restarts the stream.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {

                        Log.e(TAG, "#####################CALL_STATE_RINGING#####################");
                        // Pause the player
                        if (msPlayerMode != PLAYER_STOP) {
                            Log.e(TAG, "-stop player");
                            isPreviouslyPlaying = true;
                            // This is the full stop, including stopSelf, not just a pause.
                            msAudioService.stopPlayer();
                        } else {
                            Log.e(TAG, "-not playing. ignore");
                            isPreviouslyPlaying = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e(TAG, "#########################CALL_STATE_IDLE########################");
                        // A new AUDIO_STREAM_ACTION start reuses the static URL and, lacking the
                        // retry extra, resets the retry counter.
                        if (isPreviouslyPlaying) {
                            Log.e(TAG, "-play now!!!!!");
                            isPreviouslyPlaying = false;
                            Intent intent = new Intent(MyAudioService.this, MyAudioService.class);
                            intent.setAction(SharedData.AUDIO_STREAM_ACTION);
                            startService(intent);
                        } else {
                            Log.e(TAG, "-previous not play!!!!!");
                        }

                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Log.e(TAG, "#######################CALL_STATE_OFFHOOK##################");
                        // Pause the player
                        if (msPlayerMode != PLAYER_STOP) {
                            Log.e(TAG, "-stop player");
                            isPreviouslyPlaying = true;
                            msAudioService.stopPlayer();
                        } else {
                            Log.e(TAG, "-not playing. ignore");
                        }
                    } else {
                        Log.e(TAG, "#######################" + state + "##################");
                    }


                    super.onCallStateChanged(state, incomingNumber);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "##########onCompletion##########");
        Intent intent = new Intent(AUDIO_STREAM_ACTION);
        intent.putExtra("COMPLETED", true);
        sendBroadcast(intent);
    }
}
