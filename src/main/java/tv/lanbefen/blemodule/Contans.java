/*
 * Holds module-wide state in mutable public static fields that any class can read or change
 * without an instance, plus fixed integer codes for kinds of fitness device.
 */
package tv.lanbefen.blemodule;

public final class Contans {
    public static int isBle = 0;
    public static boolean usbConnectState = false;
    public static boolean asdlkfj = false;
    /**
     * 1=Jumprope device
     * 2=Running device
     * 3=Stepper device
     * 4=Bike device
     * 6=Dumbbell device
     * 7=Abdominal Exer
     */
    public static final int DEVICE_JUMP = 1;
    /**
     * No constant uses the code 5.
     */
    public static final int DEVICE_RUNNING = 2;
    public static final int DEVICE_STEP = 3;
    public static final int DEVICE_BIKE = 4;
    public static final int DEVICE_DUMBBELL = 6;
    public static final int DEVICE_ABPOWER = 7;
    public static final int DEVICE_EMPOWER = 8;
}
