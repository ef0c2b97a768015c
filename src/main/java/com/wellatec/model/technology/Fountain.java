/*
 * Serializable record of one request, with the same kinds of fields as Bless plus an isMusic flag,
 * and with state-named status fields.
 */
package com.wellatec.model.technology;

import java.io.Serializable;

public class Fountain implements Serializable {
    public String applicat;
    public int type;
    public int auditState;
    public String fountainId;
    public String memberName;
    public String cost;
    public String createDate;
    public String startDate;
    public String endDate;
    public int paymentState;
    public boolean isExpire;
    public boolean isMusic;
}
