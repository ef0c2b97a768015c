/*
 * Serializable record of one sport challenge between a promoter and a recipient, so it can travel
 * as an Intent extra. The id is filled from the "pkId" parameter.
 */
package com.wellatec.activity.device.sport;

import com.wellatec.network.ParamName;

import java.io.Serializable;

public class Athletics implements Serializable {

    @ParamName("pkId")
    public String id;

    public int type;
    /**
     * The adapter shows 0 as not yet accepted and 1 as conceded.
     */
    public int status;
    //发起者
    public String promoterId;
    public String promoterImg;
    public String promoterName;
    public String promoterPhone;
    public String promoterResult;

    //接受者
    public String recipientId;
    public String recipientImg;
    public String recipientName;
    public String recipientPhone;
    public String recipientResult;

}
