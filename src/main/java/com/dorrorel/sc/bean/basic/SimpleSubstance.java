/*
 * Adds a key and name pair to the base result and parses a JSON string for status and message; key
 * and name change only through setters.
 */
package com.dorrorel.sc.bean.basic;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * key-name类型对象<br>
 */
public class SimpleSubstance extends AbsSubstance {
    private String key;
    protected String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SimpleSubstance{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public SimpleSubstance analyse(Object... obj) throws JSONException {
        // The first argument must be a String: no arguments throws ArrayIndexOutOfBoundsException
        // and another type throws ClassCastException.
        String source = (String) obj[0];

        if (!TextUtils.isEmpty(source)) {
            JSONObject jo = new JSONObject(source);
            // A missing or null status becomes -1, keeping it apart from STATUS_FAILED (0); an
            // empty source leaves both fields unchanged.
            status = jo.isNull(TAG_STATUS) ? INTEGER_DEFAULT : jo.getInt(TAG_STATUS);

            message = jo.isNull(TAG_MESSAGE) ? STR_DEFAULT : jo.getString(TAG_MESSAGE);
        }
        return this;
    }

}
