package tv.lanbefen.blemodule.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcast extends BroadcastReceiver {

    /**
     * Only logs the received action under the lanbefen_test tag; nothing else happens.
     */
    @Override
    public void onReceive(Context context,  Intent intent) {

        String action = intent.getAction();
        Log.i("lanbefen_test","***"+action);

    }
}
