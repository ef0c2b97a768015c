/*
 * Base for screens that have a title header, need a logged-in user and listen for push messages.
 * onCreate registers the activity with the application and starts a broadcast receiver for the
 * "message.action" action. That receiver forwards each PushMessage through a Handler to the
 * overridable handlePushMessage. onStart binds the back and right views, then sends a user who is
 * not logged in to LoginActivity and finishes. onDestroy closes the shared progress dialog and
 * unregisters the receiver.
 */
package com.wellatec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.greendao.PushMessage;
import com.wellatec.network.DRApplication;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class TextHeaderActivity extends Activity implements View.OnClickListener {

    public TextView right;
    public ImageButton left;
    /**
     * A single progress dialog, created on first use by showDialog and reused afterwards.
     */
    private Dialog dialog;

    protected void initHeaderView(){
        left = (ImageButton) findViewById(R.id.back);
        left.setOnClickListener(this);
        right = (TextView)findViewById(R.id.right);
        right.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is bound before the login check, so a subclass that styles the header after
        // super.onStart still finds non-null views even when this activity is about to finish.
        initHeaderView();
        if(!DRApplication.getInstance().isLogin()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DRApplication.getInstance().setCurrentActivity(this);
        registerPushMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // The null check and reset keep unregisterReceiver from running twice on one receiver,
        // which Android rejects with an IllegalArgumentException.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * If the layout has no R.id.title, or that view is not a TextView, the style still applies and
     * the title is silently skipped.
     */
    public  void initHeaderStyle(HeaderStyle style, String title){
        updateHeaderStyle(style);
        View view = findViewById(R.id.title);
        if(view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(title);
        }
    }

    public void setLeftImg(int resourceID){
        left.setImageResource(resourceID);
    }
    /**
     * Unlike the style methods, this changes only the text, not visibility, so a LEFT or NONE
     * style keeps the label hidden.
     */
    public void setRightText(String resource){
        right.setText(resource);
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as the String variant, but the title is a string resource id.
     */
    public  void initHeaderStyle(HeaderStyle style, int id){
        updateHeaderStyle(style);
        View view = findViewById(R.id.title);
        if(view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(id);
        }
    }

    /**
     * INVISIBLE keeps each button's layout space, so the title does not shift between styles. NONE
     * and a null style both fall through to the last branch and hide both views.
     */
    private void updateHeaderStyle(HeaderStyle id) {
        if(id == HeaderStyle.LEFT){
            right.setVisibility(View.INVISIBLE);
            left.setVisibility(View.VISIBLE);
        }else if(id == HeaderStyle.BOTH){
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
        }else if(id == HeaderStyle.RIGHT){
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.INVISIBLE);
        }else{
            right.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Behaves exactly like initHeaderStyle(HeaderStyle, int).
     */
    public  void initHeaderStyleOne(HeaderStyle id, int mess){
        updateHeaderStyle(id);
        View view = findViewById(R.id.title);
        if(view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(mess);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.right:
                onRightClick(v);
                break;
            case R.id.back:
                onLeftClick(v);
                break;
            default:
                performClick(v);
                break;
        }

    }

    public void performClick(View view) {

    }
    protected void onRightClick(View view) {
    }
    protected void onLeftClick(View view) {finish();}

    public static void initRefreshListView(Context context, PullToRefreshListView listView ){
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));

        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }
    /**
     * Same labelling as initRefreshListView, applied to a pull-to-refresh grid.
     */
    public static void initRefreshGridView(Context context, PullToRefreshGridView listView){
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));

        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }

    /**
     * An instance field initializer, so it exists before onCreate registers it. Broadcasts without
     * the extra, or with a null PushMessage, are dropped here.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(HeaderActivity.MESSAGE_EXTRA)) {
                PushMessage messageEntiy = (PushMessage) intent
                        .getSerializableExtra(HeaderActivity.MESSAGE_EXTRA);
                if (messageEntiy != null) {
                    Message message = new Message();
                    message.obj = messageEntiy;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * handlePushMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                PushMessage message = (PushMessage) msg.obj;
                handlePushMessage(message);
            }

        }

    };
    private void registerPushMessage() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message.action");
        registerReceiver(messageReceiver, intentFilter);
    }
    protected void handlePushMessage(PushMessage message){};

    public enum HeaderStyle{
        BOTH,LEFT,RIGHT,NONE
    }

    public void showDialog(Context context) {
        // The dialog is tied to the first context passed in; later calls ignore their argument and
        // re-show the same instance. Being cancelable lets the back key close it.
        if(dialog == null) {
            dialog = ProgressDialog.show(context, "提示", "正在加载..", true);
            dialog.setCancelable(true); // dianji keyi shiyongfanhuijian shutui;
        }
        // ProgressDialog.show already displays a newly created dialog, so this call matters when
        // an existing dialog is shown again after dismissDialog.
        dialog.show();
    }

    public void dismissDialog() {
        if(dialog!=null)dialog.dismiss();
    }
}
