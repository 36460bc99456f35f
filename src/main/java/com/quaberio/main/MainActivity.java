/*
 * Player screen that talks to MyAudioService one way through start intents and hears back through
 * broadcasts. Each play/stop press and each volume change becomes an explicit intent for
 * MyAudioService, sent with startService. The service answers with AUDIO_STREAM_ACTION and
 * METADATA_ACTION broadcasts, which the receiver turns into button and status text. The receiver
 * is registered only between onResume and onPause, so on resume the screen reads the service's
 * static playing state to catch up on what it missed.
 */
package com.quaberio.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaberio.data.SharedData;
import com.quaberio.ebsfm.R;
import com.quaberio.service.MyAudioService;

import net.moraleboost.streamscraper.Stream;

/**
 * The player screen: one button plays and stops the stream, a SeekBar sets the volume, and one text
 * shows what the service broadcasts.
 */
public class MainActivity extends Activity {
    private Button mPlayButton;
    private TextView mStatusText;

    /**
     * The branches are tried in order, so an intent with both SHOW_LOADING and SUCCESS shows the
     * loading text. The filter admits only two actions, so every non-metadata intent here is an
     * AUDIO_STREAM_ACTION. One that carries neither flag resets the button to play, and it
     * replaces the status text only when it has an error extra.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SharedData.METADATA_ACTION.equals(intent.getAction())) {
                Stream stream = (Stream) intent.getSerializableExtra("stream");
                mStatusText.setText(stream.getCurrentSong());
            } else if (intent.getBooleanExtra("SHOW_LOADING", false)) {
                mPlayButton.setText(R.string.loading);
            } else if (intent.getBooleanExtra("SUCCESS", false)) {
                mPlayButton.setText(R.string.stop);
            } else {
                // error, STOPPED and COMPLETED all leave the player stopped.
                if (intent.hasExtra("error")) {
                    mStatusText.setText(intent.getStringExtra("error"));
                }
                mPlayButton.setText(R.string.play);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPlayButton = findViewById(R.id.play);
        mStatusText = findViewById(R.id.status);
        mPlayButton.setOnClickListener(v -> {
            if (MyAudioService.isMediaPlaying()) {
                sendToService(new Intent(SharedData.STOP_ACTION));
            } else {
                // The stream address reaches the service through its static URL field, not through
                // the intent, so it is set before the start intent goes out.
                MyAudioService.URL = getString(R.string.stream_url);
                sendToService(new Intent(SharedData.AUDIO_STREAM_ACTION));
            }
        });

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = findViewById(R.id.volume);
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The progress is set here, before the listener is attached on the next line, so the
        // starting value sends no volume intent.
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a setProgress call from code also sends the volume.
                // The level travels as text: progress 5 gives "5".
                sendToService(new Intent(SharedData.AUDIO_VOLUME_ACTION).putExtra("VOLUME", String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the screen was paused never reach the unregistered receiver, so
        // the button is set again from the service's playing state on each resume.
        mPlayButton.setText(MyAudioService.isMediaPlaying() ? R.string.stop : R.string.play);
        IntentFilter filter = new IntentFilter(SharedData.AUDIO_STREAM_ACTION);
        filter.addAction(SharedData.METADATA_ACTION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with the registerReceiver call in onResume, so the receiver is never registered
        // twice or left registered after pause.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void sendToService(Intent intent) {
        // setClass makes each action intent explicit for MyAudioService, and startService delivers
        // it as a new start command.
        startService(intent.setClass(this, MyAudioService.class));
    }
}
