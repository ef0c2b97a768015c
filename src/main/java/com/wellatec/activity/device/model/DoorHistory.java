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
     * "0" and "1" get their own labels. Any other value, including null, falls through to
     * "round_shake_icon".
     */
    public String getDoorType() {
        String typeString ;
        if (TextUtils.equals(operationType , "0"))
            typeString = "round_code_icon" ;
        else if (TextUtils.equals(operationType , "1"))
            typeString = "命令" ;
        else
            typeString = "round_shake_icon" ;
        return typeString ;
    }

}
