package com.wellatec.activity.device.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives the door controller's answer (broadcast "com.aplus.door") and records a successful
 * open with the server: operation "0" (in), operationType "1" for a command from the button,
 * "2" for a shake.
 */
public class LLingResultReceiver extends BroadcastReceiver {

    /** Set by DoorActivity before each open: true for the button, false for a shake. */
    public static boolean isCommandOpenDoor;

    @Override
    public void onReceive(Context context, Intent intent) {
        String memberId = DRApplication.getInstance().userID;
        if (!intent.getBooleanExtra(LLingOpenDoorHandler.EXTRA_RESULT, false) || memberId == null) {
            return;
        }
        NetworkRequest.getInstance().openDoor(intent.getStringExtra(LLingOpenDoorHandler.EXTRA_RECODE),
                memberId, null, "0", isCommandOpenDoor ? "1" : "2", new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
