/*
 * Retrofit profiler that shows a loading dialog during each network call. beforeCall returns a
 * random UUID at once and posts the dialog creation to a Handler. afterCall posts the dismissal
 * keyed by that UUID. Both run on the same Handler queue in posting order, so a dialog is created
 * before its own dismissal runs.
 */
package com.wellatec.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.wellatec.R;
import com.wellatec.activity.LoginActivity;

import java.util.HashMap;
import java.util.UUID;

import retrofit.Profiler;

public class DRProfiler implements Profiler {


    private Handler handler = new Handler();
    /**
     * Open dialogs keyed by the UUID token from beforeCall; it is touched only from Handler
     * runnables, so a single thread uses it.
     */
    private HashMap<String, ProgressDialog> dialogHashMap;

    public DRProfiler() {
        dialogHashMap = new HashMap<>();
    }

    public Activity getActivity() {
        return DRApplication.getInstance().getActivity();
    }

    //自定义传任意值
    @Override
    public Object beforeCall() {
        final String uuid = UUID.randomUUID().toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // A dialog appears only over LoginActivity or once a user id is set, and only when
                // the activity is alive and the network is up; otherwise no entry is stored.
                if(activity != null && (activity.getClass().getName().equals(LoginActivity.class.getName()) || DRApplication.getInstance().userID != null)){
                    if (activity != null && !activity.isFinishing() && NetworkTools.checkNetwork(activity)) {
                        ProgressDialog dialog = ProgressDialog.show(activity, activity.getString(R.string.tips_str), activity.getString(R.string.tips_loading_str), true);
                        dialog.setCancelable(true);
                        dialog.show();
                        dialogHashMap.put(uuid, dialog);
                    }
                }

            }
        });
        return uuid;
    }


    @Override
    public void afterCall(RequestInformation requestInfo, long elapsedTime, int statusCode, final Object beforeCallData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Removing by token clears the entry even when no dialog was shown; remove then
                // simply returns null.
                ProgressDialog dialog = dialogHashMap.remove((String) beforeCallData);
                if (dialog != null && dialog.isShowing() && (activity == null || !activity.isDestroyed())) {
                    dialog.dismiss();
                }
            }
        });
    }
}
