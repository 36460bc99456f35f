/*
 * Drives the app end to end through its screen. It installs the host's MP3 decoder, builds
 * MainActivity, presses play and moves the volume, and, if the service is playing, presses play
 * again to stop. After each step it prints the button, the status text and the notification.
 * Robolectric only records startService calls, so the test forwards them itself to one
 * MyAudioService built on the first intent. Each wait polls the main looper through Host.idleUntil
 * and forwards any pending intents on every poll.
 */
package com.quaberio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaberio.ebsfm.R;
import com.quaberio.main.MainActivity;
import com.quaberio.service.MyAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app in Robolectric, its host here: `mvn -q test -Dtest=RunApp`, with the station server
 * of stubs/server started first. It launches MainActivity and uses it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private ServiceController<MyAudioService> service;
    private MainActivity activity;

    /** Hands the intents that the app sent with startService to the service, as Android does. */
    private boolean startServices() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (service == null) {
                // Built once, on the first intent, and reused, so every later command reaches the
                // same instance, as it would on a device where the service is already running.
                service = Robolectric.buildService(MyAudioService.class).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        // Always false, so in idleUntil(() -> startServices() || cond) it forwards pending intents
        // on every poll while only cond decides when to stop.
        return false;
    }

    private void show(String step) {
        Button play = activity.findViewById(R.id.play);
        TextView status = activity.findViewById(R.id.status);
        // Looked up by the service's notification id. It is null when nothing is posted, and is
        // then printed as none.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(MyAudioService.NOTIFICATION_ID);
        System.out.println(step + ": button [" + play.getText() + "], text \"" + status.getText() + "\", notification "
                + (notification == null ? "none" : shadowOf(notification).getContentTitle() + " / "
                + shadowOf(notification).getContentText()));
    }

    @Test
    public void run() throws Exception {
        Host.installMp3Decoder();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button play = activity.findViewById(R.id.play);
        TextView status = activity.findViewById(R.id.status);
        show("Started");

        play.performClick();
        // Stops as soon as the status text fills with a song title or an error. The result is
        // ignored, so after 15 s without either the run still goes on.
        Host.idleUntil(() -> startServices() || status.length() > 0, 15_000);
        show("Play pressed");

        ((SeekBar) activity.findViewById(R.id.volume)).setProgress(4);
        // The progress change queued a volume intent that only startServices delivers, so the
        // service gets it before the music volume is read below.
        startServices();
        System.out.println("Volume moved: music at " + activity.getSystemService(AudioManager.class)
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        if (MyAudioService.isMediaPlaying()) {
            play.performClick();
            // Waits up to 5 s for the stop intent to be delivered and for the receiver to turn the
            // button back to play.
            Host.idleUntil(() -> startServices() || play.getText().equals(activity.getString(R.string.play)), 5_000);
            show("Stop pressed");
        }
    }
}
