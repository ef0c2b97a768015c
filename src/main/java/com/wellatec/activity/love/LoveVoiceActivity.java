/*
 * Records a voice clip while the button is held, uploads it as an AMR file for the baby passed in
 * the launching intent, and lists the sent clips in a pull-to-refresh list. A press creates a new
 * file in app storage and starts MediaRecorder on a worker thread. A release posts a stop message
 * and, one second later, the upload. A main-thread Handler counts recorded seconds and stops the
 * recorder, while the worker thread and the stop method share the recorder flags under the
 * activity's monitor. Pausing tells MediaPlayerService to stop playback, and destroying the screen
 * releases the recorder.
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.love.LoveVoiceAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.network.net.LoveNetwork;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class LoveVoiceActivity extends HeaderActivity implements View.OnTouchListener {

    private boolean isVoice;
    private boolean isRequested;
    private PullToRefreshListView listView;
    private LoveVoiceAdapter adapter;
    private MediaRecorder recorder;
    private Button voice;
    private String filename;
    private Baby baby;
    /**
     * Whole seconds recorded so far. Handler message 1 raises it and message 0 resets it to 0;
     * sendVoice refuses clips with 3 or fewer.
     */
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_voice);
        // baby supplies the account id, token and watch device id for uploads, and is also handed
        // to the adapter.
        if (getIntent() != null && getIntent().hasExtra("baby")) {
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }
        voice = (Button) findViewById(R.id.voice);
        voice.setOnTouchListener(this);
        initView();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new LoveVoiceAdapter(this, baby);
        listView.setAdapter(adapter);
        // BOTH allows pulling from the top and from the bottom; the listener below maps them to
        // refreshDown and refreshUp.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView nullTextView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(nullTextView);
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshDown(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(listView);
            }
        });
        // Initial load of the list, the same call made by a pull-up, a voice push message or a
        // successful upload.
        adapter.refreshUp(listView);
    }

    /**
     * 开始录音
     */
    private void startVoiceRecoder(final String file) {
        // isRequested becomes true as soon as a recording is requested, so a new press is blocked.
        // isVoice becomes true only after prepare and start succeed on the worker thread.
        isVoice = false;
        // A null name means generatorFile could not create the file, so nothing is recorded.
        if (TextUtils.isEmpty(file)) {
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        isRequested = true;
        Toast.makeText(this, "开始录音", Toast.LENGTH_SHORT).show();
        // The block holds the activity's monitor, which the synchronized stopVoiceRecoder also
        // takes. A release that arrives during prepare and start therefore waits until they finish
        // or fail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LoveVoiceActivity.this) {
                    // If the button was released and stopVoiceRecoder ran before this thread got
                    // the lock, recording is skipped.
                    if (!isRequested) {
                        return;
                    }
                    // One recorder is reused across presses: it is created with an error listener
                    // the first time and reset later so it can be configured again.
                    if (recorder == null) {
                        recorder = new MediaRecorder();
                        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                Log.d("tag", "waht = " + what);
                                if (mr != null) {
                                    mr.reset();
                                }
                            }
                        });
                    } else {
                        recorder.reset();
                    }
                    // MediaRecorder must be given its source, output format, encoder and file in
                    // this order before prepare; AMR_NB matches the .amr name from generatorFile.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(file);
                    try {
                        recorder.prepare();
                        recorder.start();
                        // Starts the one-second counter, which the Handler keeps reposting until
                        // message 0 removes it.
                        handler.sendEmptyMessageDelayed(1, 1000);
                        isVoice = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // isVoice is still false here, so this call only clears isRequested.
                        stopVoiceRecoder();
                    }
                }
            }
        }).start();
    }


    /**
     * The error listener is cleared before release, any exception from release is only logged, and
     * the field is nulled so the next recording builds a new recorder.
     */
    public void release() {
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            try {
                recorder.release();
            } catch (IllegalStateException e) {
                Log.w("Yixia", "stopRecord", e);
            } catch (Exception e) {
                Log.w("Yixia", "stopRecord", e);
            }
        }
        recorder = null;
    }

    /**
     * Clears the request flag in every case, but calls stop only after a successful start, because
     * MediaRecorder.stop throws IllegalStateException on a recorder that never started.
     */
    private synchronized void stopVoiceRecoder() {
        isRequested = false;
        if (recorder != null && isVoice) {
            isVoice = false;
            recorder.setOnErrorListener(null);
            recorder.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the playback service to stop any clip when the screen pauses; the service does
        // nothing if nothing is playing.
        Intent intent1 = new Intent(this, MediaPlayerService.class);
        intent1.putExtra("command", MediaPlayerService.STOP_AUDIO);
        startService(intent1);
    }

    @Override
    public void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);
        // Only family pushes whose extend1 is voice reload the list.
        if (TextUtils.equals(message.getMessageType(), "family")
                && TextUtils.equals(message.getExtend1(), "voice")) {
            adapter.refreshUp(listView);
        }
    }

    private void sendVoice() {
        // This is posted before any check, so the recorder stops and the counter resets one second
        // after every release, even when the clip is then refused.
        handler.sendEmptyMessageDelayed(0, 1000);
        if (TextUtils.isEmpty(filename)) {
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // time rises once per second after start. For example, a release 3.5 seconds in leaves
        // time at 3 and is refused, so a clip must run past about 4 seconds.
        if (time <= 3) {
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is sent once message 0 (posted first, with the same delay) has stopped the
        // recorder and the AMR file is complete.
        final File voiceFile = new File(filename);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uploads to the logon/audio path with the baby's credentials. A 200 status
                // reloads the list, and any other status shows a failure toast.
                LoveNetwork.getInstance().executePostFile(baby.accountId, baby.token, "logon/audio",
                        voiceFile, baby.watchDeviceId, new LoveNetwork.OnContentCallback() {
                            @Override
                            public void onCallback(int statusCode, String message, String currentTime) {
                                if (statusCode == 200) {
                                    adapter.refreshUp(listView);
                                    Toast.makeText(LoveVoiceActivity.this, "语音发送成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoveVoiceActivity.this, "语音发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }, 1000);
        System.out.println("file nme : " + filename);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.tips_love_voice));
    }

    /**
     * Builds a random UUID .amr path under root and returns it once the file exists or has been
     * created; it returns null otherwise.
     */
    private static String generatorFile(File root) {
        File file = new File(root, UUID.randomUUID().toString() + ".amr");
        if (file.exists()) {
            return file.toString();
        } else {
            try {
                if (file.createNewFile()) {
                    return file.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Message 0 ends a recording. Any other what value, only 1 here, adds one second and reposts
     * itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                time = 0;
                stopVoiceRecoder();
                // stop the per-second counter of the finished recording
                handler.removeMessages(1);
            } else {
                time++;
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press while a recording is still requested is consumed and ignored, so only
                // one recording runs at a time.
                if (isRequested) {
                    return true;
                }
                filename = generatorFile(getFilesDir());
                startVoiceRecoder(filename);
                break;
            // Release starts the stop-and-send sequence whether or not this press started a
            // recording.
            case MotionEvent.ACTION_UP:
                sendVoice();
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }
}
