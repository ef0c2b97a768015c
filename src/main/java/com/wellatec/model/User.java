/*
 * Holds one account's profile, community, balance and permission data. Two checks test whether the
 * identifiers a feature needs are present; they differ only in which device field they require.
 */
package com.wellatec.model;

import android.text.TextUtils;

import com.wellatec.network.ParamName;

public class User {

	/**
	 * The ParamName annotation gives this field the name memberId.
	 */
	@ParamName("memberId")
	public String id;

	public String token; // 用户Token
	public String name;
	public String accountId; // 爱心Token
	public String deviceId;
	public String watchId;
	public String deviceCode;
	public String username;
	public int gender; // 性别 0:男，1:女
	public int age; // 年龄
	public String weight;
	public String height;
	public String address; // 住址
	public String mobile;
	public String img;
	public String doorNum; // 客户房间号(外键)
	public String createDate; // 创建日期
	public String communityId; // 社区编号
	public String communityName; // 社区名称
	public String joinDate; // 加入日期
	public String loginDate; // 最后登录日期
	public String loginIp; // 最后登录IP
	public int status; // 账号是否关闭 0:开启,1:关闭
	public float balance; // 余额
	public String doorNo;
	public int codeOpenTimes;
	public int point; // 积分
	public int quantity;
	/**
	 * Permission flags; like every primitive field here, they default to false or 0 until
	 * something sets them.
	 */
	public boolean isEnable;
	public boolean grantCode;
	public boolean grantFace;
	public boolean grantPay;
	public boolean grantAlarm;
	public boolean hasJdbcWorks;
	public boolean grantRope;
	public boolean grantRock;
	public boolean grantLife;
	public boolean grantTreadmill;
	public boolean grantBike;
	public boolean blessApply;
	public boolean faceData;

	/**
	 * True only when accountId, token and deviceId are all non-empty. TextUtils.isEmpty counts
	 * null as empty, so a newly created User fails this check.
	 */
	public boolean checkLoveUseable() {
		return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(deviceId);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Same test as checkLoveUseable except that it requires deviceCode in place of deviceId. A
	 * user with deviceId set but deviceCode null passes that check and fails this one.
	 */
	public boolean checkLove() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(deviceCode);
	}

}
