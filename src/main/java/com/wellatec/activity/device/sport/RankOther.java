/*
 * Plain data holder with a rank number and a hasPk flag.
 */
package com.wellatec.activity.device.sport;

public class RankOther {

    public int rank;
    public boolean hasPk;
}
