// Stand-in for the Hikvision network SDK's alarm callback (com.hikvision.netsdk.AlarmCallBack_V30).
package com.hikvision.netsdk;

public interface AlarmCallBack_V30 {
    void fMSGCallBack(int iCommand, NET_DVR_ALARMER alarmer, NET_DVR_BASE_ALARM alarmInfo);
}
