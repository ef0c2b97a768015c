/*
 * Holds one fee owed by a member, with unit, quantity, unit price and total as numbers.
 */
package com.wellatec.model.manager;

import android.text.TextUtils;

import java.io.Serializable;

public class ManagerFee implements Serializable {

    public String id;
    public String memberName;
    public String expireDate;
    public float paymentNumber;
    public String paymentUnit;
    public float paymentPrice;
    public float paymentTotal;

    /**
     * Returns true only when id is non-null and non-empty.
     */
    public boolean check(){
        return !TextUtils.isEmpty(id);
    }

}
