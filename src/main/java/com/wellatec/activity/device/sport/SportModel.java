/*
 * Carries one sport history record as strings; RunningHistoryAdapter reads its date, distance,
 * duration and calorie fields to fill each history row.
 */
package com.wellatec.activity.device.sport;

import com.wellatec.network.ParamName;

public class SportModel {
    /**
     * 用户关联的设备号
     */
    public String deviceId;

    public String calorie;

    /**
     * 心跳
     */
    public String pulse;

    public String distance;

    public String type;

    @ParamName(value = "data")
    public String date;

    public String mode;
    public String frequency;
    public String duration;
    public String gradient;
    public String heartRate;
    public String steps;
}
