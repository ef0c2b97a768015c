/*
 * Runs the smart door screen. It reads the door config from the application, and when that config
 * has both keys and recode values it wires the open, QR code and shake-toggle controls and starts
 * shake listening. An open attempt shows a tips dialog and passes the decoded keys and recode
 * values to the LLing open-door handler on a worker thread. The isOpen flag blocks a new attempt
 * until the two-second handler message or a "com.aplus.door" broadcast ends the current one.
 */
package com.wellatec.activity.device.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.StringUtils;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 门禁主页面
 */
public class DoorActivity extends HeaderActivity {

    /**
     * Its selected state is the shake switch: the sensor listener only opens the door while it is
     * selected.
     */
    private ImageView       toggle;
    private DoorTipsDialog  dialog;
    /**
     * Set when an open attempt starts and cleared by the dialog's dismiss listener or the
     * broadcast receiver, so a new attempt waits for one of those.
     */
    private boolean         isOpen = false;
    private DoorOther       other;

    /**
     * Any message, whatever its what value, only closes the tips dialog; the dismiss listener then
     * resets isOpen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Resets isOpen directly as well, so a new open is allowed even if the dialog was already
     * closed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isOpen = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permits every operation StrictMode would otherwise flag on this thread, such as disk or
        // network access.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.door_main_layout);
        other = DRApplication.getInstance().getDoorConfig();

        IntentFilter filter = new IntentFilter("com.aplus.door");
        registerReceiver(receiver, filter);

        // checkValid returns true when recode or keys is null or empty, so this branch needs a
        // complete config; otherwise toggle and dialog stay null, and no click or shake path can
        // reach the code that uses them.
        if (other != null && !other.checkValid()) {
            findViewById(R.id.qcode).setOnClickListener(this);
            findViewById(R.id.open).setOnClickListener(this);
            toggle = (ImageView) findViewById(R.id.toggle);
            toggle.setOnClickListener(this);

            dialog = new DoorTipsDialog(this, R.style.dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isOpen = false;
                }
            });

            //启动摇一摇
            launchRock();
        }else {
            Toast.makeText(this, "抱歉，您小区暂时没有门禁设备", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_smart_door));
        right.setImageResource(R.mipmap.door_history_flag);
    }

    @Override
    public void performClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.open:
                commandOpenDoor(true);
                break;
            case R.id.toggle:
                toggleRock();
                break;
            case R.id.qcode:
                generatorQCode();
                break;
            default: break;
        }
    }

    private void toggleRock() {
        toggle.setSelected(!toggle.isSelected());
    }

    /**
     * Does nothing while isOpen is set; command goes to LLingResultReceiver.isCommandOpenDoor,
     * true from the open button and false from a shake.
     */
    private void commandOpenDoor(boolean command) {
        if (!isOpen) {
            isOpen = true;
            if (other != null && other.keys != null && other.keys.size() != 0) {
                try {
                    // A failure to show the dialog is swallowed, so the open still proceeds.
                    dialog.show();
                }catch (Exception e) {}
                // Ends the attempt after 2000 ms even if no broadcast arrives.
                handler.sendEmptyMessageDelayed(1, 2000);

                // Each key is decoded with StringUtils.decodeUnicode into a fixed array that the
                // worker thread captures; for example, three keys give a three-slot array in list
                // order.
                final String[] gen_key = new String[other.keys.size()];
                for (int i=0; i < other.keys.size(); i++) {
                    gen_key[i] = StringUtils.decodeUnicode(other.keys.get(i));
                }

                // Building the config and starting the LLing handler run off the main thread; the
                // local handler here is the library singleton, not the dismiss Handler field.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LLingOpenDoorConfig config = new LLingOpenDoorConfig(
                                2,
                                gen_key,
                                other.recode);
                        LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(DoorActivity.this);
                        handler.initConfig(config);
                        handler.start();
                    }
                }).start();

                //命令灵领开门
                LLingResultReceiver.isCommandOpenDoor = command;
            }else {
                Toast.makeText(this, getString(R.string.tips_door_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkGant() {
        NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new Callback<BaseObjectType<User>>() {
            @Override
            public void success(BaseObjectType<User> userBaseObjectType, Response response) {
                User object = userBaseObjectType.getObject();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * 生成二维码
     */
    private void generatorQCode() {
        Intent intent = new Intent(this, QcodeGeneratorActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRightClick(View view) {
        Intent intent = new Intent(this, DoorHistoryActivity.class);
        startActivity(intent);
    }

    private void launchAnimation() {
    }

    /**
     * 监听摇一摇
     */
    private void launchRock() {
        VibratorManager.getInstance().initConfigure(this, changeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        VibratorManager.getInstance().release();
    }

    /**
     * Called by VibratorManager on a sensor change; t is ignored, and an open goes through the
     * same isOpen guard as the button.
     */
    private VibratorManager.SensorChangedListener  changeListener = new VibratorManager.SensorChangedListener() {
        @Override
        public void change(double t) {
            if (toggle.isSelected()) {
                commandOpenDoor(false);
            }
        }
    };
}
