/*
 * Parses the order list reply, a top-level JSON array of order objects, into a list of OrderInfo.
 * Once every element has been read, it writes the raw reply text to the file cache under the
 * request URL.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.OrderInfo;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.FileCacheManager;
import com.dorrorel.sc.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends BaseRequest {

    public static final String TAG = OrderRequest.class.getSimpleName();
    /**
     * The request URL, kept as the cache key for the saved reply.
     */
    private String mCacheUrl;
    /**
     * Replaced by a fresh list on every parse, so entries from an earlier call are never mixed in.
     */
    private List<OrderInfo> orderInfos;

    public OrderRequest(int method, String url, String json, ResponseListener lisener) {
        super(method, url, json, lisener);
        mCacheUrl = url;
    }

    @Override
    protected Response<List<OrderInfo>> parseData(String data) {
        orderInfos    = new ArrayList<>();
        Response<List<OrderInfo>> success = null;
        Logger.i(TAG, "order response data = " + data);

        try {
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(data);
            // Each element must be an object that has every listed key. One bad element aborts the
            // loop and discards the elements already read.
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderInfo orderInfo = new OrderInfo();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                orderInfo.setOrderId(jsonObject.getString("id"));
                orderInfo.setCarName(jsonObject.getString("carName"));
                orderInfo.setCustomAddr(jsonObject.getString("customaddr"));
                orderInfo.setCustomName(jsonObject.getString("customName"));
                orderInfo.setSubmitTime(jsonObject.getString("submitTime"));
                orderInfo.setTel(jsonObject.getString("tel"));
                orderInfo.setMessage(jsonObject.getString("msg"));
                orderInfo.setGender(jsonObject.getInt("gender"));
                // The server's expired integer becomes the order status.
                orderInfo.setOrderStatus(jsonObject.getInt("expired"));
                orderInfos.add(orderInfo);
            }
            //保存当前order数据报文（解析成功后才覆盖旧的缓存）
            FileCacheManager.getInstance().saveJsonData(Constants.CACHE_REQUEST_DIR, mCacheUrl, data);
            success = Response.success(orderInfos, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

}
