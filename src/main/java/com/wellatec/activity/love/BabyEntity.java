/*
 * Mutable bean for one wristband entry in the list returned by listBaby, with a setter and a
 * getter for each private field and no checks. Fields stay null until set. DeviceListActivity
 * sends getWriststrapId to toggleBaby when a row is picked. After a successful switch, it copies
 * the account id, token, device id and device code into the current user.
 */
package com.wellatec.activity.love;

public class BabyEntity {
    /**
     * Identifier sent to toggleBaby to make this band the active one.
     */
    private String wriststrapId;
    private String deviceId;
    private String accountId;
    /**
     * Token copied into the user after a successful switch, together with accountId, deviceId and
     * deviceCode.
     */
    private String token;
    private String deviceName;
    private String deviceCode;
    private String memberId;
    private String member;
    private String doorNum;
    private String userImg;
    private String createDate;
    public void setWriststrapId(String wriststrapId) {
        this.wriststrapId = wriststrapId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    public void setMember(String member) {
        this.member = member;
    }
    public void setDoorNum(String doorNum) {
        this.doorNum = doorNum;
    }
    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getWriststrapId() {
        return wriststrapId;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getAccountId() {
        return accountId;
    }
    public String getToken() {
        return token;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getDeviceCode() {
        return deviceCode;
    }
    public String getMemberId() {
        return memberId;
    }
    public String getMember() {
        return member;
    }
    public String getDoorNum() {
        return doorNum;
    }
    public String getUserImg() {
        return userImg;
    }
    public String getCreateDate() {
        return createDate;
    }



}
