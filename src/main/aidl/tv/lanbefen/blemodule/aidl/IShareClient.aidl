package tv.lanbefen.blemodule.aidl;

// Implemented by the app that registered with ShareServerService: state and data of the device.
interface IShareClient {
    void onStateChanged(int state);
    void onJumpingDataChanged(int times);
    void onRidingDataChanged(int type, String data);
    void onRunningDataChanged(int type, String data);
    void onShakingDataChanged(int type, String data);
    void onABPowerDataChanged(int type, String data);
    void onEMPowerDataChanged(int type, String data);
}
