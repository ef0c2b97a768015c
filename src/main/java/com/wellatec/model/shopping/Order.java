/*
 * Holds one shop order: buyer and merchant details, the goods list, payment and shipping codes,
 * and distribution fields.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    public String orderId;
    public String orderSn;
    public String createDate;
    public int orderStatus;
    /**
     * Stored as a string, so it must be parsed before any arithmetic.
     */
    public String price;
    public int type;
    public String memberName;
    public String memberMobile;
    public String memberAddress;
    public String merchantName;
    public String merchantImg;
    public String merchantMobile;
    public String merchantAddress;
    public String memo;
    /**
     * Reuses Goods for each ordered item, so it carries the same fields as catalog entries.
     */
    public List<Goods> goods;
    public int paymentMethod; // 1.线上支付，2.线下支付
    public int shippingStatus; // 物流状态 1.配送中，2.待配送
    public boolean isMerchantShipping; // 是否为商家配送
    public int paymentStatus;
    /**
     * Whether this order can be assigned; distributeDate and distributorName describe an
     * assignment.
     */
    public boolean hasDistribute; // 是否可以分配
    public String distributeDate;
    public String distributorName;

}
