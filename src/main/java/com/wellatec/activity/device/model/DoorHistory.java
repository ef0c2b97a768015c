package com.wellatec.activity.device.model;

import android.text.TextUtils;

public class DoorHistory {
    public String id ;

    public String codeId ;
    public String codeKey ;
    public String memberName ;
    public String date ;
    public String operation ;
    public String operationType ;

    /**
     * "0" is a QR code, "1" a command; any other value, including null, is a shake.
     */
    public String getDoorType() {
        String typeString ;
        if (TextUtils.equals(operationType , "0"))
            typeString = "二维码" ;
        else if (TextUtils.equals(operationType , "1"))
            typeString = "命令" ;
        else
            typeString = "摇一摇" ;
        return typeString ;
    }

}
