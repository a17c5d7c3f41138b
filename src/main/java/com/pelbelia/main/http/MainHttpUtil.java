/*
 * Names the backend services used by the main module and builds their form bodies. Every call goes
 * through HttpClient, so answers arrive on the main thread and each request is tagged with its
 * service name.
 */
package com.pelbelia.main.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

import okhttp3.FormBody;

public class MainHttpUtil {

    /**
     * Takes a service name, such as getAuthStatus, and cancels every pending call to that service.
     */
    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 获取认证状态
     */
    public static void getAuthStatus(HttpCallback callback) {
        // An empty form body still makes the request a POST, as HttpClient requires.
        HttpClient.post("getAuthStatus", new FormBody.Builder().build(), callback);
    }

    /**
     * 提交实名认证
     */
    public static void setUserAuth(String name, String mobile, String cardno, String handcard, HttpCallback callback) {
        HttpClient.post("setUserAuth", new FormBody.Builder().add("name", name).add("mobile", mobile)
                .add("cardno", cardno).add("handcard", handcard).build(), callback);
    }

    /**
     * 保存联系方式: the LINE id and the price
     */
    public static void seveWeixin(String weixin, String price, HttpCallback callback) {
        HttpClient.post("seveWeixin", new FormBody.Builder().add("weixin", weixin)
                .add("weixin_price", price).build(), callback);
    }
}
