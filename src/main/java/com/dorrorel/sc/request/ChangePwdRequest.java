/*
 * Parses the reply to a password change into a SimpleSubstance with status and message. The JSON
 * text given to the constructor is sent unchanged as the request body.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdRequest extends BaseRequest {

    public static final String TAG = ChangePwdRequest.class.getSimpleName();

    /**
     * 销售修改个人密码接口
     * @param method 请求方法
     * @param url    请求地址
     * @param json   请求的json串
     * @param lisener 响应回调
     */
    public ChangePwdRequest(int method, String url, String json,
            ResponseListener lisener) {
        super(method, url, json, lisener);

    }

    @Override
    protected Response<SimpleSubstance> parseData(String data) {
        Logger.i(TAG, "change password repsonse data = " + data);
        Response<SimpleSubstance> success = null;
        try {
            SimpleSubstance simpleSubstance = new SimpleSubstance();
            // Both status and msg are required. A missing key or an unreadable int makes getInt or
            // getString throw, and the method then returns null rather than a partial result.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            simpleSubstance.setStatus(jsonObject.getInt("status"));
            simpleSubstance.setMessage(jsonObject.getString("msg"));
            // No Volley cache entry is attached, so Volley's cache does not store this reply.
            success = Response.success(simpleSubstance, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

}
