/*
 * Wraps each server call as a Volley form POST and turns the JSON reply into ApiCallback calls.
 * Each public method only names an endpoint and its field pairs and hands off to post. post adds a
 * type field, queues the request on the application's RequestQueue and returns at once. The reply
 * is parsed with fastjson: code "0" goes to onOK with the data text, and any other code goes to
 * onError. An unparsable body or a transport failure also reaches onError, with CODE_PARSE or
 * CODE_NETWORK.
 */
package com.dorrorel.sc.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.sc.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 线索接口：表单 POST 到 BASE_URL + 接口名，返回 {"code":"0","msg":"...","data":...}。
 * code 为 "0" 时回调 onOK(data)，否则 onError(code, msg, data)；"10001" 为登录失效。
 */
public class ApiClient {

    /**
     * Endpoint names are appended directly, so they must not start with a slash, because the base
     * already ends with one.
     */
    public static final String BASE_URL = "http://dealer-api.example/app/index.php/v2/";
    /** 网络请求失败 */
    public static final String CODE_NETWORK = "-1";
    /** 返回数据无法解析 */
    public static final String CODE_PARSE = "-2";

    /** 验证码登录 */
    public static void login(Context context, String mobile, String code, int type, ApiCallback callback) {
        // type is sent to the server only as a form field; it does not pick the endpoint here,
        // unlike in request.
        post(context, "user/login", callback, type, "mobile", mobile, "code", code);
    }

    /** 同 request */
    public static void sendRequest(Context context, String value, int type, ApiCallback callback) {
        // Pure alias with the same arguments and the same effect.
        request(context, value, type, callback);
    }

    /** type 1 获取验证码（value 为手机号），2 版本检测，3 退出登录，4 帮助列表（value 为 token） */
    public static void request(Context context, String value, int type, ApiCallback callback) {
        // A type outside 1 to 4 matches no case, so no request is sent and the callback is never
        // invoked.
        switch (type) {
            case 1:
                post(context, "sms/send", callback, type, "mobile", value);
                break;
            case 2:
                // For case 2, value is passed on as the token.
                getVersion(context, value, type, callback);
                break;
            case 3:
                post(context, "user/logout", callback, type, "token", value);
                break;
            case 4:
                post(context, "help/list", callback, type, "token", value);
                break;
        }
    }

    /** 版本检测，带上当前版本号 */
    public static void getVersion(Context context, String token, int type, ApiCallback callback) {
        // The version code is sent as decimal text built by string concatenation; for example, 12
        // becomes "12".
        post(context, "version", callback, type, "token", token, "versionCode", "" + MyApplication.getVersionCode());
    }

    /** 线索列表 */
    public static void getClubList(Context context, String token, String page, String status, String tag,
                                   String lastDate, String clientRet, int type, ApiCallback callback) {
        // Null arguments are sent as empty strings by post, so filters such as tag or lastDate may
        // be left null.
        post(context, "club/list", callback, type, "token", token, "page", page, "status", status, "tag", tag,
                "lastdate", lastDate, "clientret", clientRet);
    }

    /** 线索详情 */
    public static void getClubDetail(Context context, String token, String id, int type, ApiCallback callback) {
        post(context, "club/detail", callback, type, "token", token, "id", id);
    }

    /** 购买意向标签 */
    public static void getTags(Context context, String token, int type, ApiCallback callback) {
        post(context, "club/tags", callback, type, "token", token);
    }

    /** 保存线索的购买意向（标签 id）和备注 */
    public static void editClub(Context context, String token, String id, String desire, String remark,
                                ApiCallback callback) {
        // Unlike the other calls, this one takes no type argument and always sends type 0.
        post(context, "club/edit", callback, 0, "token", token, "id", id, "desire", desire, "remark", remark);
    }

    /** 拨打电话，way "1" 电话 */
    public static void requestCall(Context context, String token, String id, String way, int type, ApiCallback callback) {
        post(context, "club/call", callback, type, "token", token, "id", id, "way", way);
    }

    /** 上报联系，way "1" 电话、"2" 短信 */
    public static void reportContact(Context context, String token, String id, String way, int type, ApiCallback callback) {
        post(context, "club/contact", callback, type, "token", token, "id", id, "way", way);
    }

    /** 标记系统通知已读 */
    public static void readNotice(Context context, String token, String id, int type, ApiCallback callback) {
        post(context, "notice/read", callback, type, "token", token, "id", id);
    }

    /** 系统通知列表 */
    public static void getInfoList(Context context, String page, String token, int type, ApiCallback callback) {
        post(context, "notice/list", callback, type, "token", token, "page", page);
    }

    /** 意见反馈 */
    public static void postFeedback(Context context, String token, String content, int type, ApiCallback callback) {
        post(context, "feedback", callback, type, "token", token, "content", content);
    }

    /**
     * Post never consults this; a request made offline fails through Volley's error listener and
     * reaches onError as CODE_NETWORK.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both lead to false rather than an
        // exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void post(Context context, String endpoint, final ApiCallback callback, int type, String... pairs) {
        // A fresh map per request, captured by getParams below; a HashMap keeps no field order in
        // the body.
        final Map<String, String> params = new HashMap<String, String>();
        // type is put first, so a pair that is itself named "type" would overwrite it.
        params.put("type", "" + type);
        // Walks the varargs as key/value pairs, and an odd trailing key has no value and is
        // dropped; for example, 5 items send 2 pairs plus type.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Null values become empty strings so the form never carries null; a duplicate key
            // keeps its last value.
            params.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // result stays null when parsing throws; the exception is only logged.
                        JSONObject result = null;
                        try {
                            result = JSON.parseObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Covers both a failed parse and a body that fastjson parses to null; the
                        // raw body goes out as extra.
                        if (result == null) {
                            callback.onError(CODE_PARSE, "数据解析失败", response);
                        } else if ("0".equals(result.getString("code"))) {
                            // data is read as text whatever its JSON type, so an object or array
                            // arrives as its JSON string for the caller to parse; missing data
                            // becomes an empty string.
                            String data = result.getString("data");
                            callback.onOK(data == null ? "" : data);
                        } else {
                            // msg and data may be null when the reply omits them;
                            // AppDialogUtil.showError treats the code "10001" as an expired login.
                            callback.onError(result.getString("code"), result.getString("msg"), result.getString("data"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including HTTP error statuses and timeouts, maps
                        // to CODE_NETWORK; a null message becomes the text "null" through
                        // String.valueOf.
                        callback.onError(CODE_NETWORK, "网络连接失败", String.valueOf(error.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body and encodes the map as form fields.
                return params;
            }
        };
        // Only queues the request: post returns before any reply, and the callback fires later.
        MyApplication.getInstance().getRequestQueue(context).add(request);
    }
}
