// Part of the AMap search stand-in (com.amap.api.services): the small table of districts that
// reverse geocoding answers from. A point within a district's radius of its centre gets that
// district's address; any other point gets its coordinates written out.
package com.amap.api.services.geocoder;

import java.util.Locale;

public final class PlaceTable {

    // province, city, district, centre latitude, centre longitude, radius in km
    private static final Object[][] DISTRICTS = {
            {"北京市", "北京市", "东城区", 39.9288, 116.4160, 5.0},
            {"北京市", "北京市", "西城区", 39.9123, 116.3660, 5.0},
            {"北京市", "北京市", "朝阳区", 39.9215, 116.4435, 12.0},
            {"北京市", "北京市", "海淀区", 39.9593, 116.2980, 12.0},
            {"上海市", "上海市", "黄浦区", 31.2317, 121.4846, 4.0},
            {"上海市", "上海市", "徐汇区", 31.1885, 121.4365, 6.0},
            {"上海市", "上海市", "浦东新区", 31.2215, 121.5447, 20.0},
            {"广东省", "广州市", "越秀区", 23.1290, 113.2668, 4.0},
            {"广东省", "广州市", "天河区", 23.1353, 113.3612, 8.0},
            {"广东省", "深圳市", "福田区", 22.5410, 114.0546, 6.0},
            {"广东省", "深圳市", "罗湖区", 22.5486, 114.1315, 6.0},
            {"广东省", "深圳市", "南山区", 22.5329, 113.9305, 10.0},
            {"广东省", "深圳市", "宝安区", 22.5550, 113.8830, 15.0},
            {"广东省", "深圳市", "龙岗区", 22.7200, 114.2470, 20.0},
            {"浙江省", "杭州市", "西湖区", 30.2595, 120.1300, 10.0},
            {"江苏省", "南京市", "玄武区", 32.0487, 118.7979, 6.0},
            {"湖北省", "武汉市", "江汉区", 30.6010, 114.2700, 6.0},
            {"四川省", "成都市", "锦江区", 30.6570, 104.0830, 6.0},
    };

    private PlaceTable() {
    }

    /** The address of the nearest district holding the point, e.g. "广东省深圳市南山区". */
    public static String formatAddress(double latitude, double longitude) {
        Object[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (Object[] d : DISTRICTS) {
            double km = distanceKm(latitude, longitude, (Double) d[3], (Double) d[4]);
            if (km <= (Double) d[5] && km < bestKm) {
                best = d;
                bestKm = km;
            }
        }
        if (best == null) {
            return String.format(Locale.US, "%s%.5f, %s%.5f", latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
                    longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
        }
        return best[0].equals(best[1]) ? (String) best[1] + best[2] : (String) best[0] + best[1] + best[2];
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
