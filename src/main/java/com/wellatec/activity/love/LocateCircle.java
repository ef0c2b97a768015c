/*
 * Fence circle parsed by Gson: center coordinates, radius in meters, ids.
 */
package com.wellatec.activity.love;

public class LocateCircle {
    public String id;
    public double latitude;
    public double longitude;
    public double radius;
    public String watchDeviceId;
}
