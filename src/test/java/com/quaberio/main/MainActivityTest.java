/*
 * Checks MainActivity on its own, with no service running. Intents the screen starts are read back
 * from Robolectric's record of startService calls. The service's replies are faked by broadcasting
 * the same intents the receiver listens for. One test covers play, success, metadata and volume;
 * the other covers stop, loading and error.
 */
package com.quaberio.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaberio.data.SharedData;
import com.quaberio.ebsfm.R;
import com.quaberio.service.MyAudioService;

import net.moraleboost.streamscraper.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets a freshly set-up activity
     * whose receiver onResume has registered.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);
    private final Button play = activity.findViewById(R.id.play);
    private final TextView status = activity.findViewById(R.id.status);

    private void receive(Intent intent) {
        activity.sendBroadcast(intent);
        // The broadcast is queued on the main looper, and idling the looper runs onReceive before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenDrivesTheServiceAndShowsWhatItBroadcasts() {
        play.performClick();
        assertEquals(activity.getString(R.string.stream_url), MyAudioService.URL);
        // The service is never started here; the intent is only recorded, and it is read back from
        // the shadow.
        assertEquals(SharedData.AUDIO_STREAM_ACTION, shadow.getNextStartedService().getAction());

        receive(new Intent(SharedData.AUDIO_STREAM_ACTION).putExtra("SUCCESS", true));
        assertEquals(activity.getString(R.string.stop), play.getText().toString());
        // The last constructor argument is the current song, which the receiver copies into the
        // status text.
        receive(new Intent(SharedData.METADATA_ACTION).putExtra("stream", new Stream(1, 1, 1, 100, 1, 128, "Artist - Title")));
        assertEquals("Artist - Title", status.getText().toString());

        ((SeekBar) activity.findViewById(R.id.volume)).setProgress(5);
        // The listener sends on every setProgress from code, passing the level as a string, here
        // "5".
        Intent volume = shadow.getNextStartedService();
        assertEquals(SharedData.AUDIO_VOLUME_ACTION, volume.getAction());
        assertEquals("5", volume.getStringExtra("VOLUME"));
    }

    @Test
    public void whilePlayingTheButtonStopsAndAnErrorShowsItsMessage() {
        // The service's static mode is set only around the click and restored before any
        // assertion, so a failing assertion cannot leave it set for other tests.
        MyAudioService.msPlayerMode = MyAudioService.PLAYER_PLAYING;
        play.performClick();
        MyAudioService.msPlayerMode = MyAudioService.PLAYER_STOP;
        assertEquals(SharedData.STOP_ACTION, shadow.getNextStartedService().getAction());

        receive(new Intent(SharedData.AUDIO_STREAM_ACTION).putExtra("SHOW_LOADING", true));
        assertEquals(activity.getString(R.string.loading), play.getText().toString());
        // An intent with neither SHOW_LOADING nor SUCCESS falls to the stopped branch: its error
        // text goes to the status and the button reads play.
        receive(new Intent(SharedData.AUDIO_STREAM_ACTION).putExtra("error", "No stream"));
        assertEquals("No stream", status.getText().toString());
        assertEquals(activity.getString(R.string.play), play.getText().toString());
    }
}
