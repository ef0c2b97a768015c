/*
 * Shows a watch's voice messages as a two-sided chat list and plays one when its row is tapped.
 * request fetches pages of audio records for the baby's watch device through LoveNetwork, parses
 * the JSON into AudioContent and passes its items to the base adapter. getView picks a left or
 * right layout by sender and binds each row through a ViewHolder. Tapping a row sends the bound
 * file name to MediaPlayerService.
 */
package com.wellatec.adapter.love;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.love.Audio;
import com.wellatec.activity.love.AudioContent;
import com.wellatec.activity.love.Baby;
import com.wellatec.activity.love.MediaPlayerService;
import com.wellatec.adapter.BaseListView2Adapter;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.network.net.LoveNetwork;
import com.wellatec.view.RoundImageView;
import com.google.gson.Gson;

public class LoveVoiceAdapter extends BaseListView2Adapter<Audio> {
    private Baby baby;
    /**
     * Most recent page parsed in request; its isLastPage flag decides whether later pages are
     * still requested.
     */
    private AudioContent audioContent;

    public LoveVoiceAdapter(Context context, Baby baby) {
        super(context);
        this.baby = baby;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 (left layout) is for messages whose sender type is WATCH, and type 1 (right layout)
     * is for all others. Because getViewTypeCount returns 2, a recycled convertView handed to
     * getView comes from a row of the same type, so its tag holds a ViewHolder for the matching
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        Audio audio = getItem(position);
        return audio.getSenderType().equals("WATCH") ? 0 : 1;
    }

    @Override
    protected View getView(int postion, View convertView) {
        int type = getItemViewType(postion);
        ViewHolder holder = null;
        if (type == 0) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.love_voice_left_layout, null);
                holder = new ViewHolder(mContext, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

        } else {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.love_voice_right_layout, null);
                holder = new ViewHolder(mContext, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        holder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        // Page 0 always goes out, so a refresh still works after the last page was reached; a
        // later page is skipped once the stored response says it was the last one.
        if (audioContent != null && page != 0 && audioContent.isLastPage()) {
            return;
        }

        User user = DRApplication.getInstance().getUser_2();
        if (user == null)
            return;

        // Nothing is sent without a logged-in user. The path asks for 10 items per page, so page 2
        // becomes logon/audio/<watchDeviceId>?page=2&size=10.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token, String.format("logon/audio/%s?page=%d&size=%d", baby.watchDeviceId, page, 10), "", "GET",
                new LoveNetwork.OnContentCallback() {
                    @Override
                    public void onCallback(int status, String content, String action) {
                        System.out.println("status : " + status + " content : " + content);
                        if (status != 200) {
                            Toast.makeText(mContext, "语音加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Gson gson = new Gson();
                        // Overwrites the stored page, so the last-page check in request always
                        // looks at the newest response.
                        audioContent = gson.fromJson(content, AudioContent.class);
                        notifiData(audioContent.getContent());

                    }
                });
    }


    public class ViewHolder implements View.OnClickListener {

        private RoundImageView picture;
        private TextView dateTime;
        private ImageView voicestate;
        private Context context;

        private Audio audio;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            picture = (RoundImageView) convertView.findViewById(R.id.picture);
            dateTime = (TextView) convertView.findViewById(R.id.datetime);
            voicestate = (ImageView) convertView.findViewById(R.id.voicestate);

            convertView.setOnClickListener(this);
        }

        public void init(Audio audio) {
            this.audio = audio;
            System.out.println("init : " + audio.getFilename());
            dateTime.setText(audio.getCreateTime());
        }

        /**
         * Reads the audio stored by the latest init call, so a recycled row plays the message it
         * currently shows; command 1 and the file name travel as extras to MediaPlayerService.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MediaPlayerService.class);
            intent.putExtra("command", 1);
            intent.putExtra("file", audio.getFilename());
            context.startService(intent);
        }

        public void setImage() {
            voicestate.setImageDrawable(context.getResources().getDrawable(R.drawable.left_voice_animation3));
        }
    }
}
