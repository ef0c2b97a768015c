/*
 * Holds one product: names, images, sales volume, price, stock, and coded status fields.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;

public class Goods implements Serializable {

	public String name;
	public String goodsId; // 产品编号
	public String goodsName;
	public String goodAmount;
	public String img;
	public String imgs;
	public String detail;
	public int salesVolume; // 销量
	public String createDate;
	public boolean isSale;
	public float price;
	public int goodsNum;
	public float goodPrice;
	/**
	 * The three int codes below use different scales; 0 is also the default when a value is not
	 * set.
	 */
	public int o2oType; // 商品类型 1:O2O, 2:平台配送
	public int status; // 1.以提交，2.已审批，3.在售
	public int type; // 0.不支持，2.支持

}
