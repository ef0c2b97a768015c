package com.wellatec.pay;

/** A payment made through WeChat Pay. */
public class WeChatProductS extends PayProduct {
}
