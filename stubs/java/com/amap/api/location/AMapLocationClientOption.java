// Stand-in for AMap's location settings (com.amap.api.location.AMapLocationClientOption): which
// providers to use, one fix or updates every interval, and whether to look up the address.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors,
        /** GPS, else network. */
        Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** Wi-Fi scanning: the stand-in locates through LocationManager only, so this changes nothing. */
    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    /** Mock fixes: LocationManager's fixes are taken as they come. */
    public void setMockEnable(boolean mockEnable) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
