package com.wellatec.pay;

/** A payment made through Alipay. */
public class AlipayProductS extends PayProduct {
}
