/*
 * Parses the reply to a password reset into a SimpleSubstance holding the message and status.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdRequest extends BaseRequest {

    public static final String TAG = ResetPwdRequest.class.getSimpleName();

    /**
     * The third argument, named mobile, is passed through as the raw request body, so the caller
     * must already have built the body text.
     */
    public ResetPwdRequest(int method, String url, String mobile,
            ResponseListener lisener) {
        super(method, url, mobile, lisener);
    }

    @Override
    protected Response parseData(String data) {

        Logger.i(TAG, "reset pwd response data = " + data);

        Response<SimpleSubstance> success = null;
        try {
            SimpleSubstance simpleSubstance = new SimpleSubstance();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            // msg is read before status, but the order changes nothing. Since either missing key
            // throws, the result is either complete or null.
            simpleSubstance.setMessage(jsonObject.getString("msg"));
            simpleSubstance.setStatus(jsonObject.getInt("status"));
            success = Response.success(simpleSubstance, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

}
