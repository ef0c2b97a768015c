/*
 * Talks to a riding device on service fee9 in both directions. Riding_V1Module parses each
 * notification into a typed bean, which sportData forwards as sport data, device time or offline
 * data. The module also builds frames for setting the clock and for fetching or deleting offline
 * records, and pushDataToBLE writes them to the write characteristic. A null parse result, or a
 * type without a case, produces no callback.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;

import java.util.UUID;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.Riding_V1Module;
import tv.lanbefen.blemodule.type.CPRidingType;

public class RidingDevice_V1 extends BaseDevice {
    public static String RIDING_SERVICE_V1 = "0000fee9-0000-1000-8000-00805f9b34fb";

    private String RIDING_READ_V1 = "d44bc439-abfd-45a2-b575-925416129601";

    private String RIDING_WRITE_V1 = "d44bc439-abfd-45a2-b575-925416129600";
    //moudle
    private Riding_V1Module riding_v1Module = new Riding_V1Module();

    public RidingDevice_V1(Context context, CPCallBack callBack) {
        super(context, callBack);
    }

    @Override
    public void startSport() {
        super.startSport(RIDING_SERVICE_V1, RIDING_READ_V1);
    }

    @Override
    public boolean pushDataToBLE(String hex) {
        return super.pushDataToBLE(RIDING_SERVICE_V1, RIDING_WRITE_V1, hex);
    }

    @Override
    public boolean isData(UUID uuid) {
        return super.isData(RIDING_READ_V1, uuid);
    }

    @Override
    public void sportData(String dataStr) {

        DataParsingBean dataParsingBean = riding_v1Module.parsingData(dataStr);
        if (dataParsingBean != null) {
            switch (dataParsingBean.type) {
                // One sport-data message updates all five riding readings at once.
                case 0x21:
                    callback.onRidingDataChanged(CPRidingType.TIME, dataParsingBean.time);
                    callback.onRidingDataChanged(CPRidingType.DISTANCE, dataParsingBean.distance);
                    callback.onRidingDataChanged(CPRidingType.CALORIE, dataParsingBean.calorie);
                    callback.onRidingDataChanged(CPRidingType.PULSE, dataParsingBean.pulse);
                    callback.onRidingDataChanged(CPRidingType.SPEED, dataParsingBean.speed);
                    break;
                // 设备时间
                case 0x22:
                    callback.onRidingDataChanged(CPRidingType.DEVICETIME, dataParsingBean.deviceTime);
                    break;
                // 离线数据
                case 0x23:
                    callback.onRidingDataChanged(CPRidingType.OFFLINEDATA, dataParsingBean.offlinedata);
                    break;
            }
        }
    }

    @Override
    public void recycler() {

    }

    /**
     * Arguments go to the module unchecked, and the write result is not passed back to the caller.
     */
    public void setDeviceTime(int year, int month, int day, int week, int hour, int minute, int second) {
        pushDataToBLE(riding_v1Module.setDeviceTime(year, month, day, week, hour, minute, second));
    }

    public void requestDeviceTime() {
        // Sends a fixed frame rather than a module-built one, so this request takes no parameters.
        pushDataToBLE("faf505b30000b80d");
    }

    /**
     * The index selects which stored record to fetch. Any reply arrives through sportData, where
     * type 0x23 is reported as OFFLINEDATA.
     */
    public void requestOffLineData(int index) {
        pushDataToBLE(riding_v1Module.requestOffLineData(index));
    }

    public void removeOffLineData(int index) {
        pushDataToBLE(riding_v1Module.removeOffLineData(index));
    }
}
