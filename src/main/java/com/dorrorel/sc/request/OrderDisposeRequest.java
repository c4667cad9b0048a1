/*
 * Parses the reply to an order handling action into a SimpleSubstance carrying the server's status
 * and msg, which BaseRequest delivers to the listener.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDisposeRequest extends BaseRequest {

    public static final String TAG = OrderDisposeRequest.class
            .getSimpleName();

    public OrderDisposeRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response parseData(String data) {
        Logger.i(TAG, "code login response data = " + data);

        Response<SimpleSubstance> success = null;

        try {
            SimpleSubstance ss = new SimpleSubstance();
            // A reply that is not a JSON object, or that lacks either key, is caught below and
            // becomes a null result.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            ss.setStatus(jsonObject.getInt("status"));
            ss.setMessage(jsonObject.getString("msg"));
            // The status is stored as returned; whether it means success is left to the listener.
            success = Response.success(ss, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return success;
    }

}
