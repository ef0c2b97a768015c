/*
 * Holds door recode values and keys; checkValid returns true when either is missing or empty.
 */
package com.wellatec.activity.device.door;

import java.util.ArrayList;

public class DoorOther {
    public String[]     recode;
    public ArrayList<String> keys;


    public boolean checkValid() {
        return recode == null || recode.length == 0 || keys == null || keys.size() == 0;
    }
}
