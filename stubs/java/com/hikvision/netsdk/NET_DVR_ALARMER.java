// Stand-in for the Hikvision network SDK's alarm sender (com.hikvision.netsdk.NET_DVR_ALARMER): the
// device an alarm comes from.
package com.hikvision.netsdk;

public class NET_DVR_ALARMER {
}
