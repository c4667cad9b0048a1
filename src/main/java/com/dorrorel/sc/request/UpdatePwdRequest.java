/*
 * Parses the reply to a password update into a SimpleSubstance with status and message, for
 * delivery through BaseRequest.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdRequest extends BaseRequest {

    /**
     * Private here, unlike the public TAG of the sibling request classes.
     */
    private static final String TAG = UpdatePwdRequest.class
            .getSimpleName();

    public UpdatePwdRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response<SimpleSubstance> parseData(String data) {
        Logger.i(TAG, "update pwd response data =" + data);

        Response<SimpleSubstance> success = null;
        try {
            SimpleSubstance ss = new SimpleSubstance();
            // status must be an integer and msg must be present. Otherwise JSONException is
            // printed and null is returned, so no partly filled object comes back.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            ss.setStatus(jsonObject.getInt("status"));
            ss.setMessage(jsonObject.getString("msg"));
            // No Volley cache entry is attached to the result.
            success = Response.success(ss, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

}
