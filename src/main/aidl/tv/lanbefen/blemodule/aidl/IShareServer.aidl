package tv.lanbefen.blemodule.aidl;

// What another app bound to ShareServerService may ask of the connected device.
interface IShareServer {
    void registerService(String action);
    String getUserInfo(int type);
    int getMaxDamp();
    boolean getDamp();
    void setDamp(int damp);
    boolean getCalorie();
    void setCalorie(float calorie);
    boolean getDistance();
    void setDistance(float distance);
    boolean getOnOff();
    void setOnOff(boolean onOff);
    void setProgram(int programNum, int number);
    boolean getProgram();
    int getMaxSlope();
    void setSlope(int slope);
    boolean getSlope();
    float getMaxSpeed();
    float getMinSpeed();
    boolean getSpeed();
    void setSpeed(float speed);
    void setStep(int step);
    boolean getStep();
    boolean getTime();
    void setTime(int time);
    String getDeviceAddress();
    int getDeviceType();
}
