/*
 * Stand-in for the CyberCloud SDK (CyberCloud.Sdk): the answers of the SDK to the app.
 */
package CyberCloud.Sdk.Interface;

import CyberCloud.Sdk.Vo.CSDK_Result;
import CyberCloud.Sdk.Vo.DIYDevInputMsg;

public interface ISdkCallBack {
    void InitCalBack(CSDK_Result result);

    void RegisterDIYDevInputMsgCallBack(CSDK_Result result, String devDesc);

    void DevOutputMsgCallBack(CSDK_Result result, String devDesc, int devId);

    void DIYDevInputMsgCallBack(DIYDevInputMsg inputMsg, String devDesc, int devId);
}
