/*
 * Serializable record of one request, holding applicant, type, audit and payment status codes,
 * cost and date strings, and an expiry flag.
 */
package com.wellatec.model.technology;

import java.io.Serializable;

public class Bless implements Serializable {
    public String applicat;
    public int type;
    public int auditStatus;
    public String blessId;
    public String memberName;
    public String cost;
    public String createDate;
    public String startDate;
    public String endDate;
    public int paymentStatus;
    public boolean isExpire;
}
