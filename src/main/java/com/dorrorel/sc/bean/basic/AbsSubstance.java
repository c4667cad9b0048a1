/*
 * Base for parsed server results: it keeps an id with a cached string form, plus the status and
 * message that subclasses fill in analyse.
 */
package com.dorrorel.sc.bean.basic;

import android.text.TextUtils;

import org.json.JSONException;

public abstract class AbsSubstance implements BasicSubstance {

    public static final String STR_DEFAULT = "";
    public static final int INTEGER_DEFAULT = -1;
    public static final long LONG_DEFAULT = -1L;

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final String TAG_STATUS = "status";
    public static final String TAG_MESSAGE = "msg";

    /**
     * 无效的名称
     */
    public static final String TAG_INVALID_NAME = "null";

    protected long id;

    protected String idStr;

    protected long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        // Setting id also rewrites idStr, so setId(42) makes getIdStr return "42" even if a
        // different string was set earlier.
        setIdStr(String.valueOf(id));
    }

    public String getIdStr() {
        // When idStr is null or empty it is derived from id and stored, so a fresh object with id
        // 0 yields "0".
        if (TextUtils.isEmpty(idStr)) {
            idStr = String.valueOf(id);
        }
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The base version parses nothing and returns this unchanged; subclasses override it.
     */
    @Override
    public AbsSubstance analyse(Object... params) throws JSONException {
        return this;
    }
}
