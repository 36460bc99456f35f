/*
 * Exercises MyAudioService through Robolectric's service controller against the loopback station
 * server. The server is shared by every test and bound to a free port. Each test sends its start
 * intents to one lazily built service instance and collects the service's broadcasts with a
 * receiver on the application. It then polls the main looper until the wanted broadcast or state
 * appears. Much of the service's state is static (URL, player mode, players, last stream), so
 * @After sends STOP_ACTION whenever a service was built, keeping playback from running into the
 * next test.
 */
package com.quaberio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.quaberio.Host;
import com.quaberio.ebsfm.R;
import com.quaberio.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import net.moraleboost.streamscraper.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import shoutcast.StationServer;

@RunWith(RobolectricTestRunner.class)
public class MyAudioServiceTest {
    /**
     * The comma checks that a title survives the status line, whose title is everything after the
     * sixth comma. With one client the server's line reads 1,1,1,100,1,128,Artist - Title, live.
     */
    private static final String TITLE = "Artist - Title, live";
    private static HttpServer station;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<MyAudioService> controller;

    @BeforeClass
    public static void startStation() throws Exception {
        // Port 0 lets the system pick a free port, and stationUrl reads the chosen one back from
        // the server.
        station = StationServer.start(0, TITLE);
    }

    @AfterClass
    public static void stopStation() {
        // A delay of 0 stops the server without waiting for the open exchanges to finish.
        station.stop(0);
    }

    @Before
    public void listen() {
        // Robolectric resets its shadow state between tests, so the decoder is installed again
        // before each one.
        Host.installMp3Decoder();
        IntentFilter filter = new IntentFilter(MyAudioService.AUDIO_STREAM_ACTION);
        filter.addAction(MyAudioService.METADATA_ACTION);
        // Every AUDIO_STREAM_ACTION and METADATA_ACTION broadcast is kept in arrival order, so a
        // test can look at the first, the last or any match.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void stop() {
        if (controller != null) {
            // Only a test that built a service has anything to stop. Stopping it here keeps a
            // player and static state from leaking into the next test.
            start(new Intent(MyAudioService.STOP_ACTION));
        }
    }

    private void start(Intent intent) {
        if (controller == null) {
            // The service is created once, with the first intent. Every intent, including that
            // first one, then goes through startCommand on the same instance.
            controller = Robolectric.buildService(MyAudioService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private Intent await(Predicate<Intent> wanted) throws InterruptedException {
        // Polls for up to 15 s. On timeout the lookup below finds nothing and null is returned,
        // which callers assert against.
        Host.idleUntil(() -> broadcasts.stream().anyMatch(wanted), 15_000);
        return broadcasts.stream().filter(wanted).findFirst().orElse(null);
    }

    private void play(String url) throws InterruptedException {
        MyAudioService.URL = url;
        start(new Intent(MyAudioService.AUDIO_STREAM_ACTION));
        // Returns only after a SUCCESS broadcast, so callers can check the playing state at once.
        assertNotNull(await(intent -> intent.hasExtra("SUCCESS")));
    }

    private static String stationUrl() {
        // The port is read from the running server because it was bound to port 0.
        return "http://localhost:" + station.getAddress().getPort() + "/";
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MyAudioService.NOTIFICATION_ID);
    }

    @Test
    public void playShowsLoadingThenSuccessAndPostsTheNotification() throws Exception {
        play(stationUrl());

        // The loading broadcast has to come first, before the SUCCESS that play waited for.
        assertTrue(broadcasts.get(0).getBooleanExtra("SHOW_LOADING", false));
        assertTrue(MyAudioService.isMediaPlaying());
        Notification notification = notification();
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Playing...", shadowOf(notification).getContentText());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void playingBroadcastsTheStationsTitle() throws Exception {
        // Cleared first, so the last assertion cannot pass on a stream left by an earlier test.
        MyAudioService.mLastStream = null;
        play(stationUrl());

        Intent metadata = await(intent -> MyAudioService.METADATA_ACTION.equals(intent.getAction()));
        assertEquals(TITLE, ((Stream) metadata.getSerializableExtra("stream")).getCurrentSong());
        assertEquals(TITLE, MyAudioService.mLastStream.getCurrentSong());
    }

    @Test
    public void anExoPlayerErrorFallsBackToMediaPlayer() throws Exception {
        String unreachable;
        // A port that was just bound and then released has nothing listening, so connecting to it
        // is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = "http://localhost:" + socket.getLocalPort() + "/";
        }
        MyAudioService.URL = unreachable;
        start(new Intent(MyAudioService.AUDIO_STREAM_ACTION));
        Intent error = await(intent -> intent.hasExtra("error"));
        assertEquals(app.getString(R.string.error_streaming), error.getStringExtra("error"));
        assertFalse(MyAudioService.isMediaPlaying());
        // A failed start must not also report success.
        assertFalse(broadcasts.stream().anyMatch(intent -> intent.hasExtra("SUCCESS")));

        // Registers media info for the unreachable address so that Robolectric's MediaPlayer can
        // prepare it: a one-hour duration (3,600,000 ms) and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unreachable), new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        // Cleared so that the last broadcast checked below comes from this second attempt.
        broadcasts.clear();
        start(new Intent(MyAudioService.AUDIO_STREAM_ACTION));
        // The second start with the same address is expected to play through the service's
        // MediaPlayer, so the wait watches that player.
        Host.idleUntil(() -> MyAudioService.mediaPlayer != null && MyAudioService.mediaPlayer.isPlaying(), 15_000);
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("SUCCESS", false));
        assertTrue(MyAudioService.isMediaPlaying());

        MediaPlayer fallback = MyAudioService.mediaPlayer;
        start(new Intent(MyAudioService.AUDIO_STREAM_ACTION));
        // END is the state a MediaPlayer enters on release(), so this shows that a new start
        // releases the fallback player it replaces.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fallback).getState());
    }

    @Test
    public void stopEndsPlaybackAndRemovesTheNotification() throws Exception {
        // The count is taken before playing, so threads that earlier tests have not yet ended are
        // part of the baseline.
        long threads = playbackThreads();
        play(stationUrl());
        // A second start while playing, so the stop must clean up after both starts.
        start(new Intent(MyAudioService.AUDIO_STREAM_ACTION));

        start(new Intent(MyAudioService.STOP_ACTION));
        assertNotNull(await(intent -> intent.getBooleanExtra("STOPPED", false)));
        assertNull(notification());
        assertFalse(MyAudioService.isMediaPlaying());
        assertNull(MyAudioService.exoPlayer);
        assertNull(MyAudioService.mediaPlayer);
        // Passes once the ExoPlayer playback threads from both starts have ended, waiting up to 5
        // s.
        assertTrue(Host.idleUntil(() -> playbackThreads() <= threads, 5_000));
    }

    private static long playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void aCallStopsPlaybackAndItsEndRestartsIt() throws Exception {
        play(stationUrl());
        // The shadow of the service's own TelephonyManager lets the test change the call state the
        // service listens to.
        ShadowTelephonyManager phone = shadowOf(controller.get().telephonyManager);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // Checked straight after the ring, without idling the looper, so playback must stop within
        // the call-state callback itself.
        assertFalse(MyAudioService.isMediaPlaying());
        assertNull(MyAudioService.exoPlayer);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // The restart goes out as a startService from the application, which Robolectric records
        // without delivering. The service is therefore still stopped at the next ring.
        assertEquals(MyAudioService.AUDIO_STREAM_ACTION, shadowOf(app).getNextStartedService().getAction());

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Ringing while already stopped must not queue a restart when the call ends.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void volumeSetsTheMusicStream() {
        // The VOLUME extra travels as text: "7" must set the music stream to 7.
        start(new Intent(MyAudioService.AUDIO_VOLUME_ACTION).putExtra("VOLUME", "7"));

        assertEquals(7, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void createDirectoryMakesMissingPathsAndFailsWhereItCannot() throws Exception {
        File nested = new File(folder.getRoot(), "a/b/c");
        MyAudioService.createDirectory(nested.getPath());
        assertTrue(nested.isDirectory());
        // A second call on a directory that already exists must not throw.
        MyAudioService.createDirectory(nested.getPath());

        File underAFile = new File(folder.newFile("file"), "dir");
        // A path under a regular file cannot be made, and createDirectory must throw there.
        assertThrows(Exception.class, () -> MyAudioService.createDirectory(underAFile.getPath()));
    }

    @Test
    public void aStickyRestartWithoutAnIntentPlaysNothing() {
        controller = Robolectric.buildService(MyAudioService.class).create();

        // A null intent, as Android passes when it restarts a sticky service, must return
        // START_STICKY and neither broadcast nor play.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertTrue(broadcasts.isEmpty());
        assertFalse(MyAudioService.isMediaPlaying());
    }
}
