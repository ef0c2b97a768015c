/*
 * One cart line. Per the field comment, price is the total for the line, not the unit price.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;

public class Cart implements Serializable {

	public String itemId; // 订单项编号 id
	public String goodsId;
	public String goodsName;
	public int quantity; // 购买数量
	public float price; // 总价格
	public boolean isSale;

}
