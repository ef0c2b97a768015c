/*
 * Holds a device's setting values, each kept as a raw string with no parsing.
 */
package com.wellatec.activity.love;

public class BabySetting {
    public String remove;
    public String remind;
    public String center;
    public String lowBat;
    public String sosSms;
    public String silenceTime;
    public String monitor;
    public String upload;
}
