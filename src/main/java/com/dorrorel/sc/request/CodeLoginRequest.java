/*
 * Parses a code-based login reply into a UserInfo. Which fields it reads depends on whether the
 * status equals AbsSubstance.STATUS_SUCCESS. Unlike the sibling parsers, it logs through
 * android.util.Log directly.
 */
package com.dorrorel.sc.request;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.UserInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginRequest extends BaseRequest {

    public static final String TAG = CodeLoginRequest.class.getSimpleName();

    public CodeLoginRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response parseData(String data) {
        Log.i(TAG, "code login response data = " + data);
        Response<UserInfo> success = null;

        try {
            UserInfo userInfo = new UserInfo();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            int status = jsonObject.getInt("status");
            // On success the sale name, sale address and uid are required. On any other status
            // only msg is read, so a failed login needs no user fields and a successful one needs
            // no msg.
            if (status == AbsSubstance.STATUS_SUCCESS) {
                userInfo.setuName(jsonObject.getString("saleName"));
                userInfo.setSaleAddress(jsonObject.getString("saleAdd"));
                userInfo.setUid(jsonObject.getString("uid"));
            } else {
                userInfo.setMessage(jsonObject.getString("msg"));
            }
            // Status is set after the branch so that it is recorded in both cases.
            userInfo.setStatus(status);
            success = Response.success(userInfo, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return success;
    }

}
