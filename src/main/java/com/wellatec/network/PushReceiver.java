package com.wellatec.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.Fields;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a JPush custom message into a PushMessage of the signed-in user: the message text is the
 * alert, the extras JSON gives "type" (notice, kick, dynamic, life_service, ...) and, when the
 * server sends them, "time", "sound", "extend0" and "extend1". The message is stored (the message centre lists it) and
 * handed to the open screens with the "message.action" broadcast (DRActivity.MESSAGE_EXTRA).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String userId = DRApplication.getInstance().userID;
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String type = null;
        String time = null;
        String sound = null;
        JSONObject extras = new JSONObject();
        try {
            extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
            type = extras.optString("type", null);
            time = extras.optString("time", null);
            sound = extras.optString("sound", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(time)) {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
        PushMessage message = new PushMessage(null, bundle.getString(JPushInterface.EXTRA_MESSAGE),
                userId, sound, type, false, time, 0);
        // a family (watch) push names its alarm in extend0 and its kind (SOS, fence, voice...) in extend1
        message.setExtend0(extras.optString("extend0", null));
        message.setExtend1(extras.optString("extend1", null));
        PushMessageService.getService(context).insert(message);

        Intent broadcast = new Intent(Fields.MESSAGE_BROADCASET_ACTION);
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(DRActivity.MESSAGE_EXTRA, message);
        context.sendBroadcast(broadcast);
    }
}
