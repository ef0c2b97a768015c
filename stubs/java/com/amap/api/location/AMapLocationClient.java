// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient): takes its fixes
// from Android's LocationManager (the provider the option's mode picks) and hands them to the
// listener on the main thread, with the address from the geocoding stand-in when the option asks.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.PlaceTable;

public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        String provider = pickProvider();
        if (provider == null) {
            report(new AMapLocation("none", AMapLocation.ERROR_CODE_NO_PROVIDER, "没有可用的定位服务"));
            return;
        }
        try {
            started = true;
            locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            started = false;
            report(new AMapLocation(provider, AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String pickProvider() {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        switch (option.mode) {
            case Device_Sensors:
                return gps ? LocationManager.GPS_PROVIDER : null;
            case Battery_Saving:
                return network ? LocationManager.NETWORK_PROVIDER : null;
            default:
                // In Hight_Accuracy mode this stub locates with one provider only, GPS if it is
                // enabled and network otherwise. AMap's client in that mode uses GPS and its
                // network positioning together.
                return gps ? LocationManager.GPS_PROVIDER : network ? LocationManager.NETWORK_PROVIDER : null;
        }
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        String address = option.needAddress ? PlaceTable.formatAddress(fix.getLatitude(), fix.getLongitude()) : "";
        report(new AMapLocation(fix, address));
    }

    /** Always later on the main thread, as a fix from the service would come. */
    private void report(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
