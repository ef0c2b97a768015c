package com.wellatec.pay;

/**
 * What is paid for: the amount, the order's serial number, the texts shown by the payment app, and
 * the server address the payment service notifies when the payment is done.
 */
public abstract class PayProduct {

    private float price;
    private String outTradeNo;
    private String subject;
    private String body;
    private String asynServer;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAsynServer() {
        return asynServer;
    }

    public void setAsynServer(String asynServer) {
        this.asynServer = asynServer;
    }
}
