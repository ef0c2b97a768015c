/*
 * Maps a CPDevice value to the matching BaseDevice subclass, constructed with the given context
 * and callback. Unlike BaseDevice.setDeviceType, each riding variant gets its own class here
 * instead of being collapsed into RIDING.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;

import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPDevice;

/**
 * 设备工厂
 */

public class DeviceFactory {
    /**
     * 创建设备,返回一个设备的抽象对象
     *
     * @param device 设备类型
     * @param ctx    上下文
     * @param cb     接口
     * @return 设备
     */
    public static BaseDevice createDevice(CPDevice device, Context ctx, CPCallBack cb) {
        BaseDevice baseDevice = null;
        // Switching on a null device throws NullPointerException.
        switch (device) {
            case JUMPING:
                baseDevice = new JumpingDevice(ctx, cb);
                break;
            case RIDING:
                baseDevice = new RidingDevice(ctx, cb);
                break;
            case RIDING_V1:
                baseDevice = new RidingDevice_V1(ctx, cb);
                break;
            case RIDING_V2:
                baseDevice = new RidingDevice_V2(ctx, cb);
                break;
            case RIDING_V3:
                baseDevice = new RidingDevice_V3(ctx, cb);
                break;
            case RUNING:
                baseDevice = new RunningDevice(ctx, cb);
                break;
            case SHAKING:
                baseDevice = new ShakingDevice(ctx, cb);
                break;
            case ABPOWER:
                baseDevice = new ABPowerDevice(ctx, cb);
                break;
            case EMPOWER:
                baseDevice = new EMPowerDevice(ctx, cb);
                break;
        }
        // Returns null for any CPDevice value that has no case above, so callers must check before
        // using the result.
        return baseDevice;
    }

}
