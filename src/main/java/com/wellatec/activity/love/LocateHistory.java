/*
 * Plain holder for a time string with latitude and longitude.
 */
package com.wellatec.activity.love;

public class LocateHistory {

    public String time;
    public double latitude;
    public double longitude;

}
