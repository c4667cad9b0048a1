/*
 * Parses the phone verification reply into a SimpleSubstance with the server's status and message.
 * BaseRequest delivers it to the listener tagged with this class's name.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyRequest extends BaseRequest {

    public static final String TAG = PhoneVerifyRequest.class
            .getSimpleName();

    public PhoneVerifyRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response<SimpleSubstance> parseData(String data) {
        Response<SimpleSubstance> success = null;

        Logger.i(TAG, "phone verify response data =" + data);

        try {
            SimpleSubstance ss = new SimpleSubstance();
            // Both status and msg must be present. A missing key or a non-integer status throws
            // JSONException, which is printed, and null is returned.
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
