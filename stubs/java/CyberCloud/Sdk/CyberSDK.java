/*
 * Stand-in for the CyberCloud SDK (CyberCloud.Sdk), which is not published: the pass-through
 * between this app and a DIY device (the cloud-bridged BLE module) registered under a name.
 * Messages the app outputs to a registered device are kept in order (output()); what the
 * device sends comes in through input(), which answers the app's callback. The device is played
 * by whoever drives it, e.g. a test.
 */
package CyberCloud.Sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import CyberCloud.Sdk.Interface.ISdkCallBack;
import CyberCloud.Sdk.Vo.CSDK_Result;
import CyberCloud.Sdk.Vo.DIYDevInputMsg;

public class CyberSDK {

    private static ISdkCallBack callBack;
    private static final Set<String> registered = new HashSet<>();
    private static final List<byte[]> output = new ArrayList<>();

    public static CSDK_Result CSDK_Init(Context context, ISdkCallBack sdkCallBack) {
        callBack = sdkCallBack;
        CSDK_Result result = new CSDK_Result(CSDK_Result.OK);
        callBack.InitCalBack(result);
        return result;
    }

    public static CSDK_Result CSDK_RegisterDIYDevInputMsg(String devDesc) {
        CSDK_Result result;
        if (callBack == null) {
            result = new CSDK_Result(CSDK_Result.NOT_INITIALIZED);
        } else {
            registered.add(devDesc);
            result = new CSDK_Result(CSDK_Result.OK);
            callBack.RegisterDIYDevInputMsgCallBack(result, devDesc);
        }
        return result;
    }

    public static CSDK_Result CSDK_DevOutputMsg(byte[] msg, String devDesc, int devId) {
        CSDK_Result result;
        if (callBack == null) {
            result = new CSDK_Result(CSDK_Result.NOT_INITIALIZED);
        } else if (!registered.contains(devDesc)) {
            result = new CSDK_Result(CSDK_Result.NOT_REGISTERED);
            callBack.DevOutputMsgCallBack(result, devDesc, devId);
        } else {
            synchronized (output) {
                output.add(msg.clone());
            }
            result = new CSDK_Result(CSDK_Result.OK);
            callBack.DevOutputMsgCallBack(result, devDesc, devId);
        }
        return result;
    }

    // The device's side.

    /** The registered device devDesc sends msg to the app. */
    public static void input(String devDesc, int devId, byte[] msg) {
        if (callBack != null && registered.contains(devDesc)) {
            callBack.DIYDevInputMsgCallBack(new DIYDevInputMsg(msg), devDesc, devId);
        }
    }

    /** The messages the app sent to its devices, as lowercase hex. */
    public static List<String> output() {
        List<String> out = new ArrayList<>();
        synchronized (output) {
            for (byte[] m : output) {
                StringBuilder sb = new StringBuilder();
                for (byte b : m) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    public static void reset() {
        callBack = null;
        registered.clear();
        synchronized (output) {
            output.clear();
        }
    }
}
