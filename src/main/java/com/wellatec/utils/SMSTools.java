/*
 * Sends a text message by posting account credentials, number, text and a status flag to an HTTP
 * endpoint on the configured host. APIManager performs the post, and the reply goes asynchronously
 * to the caller's handler. The class also generates six-digit numeric codes.
 */
package com.wellatec.utils;

import android.content.Context;

import com.wellatec.net.APIManager;
import com.wellatec.network.Host;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class SMSTools {

    public static final boolean IS_needstatus = false;

    public static final String SMS_ACCOUNT = "SMS_ACCOUNT_PLACEHOLDER";
    public static final String SMS_PASSWORD = "SMS_PASSWORD_PLACEHOLDER";

    public static void sendMsg(Context context, String phone, String msg, TextHttpResponseHandler handler) {
        String url = Host.base() + "/msg/HttpSendSM";
        RequestParams params = new RequestParams();
        params.put("account", SMS_ACCOUNT);
        params.put("pswd", SMS_PASSWORD);
        try {
            // The number is URL-encoded as UTF-8. If encoding throws, the mobile parameter is left
            // out of the request.
            params.put("mobile", URLEncoder.encode(new String(phone.getBytes(), "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        params.put("msg", msg);
        // The boolean constant is sent as the needstatus parameter, currently false.
        params.put("needstatus", IS_needstatus);
        APIManager.getInstance(context).post(url, params, handler);
    }

    public interface OnSmsCallback {
        void onSmsCallback(boolean isSend);
    }

    /**
     * 生成6位字符串
     */
    public static String generatorCode() {
        SecureRandom random = new SecureRandom();
        // nextInt(899999) returns 0 to 899998, so adding 100000 gives 100000 to 999998. The result
        // is therefore always six digits.
        String code = Integer.toString(random.nextInt(899999) + 100000);
        String ver = null;
        try {
            // Decoding a string of digits returns it unchanged. If the decode throws, the method
            // returns null.
            ver = URLDecoder.decode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ver;
    }
}
