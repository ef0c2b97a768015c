/*
 * Serializable record for one watch-linked account: ids, token, contact numbers, battery state,
 * admin flag and nickname. Being Serializable lets activities pass it as the "baby" Intent extra.
 */
package com.wellatec.activity.love;

import java.io.Serializable;

public class Baby implements Serializable {
    public String id;
    public String accountId;
    public String token;
    public String avatar;
    public String watchDeviceId;
    public String shortNumber;
    public String phoneNumber;
    public int battery;
    public String batteryUpdateTime;
    public boolean admin;
    public String nickname;
}
