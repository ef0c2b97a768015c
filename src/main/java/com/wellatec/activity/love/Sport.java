package com.wellatec.activity.love;

/**
 * Plain data holder for sport figures, read and written field by field.
 */
public class Sport {
    public double calories;//卡路里
    public double distance;//里程
    public int steps;//步数
    public double rolls;//公里，排位
}
