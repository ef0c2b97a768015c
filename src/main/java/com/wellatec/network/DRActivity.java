/*
 * Base activity that every screen can extend to get push handling, a login gate and the app
 * typeface. onCreate records the activity with DRApplication and registers a receiver for
 * "message.action" broadcasts. The receiver hands each PushMessage to a Handler. The Handler
 * either opens a notice dialog for "kick" messages or passes other messages to the overridable
 * handlePushMessage. onResume sends logged-out users to LoginActivity unless setCheckSign(false)
 * was called first.
 */
package com.wellatec.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.LoginActivity;
import com.wellatec.activity.NoticeDialogActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.User;
import com.wellatec.utils.SharePreHelper;

public class DRActivity extends Activity {
    private boolean checkSign = true;
    public static String MESSAGE_EXTRA = "DELIVERY.MESSAGE_EXTRA";
    /**
     * Ignores broadcasts without the extra and null payloads; the message is re-posted through
     * mHandler so that handling runs on the Handler's thread rather than inside onReceive.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(MESSAGE_EXTRA)) {
                PushMessage message = (PushMessage) intent.getSerializableExtra(MESSAGE_EXTRA);
                if (message != null) {
                    Message msg = new Message();
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * normally the main thread, so handleMessage may start activities and touch UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PushMessage message = (PushMessage) msg.obj;
            // Messages that arrive while the activity is finishing are dropped, so a closing
            // screen never launches a dialog.
            if (message == null || isFinishing()) {
                return;
            }
            // A "kick" message opens NoticeDialogActivity only while a user is set; it does not
            // reach handlePushMessage, and without a user it is ignored entirely.
            if (TextUtils.equals(message.getMessageType(), "kick")) {
                User user = DRApplication.getInstance().getUser_2();
                if (user == null) return;
                Intent intent = new Intent(DRActivity.this, NoticeDialogActivity.class);
                intent.putExtra("PushMessage", message);
                startActivity(intent);
            } else {
                if (TextUtils.equals(message.getMessageType(), "dynamic")) {
                    SharePreHelper.getIns().setDynamic(true);
                }
                handlePushMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the receiver is registered so that DRApplication.getActivity and
        // logout can see this screen.
        DRApplication.getInstance().setCurrentActivity(this);
        registerPushMessage();
    }

    public void showGrant() {
        GrantDialog grantDialog = new GrantDialog(DRActivity.this, R.style.dialog);
        grantDialog.show();
    }

    public void setCheckSign(boolean checkSign) {
        this.checkSign = checkSign;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check runs on every resume, not just on create, so a screen comes back to
        // LoginActivity after logout.
        if (checkSign && !DRApplication.getInstance().isLogin()) {
            Intent intent = new Intent(DRActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering makes a second onDestroy pass skip the unregister
        // call.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }


    /**
     * Each view looked up through this activity gets the app-wide typeface, so callers must use
     * this method rather than a view's own lookup for the font to apply.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTypeface(DRApplication.getInstance().getTypeFace());
        } else if (v != null && v instanceof Button) {
            Button tv = (Button) v;
            tv.setTypeface(DRApplication.getInstance().getTypeFace());
        }
        return v;
    }

    private void registerPushMessage() {
        IntentFilter intentFilter = new IntentFilter("message.action");
        try {
            // A registration failure is swallowed, so the activity still opens without push
            // delivery.
            registerReceiver(messageReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Hook for subclasses; it receives every non-"kick" message, after the "dynamic" flag has been
     * stored.
     */
    protected void handlePushMessage(PushMessage message) {

    }
}
