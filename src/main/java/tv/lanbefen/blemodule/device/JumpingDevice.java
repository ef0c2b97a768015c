/*
 * Counts jump-rope jumps from the number of notifications received; the payload is never read.
 * Every notification after the first one of a session adds one jump. The count, calories derived
 * from height and weight, and a per-minute rate are sent to the callback. A one-second timer,
 * started in the constructor and stopped by recycler, reports elapsed time on each tick and the
 * rate on every third tick. setModel starts a new count, and nothing is ever written to the
 * device.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.IUserPropertyable;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPJumpingType;
import tv.lanbefen.blemodule.util.BLEValueUtil;
import tv.lanbefen.blemodule.util.SportDataUtil;

/**
 * 跳绳
 */

public class JumpingDevice extends BaseDevice implements IUserPropertyable, IModelable {

    public static String JUMPING_SERVICE = "00001814-0000-1000-8000-00805f9b34fb";

    private String JUMPINT_READ = "0000ffa6-0000-1000-8000-00805f9b34fb";

    /**
     * Calories use these defaults until setUserPropert supplies other values.
     */
    private int height = 175;
    private int weight = 60;
    private int count;
    private int time;
    private GetTimeTask getTimeTask;
    private Timer timer;
    private int curStep, pinlv;
    /**
     * times stays 0 until the first notification of a session, which is swallowed instead of
     * counted; setModel sets it back to 0.
     */
    private int times;

    public JumpingDevice(Context context, CPCallBack callBack) {
        super(context, callBack);
        startGetTime();
    }

    @Override
    public void startSport() {
        super.startSport(JUMPING_SERVICE, JUMPINT_READ);
    }

    @Override
    public boolean isData(UUID uuid) {
        return super.isData(JUMPINT_READ, uuid);
    }

    @Override
    public boolean pushDataToBLE(String hex) {
        return false;
    }

    @Override
    public void sportData(String dataStr) {

        if (times == 0) {
            times++;
        } else {

            count++;
            Log.d("pinlv-count", "" + count);

            if (count > 0) {

                callback.onJumpingDataChanged(count);
                callback.onJumpingDataChanged(count, SportDataUtil.getCalorieValue(height, weight, count));
                callback.onJumpingDataChanged(CPJumpingType.STEP, "" + count);
                callback.onJumpingDataChanged(CPJumpingType.CALORIE, "" + SportDataUtil.getCalorieValue(height, weight, count));
            }

        }
    }

    /**
     * Resets the jump count, re-arms the skip of the first notification and reports zero steps and
     * calories. The elapsed-time counter is not reset, and the argument is only logged.
     */
    @Override
    public boolean setModel(String model) {

        Log.d("dev--jump", model + "");
        count = 0;
        times = 0;
        callback.onJumpingDataChanged(CPJumpingType.STEP, "0");
        callback.onJumpingDataChanged(CPJumpingType.CALORIE, "0");

        return true;
    }

    @Override
    public void setUserPropert(int height, int weight) {
        this.height = height;
        this.weight = weight;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public void recycler() {
        stopGetTime();
    }

    private void startGetTime() {
        if (timer == null) {
            timer = new Timer();
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
        getTimeTask = new GetTimeTask();
        timer.schedule(getTimeTask, 0, 1000);
    }

    private void stopGetTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
    }

    class GetTimeTask extends TimerTask {

        @Override
        public void run() {
            // time counts seconds since the timer started. Every third second, the jumps gained
            // times 20 give jumps per minute, so 6 jumps in 3 s give 120. After setModel resets
            // count the difference is negative, and no rate is sent for that period.
            time++;
            if (time % 3 == 0) {
                int step = (count - curStep) * 20;
                pinlv = step;
                curStep = count;
                if (pinlv >= 0 && pinlv < 300) {
                    callback.onJumpingDataChanged(CPJumpingType.SPEED, "" + pinlv);
                }
            }
            callback.onJumpingDataChanged(CPJumpingType.TIME, BLEValueUtil.getTimeStr(time));
        }
    }
}
