// Stand-in for the Hikvision network SDK's device info (com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30),
// filled by HCNetSDK.NET_DVR_Login_V30: analogue channels (count, first number) and IP channels
// (count = byIPChanNum + byHighDChanNum * 256, first number).
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum;
    public byte byStartChan;
    public byte byIPChanNum;
    public byte byStartDChan;
    public byte byHighDChanNum;
}
