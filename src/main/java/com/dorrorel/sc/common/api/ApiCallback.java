package com.dorrorel.sc.common.api;

/**
 * 线索接口回调：code 为 "0" 时 onOK 收到 data，否则 onError 收到错误码、提示和 data
 */
public interface ApiCallback {

    /**
     * data is never null here. An absent data field arrives as "".
     */
    void onOK(String data);

    /**
     * extra holds the response's data field, or the raw body on CODE_PARSE, or the Volley error
     * message (possibly the text "null") on CODE_NETWORK.
     */
    void onError(String code, String msg, String extra);
}
