/*
 * Parses the reply to an answer submission into a SimpleSubstance that holds the server's status
 * code and message. BaseRequest then hands that object to the shared listener, tagged with this
 * class's simple name.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response parser for the answer-question call. The body passed to the superclass is the json
 * string itself, not a JSON document built here.
 */
public class AnswerQuestionRequest extends BaseRequest {

    public static final String TAG = AnswerQuestionRequest.class
            .getSimpleName();

    public AnswerQuestionRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response parseData(String data) {
        Logger.i(TAG, "answer response data = " + data);

        Response<SimpleSubstance> success = null;

        try {
            SimpleSubstance ss = new SimpleSubstance();
            // getInt and getString throw JSONException when a key is absent or its value cannot be
            // read as that type. A reply that lacks status or msg therefore ends in the catch
            // block, and null is returned instead of a partly filled object.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            ss.setStatus(jsonObject.getInt("status"));
            ss.setMessage(jsonObject.getString("msg"));
            success = Response.success(ss, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return success;
    }

}
