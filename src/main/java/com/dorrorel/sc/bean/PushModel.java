/*
 * Gson target for a push's extra JSON: only type is read, and the constants name type values and
 * the intent key carrying it.
 */
package com.dorrorel.sc.bean;

import com.google.gson.annotations.SerializedName;

public class PushModel {
    @SerializedName("type")
    private int type;

    public static final String KEY_ACTION = "action";
    public static final int ACTION_ASK_PRICE = 1; // 询价
    public static final int ACTION_DRIVE_TEST = 2; // 试驾
    public static final int ACTION_QUSTION_AND_ANSWER = 3; // 问答

    public int getType() {
        return type;
    }
}
