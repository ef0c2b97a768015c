// Stand-in for AMap's reverse-geocoding request (com.amap.api.services.geocoder.RegeocodeQuery): the
// point to look up. The stand-in answers with the district, so the search radius (metres) and the
// coordinate system (AMap's or GPS, a few hundred metres apart) change nothing.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
