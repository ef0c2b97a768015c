/*
 * Serializable description of a channel: id, number, IP, port, name, account, password, date and a
 * hasSecurity value; @ParamName gives external names for most fields.
 */
package com.wellatec.activity.device.security;

import com.wellatec.network.ParamName;

import java.io.Serializable;

public class Channel implements Serializable {
    public String date ;
    public String channelId ;
    @ParamName("channelNo")
    public String no;
    @ParamName("channelIp")
    public String ip ;
    @ParamName("channelPort")
    public String port ;
    @ParamName("channelName")
    public String name ;
    @ParamName("channelAccount")
    public String account ;
    @ParamName("channelPassword")
    public String password ;
    public int hasSecurity ;
}
