// Stand-in for the Hikvision network SDK's alarm record (com.hikvision.netsdk.NET_DVR_BASE_ALARM).
package com.hikvision.netsdk;

public class NET_DVR_BASE_ALARM {
}
