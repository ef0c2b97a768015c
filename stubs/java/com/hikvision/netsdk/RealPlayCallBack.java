// Stand-in for the Hikvision network SDK's stream-data callback (com.hikvision.netsdk.RealPlayCallBack):
// the stand-in DVR sends no stream, so it is never called.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
