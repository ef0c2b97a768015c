/*
 * Holds one fee bill as shown in a list, with payer, room or car, dates and status.
 */
package com.wellatec.model.manager;

import java.io.Serializable;

public class ManagerListFee implements Serializable {

    public String paymentId;
    public String member;
    public String memberName;
    public String payType;
    public String unit;
    /**
     * The count and money fields are ints, so any fractional value cannot be stored here.
     */
    public int number;
    public int amount;
    public int price;
    public String createDate;
    public String modityDate;
    public String expireDate;
    public int totalamount;
    public int status;
    public String carNum;
    public String doorNum;

}
