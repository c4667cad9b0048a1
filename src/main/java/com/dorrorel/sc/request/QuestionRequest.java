/*
 * Parses a paged question list reply: a JSON object whose total holds the overall count and whose
 * list holds the entries. Each entry becomes a QuestionInfo that also carries the total. The raw
 * reply is saved to the file cache, keyed by the request URL, only after the whole list has been
 * read. Entry fields are optional, unlike the two top-level keys.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.basic.QuestionInfo;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.FileCacheManager;
import com.dorrorel.sc.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRequest extends BaseRequest {

    public static final String TAG = QuestionRequest.class.getSimpleName();
    /**
     * The request URL, used as the cache key when the raw reply is saved.
     */
    private String mCacheUrl;
    private List<QuestionInfo> questionInfos;

    public QuestionRequest(int method, String url, String json, ResponseListener lisener) {
        super(method, url, json, lisener);
        mCacheUrl = url;
    }

    @Override
    protected Response parseData(String data) {
        questionInfos = new ArrayList<>();
        Response<List<QuestionInfo>> success = null;

        Logger.i(TAG, "question response data = " + data);

        try {
            // A new instance is created on each loop pass; the variable is only declared outside
            // the loop.
            QuestionInfo questionInfo = null;
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            // total and list are required. If either is missing, the whole parse returns null and
            // nothing is cached.
            int total = jsonObject.getInt("total");
            // list is read as text and then parsed a second time as a JSON array.
            String questionData = jsonObject
                    .getString("list");
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(questionData);
            for (int i = 0; i < jsonArray.length(); i++) {
                questionInfo = new QuestionInfo();
                // The same total is copied into every entry. For example, total 42 with a list of
                // 10 gives ten entries that each report 42.
                questionInfo.setTotal(total);
                JSONObject questionJson = (JSONObject) jsonArray.get(i);
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case becomes an empty string instead of throwing.
                questionInfo.setQuestionId(questionJson.isNull("id") ? "" : questionJson
                        .getString("id"));
                questionInfo.setCustomName(questionJson.isNull("customName") ? "" : questionJson
                        .getString("customName"));
                questionInfo.setSaleAddr(questionJson.isNull("saleAddr") ? "" : questionJson
                        .getString("saleAddr"));
                questionInfo.setSubmitTime(questionJson.isNull("submitTime") ? "" : questionJson
                        .getString("submitTime"));
                questionInfo.setCarName(questionJson.isNull("carName") ? "" : questionJson
                        .getString("carName"));
                questionInfo.setMsg(questionJson.isNull("msg") ? "" : questionJson
                        .getString("msg"));
                questionInfo.setContent(questionJson.isNull("content") ? "" : questionJson
                        .getString("content"));
                questionInfo.setSaleTime(questionJson.isNull("saleTime") ? "" : questionJson
                        .getString("saleTime"));
                questionInfo.setSaleName(questionJson.isNull("saleName") ? "" : questionJson
                        .getString("saleName"));
                questionInfos.add(questionInfo);
            }
            //保存当前question数据报文（解析成功后才覆盖旧的缓存）
            FileCacheManager.getInstance().saveJsonData(Constants.CACHE_REQUEST_DIR, mCacheUrl, data);
            success = Response.success(questionInfos, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

}
