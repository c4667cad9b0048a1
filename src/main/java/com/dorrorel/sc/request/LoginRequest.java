/*
 * Parses the password login reply into a UserInfo the same way as the code login parser. It reads
 * user fields on a success status and a message otherwise, and stores the status in both cases.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.UserInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    public static final String TAG = LoginRequest.class.getSimpleName();

    public LoginRequest(int method, String url, String json,
                        ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    public Response<UserInfo> parseData(String data) {
        Logger.i(TAG, "login repsonse data = " + data);

        Response<UserInfo> success = null;

        try {
            UserInfo userInfo = new UserInfo();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            int status = jsonObject.getInt("status");
            // For example, a reply whose status equals STATUS_SUCCESS but lacks uid throws in
            // getString. That yields null rather than a UserInfo with a missing id.
            if (status == AbsSubstance.STATUS_SUCCESS) {
                userInfo.setuName(jsonObject.getString("saleName"));
                userInfo.setSaleAddress(jsonObject.getString("saleAdd"));
                userInfo.setUid(jsonObject.getString("uid"));
            } else {
                userInfo.setMessage(jsonObject.getString("msg"));
            }
            userInfo.setStatus(status);
            success = Response.success(userInfo, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return success;
    }

}
