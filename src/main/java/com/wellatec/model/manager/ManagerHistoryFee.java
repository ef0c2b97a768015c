/*
 * Holds one past payment. Amount, price and quantity are strings here, unlike the numeric fields
 * of the other fee classes.
 */
package com.wellatec.model.manager;

public class ManagerHistoryFee {

    public String id;
    public int paymentMethod;
    public String amount;
    public String paymentPrice;
    public String paymentNumber;
    public String paymentUnit;
    public String modifyDate;

}
