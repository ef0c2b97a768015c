/*
 * Started service that plays one audio file from the path in the intent's file extra and stops it
 * on request, keeping a single MediaPlayer and a playing flag. The command extra selects
 * START_AUDIO, the default, or STOP_AUDIO. Either command arriving while a clip plays stops that
 * clip, so a second start request acts as a toggle rather than starting a new clip. When a clip
 * finishes, the completion listener stops and releases the player.
 */
package com.wellatec.activity.love;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

public class MediaPlayerService extends Service {

    public static final int START_AUDIO = 1;
    public static final int STOP_AUDIO = 2;

    private MediaPlayer mp;
    /**
     * True from startAudio until a stop, a prepare failure or destroy; it decides whether a start
     * command plays or stops.
     */
    private boolean isPlaying;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent.getIntExtra("command", START_AUDIO);
        if (command == START_AUDIO) {
            String path = intent.getStringExtra("file");
            if (isPlaying) {
                stopAudio();
                Toast.makeText(getApplicationContext(), "正在播放", Toast.LENGTH_LONG).show();
                // START_NOT_STICKY means the system does not recreate the service to replay a
                // command if its process is killed.
                return START_NOT_STICKY;
            }
            Toast.makeText(getApplicationContext(), "播放语音", Toast.LENGTH_LONG).show();
            startAudio(path);
        } else {
            if (isPlaying) {
                stopAudio();
                Toast.makeText(getApplicationContext(), "正在播放", Toast.LENGTH_LONG).show();
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Releases and nulls the player, so the next startAudio builds a new one.
     */
    private void stopAudio() {
        Toast.makeText(getApplicationContext(), "播放结束", Toast.LENGTH_LONG).show();
        isPlaying = false;
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void startAudio(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(getApplicationContext(), "空", Toast.LENGTH_LONG).show();
            return;
        }
        isPlaying = true;
        try {
            // The player is either new or reset here, because setDataSource is only allowed in the
            // idle state.
            if (mp == null) {
                mp = new MediaPlayer();
            } else {
                mp.reset();
            }
            mp.setDataSource(this, Uri.parse(path));
            // prepare is synchronous, so the main thread waits here until the source is ready.
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "异常空", Toast.LENGTH_LONG).show();
            isPlaying = false;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAudio();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        if (mp != null) {
            mp.release();
        }
    }
}
