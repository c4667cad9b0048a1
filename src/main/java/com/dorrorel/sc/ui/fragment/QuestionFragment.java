/*
 * Shows one user's questions in a paged, pull-to-refresh list, switching between the unhandled
 * list (handled=0) and the handled list (handled=1) according to the global
 * Constants.QUESTION_REQUEST_TYPE. Every load goes through loadData or loadQuestionData, which
 * builds the URL, cancels any request still pending and queues a QuestionRequest that reports back
 * to this fragment. The isRefresh and isLoadMore flags, set before a load, decide whether a
 * response replaces the list, appends to it or closes a pull gesture. When a request fails, the
 * same URL is used as the key for a file-cache read. Adapters post messages to a main-thread
 * Handler, and a row tap opens an AnswerFragment whose result removes that row.
 */
package com.dorrorel.sc.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.adapter.AnswerAdapter;
import com.dorrorel.sc.adapter.QuestionAdapter;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.basic.QuestionInfo;
import com.dorrorel.sc.request.QuestionRequest;
import com.dorrorel.sc.ui.MainActivity;
import com.dorrorel.sc.utils.FileCacheManager;
import com.dorrorel.sc.view.EnhancedListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问
 */
public class QuestionFragment extends BaseRequestFragment implements
        EnhancedListView.IPullListener, AnswerFragment.AnswerResultListener, Handler.Callback {

    /**
     * Page size. A page holding at least this many items turns load-more on, so a final page of
     * exactly 20 still offers one more (empty) load.
     */
    private static final int LOAD_LIMIT = 20;
    private ArrayList<QuestionInfo> mQuestionInfos;
    private QuestionAdapter mQuestionAdapter;
    private QuestionRequest questionRequest;
    private AnswerAdapter mAnswerAdapter;
    /**
     * The two flags are set by onRefresh and onLoadMore before the request goes out, read by
     * onPreExecute and the response handlers, and cleared there. With both false the load is a
     * plain first-page load, such as the one from onResume or a tab switch.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    private int mOffset = 0;
    /**
     * Filled only from cached data after a failed request, and then the same list object as
     * mQuestionInfos.
     */
    private ArrayList<QuestionInfo> mCacheInfos = null;
    /**
     * The URL of the request sent last, which onErrorResponse uses as the cache key.
     */
    private String mCacheUrl;
    /**
     * The row index from the last HANDLE_ANSWER_TAG message, which answerSucceed removes.
     */
    private int position;
    private Handler mHandler;
    private int mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the main looper with this fragment as callback, so adapter messages reach
        // handleMessage on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
        // The fragment has to be built through newInstance: without arguments getArguments returns
        // null and this line throws.
        mIndex = getArguments().getInt("index");
    }

    public static QuestionFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(bundle);//传递参数
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.text_question_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the two selectors in line with the global type, which may have been changed
        // elsewhere, and then reloads the first page on every resume.
        if (Constants.QUESTION_REQUEST_TYPE == 0) {
            mUndispose.setSelected(true);
            mDispose.setSelected(false);
        } else {
            mUndispose.setSelected(false);
            mDispose.setSelected(true);
        }
        loadData(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending adapter messages so that no AnswerFragment is opened after the fragment is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载数据
     */
    private void loadQuestionData(int handled, int offset, int limit, String uid) {
        // The arguments go into the format in this order: handled, offset, limit, uid. For
        // example, the third handled page is built from 1, 40, 20, uid.
        String url = String.format(ApiBean.QUESTION_URL,
                handled, offset, limit, uid);
        // Stored before sending so that a failure reads the cache for exactly this request.
        mCacheUrl = url;
        // Cancelling the earlier request keeps a slower, older response from overwriting the list
        // the user now asked for.
        if (questionRequest != null && !questionRequest.isCanceled()) {
            questionRequest.cancel();
            questionRequest = null;
        }
        // a first page asked for while a load-more is under way replaces it: that load ends here
        if (offset == 0 && isLoadMore) {
            isLoadMore = false;
            mListView.onLoadMoreCompleted(true);
        }
        // paging goes on from the page last asked for
        mOffset = offset;
        questionRequest = new QuestionRequest(Request.Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(getActivity()).add(questionRequest);
    }

    @Override
    public void onPreExecute(String tag) {
        // During a pull refresh or load-more the list stays on screen with its own indicators. A
        // plain load hides the list behind the progress bar.
        if (isRefresh || isLoadMore) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mNoDataMsgTV.setVisibility(View.GONE);
        mRefreshIV.setVisibility(View.GONE);
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // Type 0 shows rows through QuestionAdapter and any other type through AnswerAdapter. In
        // each case a refresh or plain load replaces the list and builds a new adapter, while
        // load-more appends.
        if (Constants.QUESTION_REQUEST_TYPE == 0) {
            if (isRefresh) {
                isRefresh = false;
                mQuestionInfos = (ArrayList<QuestionInfo>) response;
                updateEmptyView();
                mQuestionAdapter = new QuestionAdapter(getActivity(), mQuestionInfos, mHandler);
                mListView.setAdapter(mQuestionAdapter);
                mListView.onRefreshCompleted(true);
                // For example, 20 items returned turns paging on and 13 turns it off.
                mListView.setHasMore(mQuestionInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                // Appends to the very list the adapter holds, so notifyDataSetChanged is enough to
                // show the new rows.
                mQuestionInfos.addAll((ArrayList<QuestionInfo>) response);
                isLoadMore = false;
                if (mQuestionAdapter != null) {
                    mQuestionAdapter.notifyDataSetChanged();
                }
                // Only the size of the new page decides whether more remain, not the size of the
                // whole list.
                mListView.onLoadMoreCompleted(((ArrayList<QuestionInfo>) response).size() >= LOAD_LIMIT, null);
            } else {
                mQuestionInfos = (ArrayList<QuestionInfo>) response;
                updateEmptyView();
                mQuestionAdapter = new QuestionAdapter(getActivity(), mQuestionInfos, mHandler);
                mListView.setAdapter(mQuestionAdapter);
                mListView.setHasMore(mQuestionInfos.size() >= LOAD_LIMIT, null);
            }
            ((MainActivity) getActivity().getParent()).updateQuestionCount(mQuestionInfos.size() > 0 ? mQuestionInfos.get(0).getTotal() : 0);
        } else {
            if (isRefresh) {
                isRefresh = false;
                mQuestionInfos = (ArrayList<QuestionInfo>) response;
                updateEmptyView();
                mAnswerAdapter = new AnswerAdapter(getActivity(), mQuestionInfos, mHandler);
                mListView.setAdapter(mAnswerAdapter);
                mListView.onRefreshCompleted(true);
                mListView.setHasMore(mQuestionInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                mQuestionInfos.addAll((ArrayList<QuestionInfo>) response);
                isLoadMore = false;
                if (mAnswerAdapter != null) {
                    mAnswerAdapter.notifyDataSetChanged();
                }
                mListView.onLoadMoreCompleted(((ArrayList<QuestionInfo>) response).size() >= LOAD_LIMIT, null);
            } else {
                mQuestionInfos = (ArrayList<QuestionInfo>) response;
                updateEmptyView();
                mAnswerAdapter = new AnswerAdapter(getActivity(), mQuestionInfos, mHandler);
                mListView.setAdapter(mAnswerAdapter);
                mListView.setHasMore(mQuestionInfos.size() >= LOAD_LIMIT, null);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // Errors from other tags get only the base handling. For question requests the list is
        // rebuilt from the cached copy of mCacheUrl, and a missing cache yields an empty list
        // because parseJson(null) returns one.
        if (tag.equalsIgnoreCase(QuestionRequest.TAG)) {
            if (Constants.QUESTION_REQUEST_TYPE == 0) {
                if (isRefresh) {
                    isRefresh = false;
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    // The refresh and plain branches show the cached page alone, replacing
                    // whatever list was shown before.
                    mQuestionInfos = mCacheInfos = parseJson(questionJson);
                    mQuestionAdapter = new QuestionAdapter(getActivity(), mCacheInfos, mHandler);
                    mListView.setAdapter(mQuestionAdapter);
                    mListView.onRefreshCompleted(true);
                    mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
                } else if (isLoadMore) {
                    isLoadMore = false;
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    if (questionJson == null) {
                        mOffset -= LOAD_LIMIT;
                    } else {
                        mQuestionInfos.addAll(parseJson(questionJson));
                        if (mQuestionAdapter != null) {
                            // On a failed load-more with no cached page, this undoes the advance
                            // made in onLoadMore so the next attempt asks for the same page again.
                            mQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                    // With nothing cached this parses null to an empty list, so load-more closes
                    // with no further pages offered.
                    mListView.onLoadMoreCompleted(parseJson(questionJson).size() >= LOAD_LIMIT, null);
                } else {
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    mQuestionInfos = mCacheInfos = parseJson(questionJson);
                    mQuestionAdapter = new QuestionAdapter(getActivity(), mCacheInfos, mHandler);
                    mListView.setAdapter(mQuestionAdapter);
                    mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
                }
                ((MainActivity) getActivity().getParent()).updateQuestionCount(mQuestionInfos.size() > 0 ? mQuestionInfos.get(0).getTotal() : 0);
            } else {
                if (isRefresh) {
                    isRefresh = false;
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    mQuestionInfos = mCacheInfos = parseJson(questionJson);
                    mAnswerAdapter = new AnswerAdapter(getActivity(), mCacheInfos, mHandler);
                    mListView.setAdapter(mAnswerAdapter);
                    mListView.onRefreshCompleted(true);
                    mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
                } else if (isLoadMore) {
                    isLoadMore = false;
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    if (questionJson == null) {
                        mOffset -= LOAD_LIMIT;
                    } else {
                        mQuestionInfos.addAll(parseJson(questionJson));
                        if (mAnswerAdapter != null) {
                            mAnswerAdapter.notifyDataSetChanged();
                        }
                    }
                    mListView.onLoadMoreCompleted(parseJson(questionJson).size() >= LOAD_LIMIT, null);
                } else {
                    String questionJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                    mQuestionInfos = mCacheInfos = parseJson(questionJson);
                    mAnswerAdapter = new AnswerAdapter(getActivity(), mCacheInfos, mHandler);
                    mListView.setAdapter(mAnswerAdapter);
                    mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
                }
            }
            // When the list ends up empty, only the retry image is left visible, and its click
            // reloads the first page through onClick.
            if (mQuestionInfos.size() == 0) {
                mRefreshIV.setVisibility(View.VISIBLE);
                mListView.hideFooterView();
                mNoDataMsgTV.setVisibility(View.GONE);
            } else {
                mRefreshIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 解析json数据
     */
    private ArrayList<QuestionInfo> parseJson(String response) {
        // Always returns a list. For null it is empty. On malformed JSON or a missing key the
        // exception stops the loop, keeping the items built before it: with three entries where
        // the second lacks "msg", the result holds one item.
        ArrayList<QuestionInfo> result = new ArrayList<QuestionInfo>();
        if (response != null) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                // The one top-level total is copied into every item, which is where the badge
                // count is read from.
                int total = jsonObject.getInt("total");
                // The list is read as text and parsed again as an array, which only works when
                // "list" holds a JSON array.
                String listString = jsonObject.getString("list");
                final JSONArray listArr = NBSJSONArrayInstrumentation.init(listString);
                QuestionInfo info;
                for (int i = 0; i < listArr.length(); i++) {
                    info = new QuestionInfo();
                    info.setTotal(total);
                    JSONObject saleObj = (JSONObject) listArr.get(i);
                    info.setQuestionId(saleObj.getString("id"));
                    info.setCustomName(saleObj.getString("customName"));
                    info.setSaleAddr(saleObj.getString("saleAddr"));
                    info.setSubmitTime(saleObj.getString("submitTime"));
                    info.setCarName(saleObj.getString("carName"));
                    info.setMsg(saleObj.getString("msg"));
                    info.setContent(saleObj.getString("content"));
                    info.setSaleTime(saleObj.getString("saleTime"));
                    info.setSaleName(saleObj.getString("saleName"));
                    result.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 数据为空
     */
    private void updateEmptyView() {
        // An empty list shows the no-data text and hides the list footer. Otherwise the footer is
        // shown for load-more.
        if (mQuestionInfos.size() == 0) {
            mListView.hideFooterView();
            mNoDataMsgTV.setVisibility(View.VISIBLE);
        } else {
            mNoDataMsgTV.setVisibility(View.GONE);
            mListView.showFooterView();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_refrsh_agin: // 重新刷新
                loadData(0);
                break;
        }
    }

    @Override
    public void undisposeRequest() {
        // Acts only on a real switch. The global type is set before the load so that the response
        // takes the QuestionAdapter branch. Because the type is static, it persists into later
        // resumes.
        if (Constants.QUESTION_REQUEST_TYPE != 0) {
            Constants.QUESTION_REQUEST_TYPE = 0;
            mOffset = 0;
            loadQuestionData(0, 0, LOAD_LIMIT, MyApplication.mUid);
        }
    }

    @Override
    public void disposeRequest() {
        // Mirrors undisposeRequest for the handled list, whose response takes the AnswerAdapter
        // branch.
        if (Constants.QUESTION_REQUEST_TYPE != 1) {
            Constants.QUESTION_REQUEST_TYPE = 1;
            mOffset = 0;
            loadQuestionData(1, 0, LOAD_LIMIT, MyApplication.mUid);
        }
    }

    /**
     * Refresh reloads from offset 0, and the next load more goes on from there.
     */
    @Override
    public void onRefresh() {//刷新
        isRefresh = true;
        loadData(0);
    }

    @Override
    public void onLoadMore() {//加载更多
        // Advances by one page before the request is sent, so mOffset names the page being
        // fetched; for example, the third page is requested with offset 40 and limit 20. A failed
        // request with no cache steps it back by LOAD_LIMIT.
        mOffset += LOAD_LIMIT;
        // Set before the request so that onPreExecute already keeps the list visible.
        isLoadMore = true;
        loadData(mOffset);
    }

    /**
     * 加载数据
     */
    private void loadData(int offset) {
        // Type 0 asks for handled=0, and any other value asks for handled=1.
        if (Constants.QUESTION_REQUEST_TYPE == 0) {
            loadQuestionData(0, offset, LOAD_LIMIT, MyApplication.mUid);
        } else {
            loadQuestionData(1, offset, LOAD_LIMIT, MyApplication.mUid);
        }
    }

    @Override
    public void answerSucceed() {
        // Removes the row recorded when the answer screen was opened. Only QuestionAdapter is
        // refreshed, which matches the type-0 list that adapter shows.
        mQuestionInfos.remove(position);
        if (mQuestionAdapter != null) {
            mQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.HANDLE_ANSWER_TAG: // 打开回答页面
                // arg1 carries the row index and obj the row's QuestionInfo. The info goes into
                // the bundle as a Serializable together with this fragment's own index.
                position = msg.arg1;
                QuestionInfo questionInfo = (QuestionInfo) msg.obj;
                AnswerFragment fragment = new AnswerFragment();
                fragment.setResultListener(this);

                Bundle bundle = new Bundle();
                bundle.putSerializable("questionInfo", questionInfo);
                bundle.putInt("index", mIndex);
                fragment.setArguments(bundle);

                addFragment(fragment, R.id.fragment_container, "AnswerFragment");
                return true;
        }
        // Unknown message codes return false, so the Handler falls back to its own handleMessage.
        return false;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        // After the base confirm handling, an AnswerFragment still on top is closed through the
        // activity's back handling.
        Fragment queryFragment = getFragmentManager().findFragmentByTag("AnswerFragment");
        if (queryFragment != null) {
            getActivity().onBackPressed();
        }
    }
}
