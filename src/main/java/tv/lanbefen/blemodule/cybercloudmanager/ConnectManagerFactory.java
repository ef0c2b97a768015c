/*
 * Builds a connection back end chosen by an integer code, passing it the context and callback.
 */
package tv.lanbefen.blemodule.cybercloudmanager;

import android.content.Context;

import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.manager.CPConnectManager;
import tv.lanbefen.blemodule.usbmanager.UsbConnectManager;

public class ConnectManagerFactory {

    public static BaseConnect CreatConnectManager(Context context, CPCallBack callBack, int drive){

        BaseConnect baseConnect = null;
        // Code 0 gives the Bluetooth manager, 1 the cloud box manager and 2 the USB manager; any
        // other code matches no case and returns null, so callers must check the result.
        switch (drive){
            case 0:
                baseConnect = new CPConnectManager(context,callBack);
                break;
            case 1:
                baseConnect = new CyberCloudConnectManager(context, callBack);
                break;
            case 2:
                baseConnect = new UsbConnectManager(context, callBack);
                break;
        }
        return  baseConnect;
    }
}
