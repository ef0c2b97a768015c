/*
 * Checks SportData.newSportData(first, current): time, step and calorie become the change from the
 * first reading. When the current reading is below the first, the current values are shown whole.
 */
package com.wellatec.activity.device.sport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session shows the change since its first reading; a counter that restarts counts in full. */
@RunWith(RobolectricTestRunner.class)
public class SportDataTest {

    private static SportData reading(String time, String step, String calorie) {
        SportData data = new SportData();
        data.time = time;
        data.step = step;
        data.calorie = calorie;
        return data;
    }

    @Test
    public void changeSinceBaseline() {
        // 03:15 minus 01:10 gives 2 min 5 s, 150 minus 120 gives 30, and 4.5 minus 3.0 gives 1.5.
        SportData shown = SportData.newSportData(reading("01:10", "120", "3.0"), reading("03:15", "150", "4.5"));
        assertEquals("00:02:05", shown.time);
        assertEquals("30", shown.step);
        assertEquals("1.5", shown.calorie);
    }

    @Test
    public void restartedDeviceCountsInFull() {
        // 00:20 is below 10:00, so the 20 steps and 0.5 calories are kept as read.
        SportData shown = SportData.newSportData(reading("10:00", "120", "3.0"), reading("00:20", "20", "0.5"));
        assertEquals("00:00:20", shown.time);
        assertEquals("20", shown.step);
        assertEquals("0.5", shown.calorie);
    }
}
