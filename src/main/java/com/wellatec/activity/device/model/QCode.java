/*
 * Serializable record of a door QR code, holding the visitor details sent when one is generated
 * and server fields such as ids and dates; annotated fields carry the external name given by
 * @ParamName.
 */
package com.wellatec.activity.device.model;

import com.wellatec.network.ParamName;

import java.io.Serializable;

public class QCode implements Serializable {
    public String codeId ;
    public String codeKey ;

    public String createDate ;
    @ParamName("validNum")
    public int count ;
    @ParamName("expireDate")
    public String expireDate ;
    public String startDate ;
    public int status ;
    public boolean isExpire ;
    @ParamName("guestReason")
    public String goal ;
    @ParamName("guestMobile")
    public String visitorPhone ;
    @ParamName("guestName")
    public String visitorName ;
    @ParamName("gender")
    public int visitorSex ;
    @ParamName("isDriver")
    public boolean isCar ;
    @ParamName("memberId")
    public String ownerId ;
}
