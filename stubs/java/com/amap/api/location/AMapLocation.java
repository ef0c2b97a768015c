// Stand-in for AMap's location fix (com.amap.api.location.AMapLocation): an Android Location with an
// error code (0 = a valid fix), its text and the address of the place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** No location provider is enabled on the device. */
    public static final int ERROR_CODE_NO_PROVIDER = 1;
    /** The app may not read the location. */
    public static final int ERROR_CODE_NO_PERMISSION = 2;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";

    public AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
