/*
 * Decodes riding data from notifications on service c100, one reading per message. A command byte
 * selects speed, time, distance, calorie or pulse, and BLEValueUtil formats the value before it
 * goes to the callback. The device is only read: pushDataToBLE writes nothing and returns false.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;

import java.util.UUID;

import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class RidingDevice extends BaseDevice {

    public static String RIDING_SERVICE = "0000c100-0000-1000-8000-00805f9b34fb";

    private String RIDING_READ = "00009b00-0000-1000-8000-00805f9b34fb";

    private String RIDING_WRITE = "00009c00-0000-1000-8000-00805f9b34fb";

    public RidingDevice(Context context, CPCallBack callBack) {
        super(context, callBack);
    }

    @Override
    public void startSport() {
        super.startSport(RIDING_SERVICE, RIDING_READ);
    }

    @Override
    public boolean isData(UUID uuid) {
        return super.isData(RIDING_READ, uuid);
    }

    @Override
    public boolean pushDataToBLE(String hex) {
        return false;
    }

    @Override
    public void sportData(String hex) {
        // Takes three bytes starting at hex offset 12: one command byte, then a two-byte value. If
        // "3c0120" sits there, command is 0x3c and value is 0x0120 = 288, reported as speed. Input
        // shorter than 18 characters, or not valid hex, makes substring or parseInt throw.
        String data = hex.substring(12, 18);

        int command = Integer.parseInt(data.substring(0, 2), 16);
        String valueStr = data.substring(2);
        int value = Integer.parseInt(valueStr, 16);

        switch (command) {
            case 0x3c:
                callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(value));
                break;
            case 0x3d:
                callback.onRidingDataChanged(CPRidingType.TIME, BLEValueUtil.getTimeStr(value));
                break;
            case 0x3e:
                callback.onRidingDataChanged(CPRidingType.DISTANCE, BLEValueUtil.getDistanceStr(value));
                break;
            case 0x3f:
                callback.onRidingDataChanged(CPRidingType.CALORIE, BLEValueUtil.getCalorieStr(value));
                break;
            case 0x40:
                // Pulse uses only the first value byte: with "405a00", pulse is 0x5a = 90.
                String pulseValue = data.substring(2, 4);
                int pulse = Integer.parseInt(pulseValue, 16);
                callback.onRidingDataChanged(CPRidingType.PULSE, BLEValueUtil.getPulseStr(pulse));
                break;
            default:
                break;
        }
    }

    @Override
    public void recycler() {

    }
}
