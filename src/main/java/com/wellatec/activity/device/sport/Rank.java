/*
 * Plain data holder for one ranking entry; RankAdapter shows its image, rankNo, masked mobile
 * number and value.
 */
package com.wellatec.activity.device.sport;

public class Rank {

    public int id;
    public int memberId;
    public String mobile;
    public String memberName;
    public String memberImg;
    public int rankNo;
    public double value;
}
