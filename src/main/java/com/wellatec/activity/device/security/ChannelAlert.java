/*
 * A Channel extended with alert-handling data: status, handling detail and images, record id,
 * grant flag and ManagerState times.
 */
package com.wellatec.activity.device.security;

import com.wellatec.model.manager.ManagerState;

import java.util.List;

public class ChannelAlert extends Channel {

    public int status ;
    public String handleDetail ;
    public String recordId ;
    public boolean isGrant ;
    public List<ManagerState> times ;
    public String[] handleImgs ;


}
