// Stand-in for AMap's geocoding service (com.amap.api.services.geocoder.GeocodeSearch): reverse
// geocoding answered from the coordinates given, through the place table shipped with the
// stand-ins (PlaceTable), on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    /** AMap's own (GCJ-02) coordinate system, for RegeocodeQuery. */
    public static final String AMAP = "autonavi";

    /** Result code handed to the listener with an answer. */
    public static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        final RegeocodeAddress address = new RegeocodeAddress(
                PlaceTable.formatAddress(point.getLatitude(), point.getLongitude()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), SUCCESS);
                }
            }
        });
    }
}
