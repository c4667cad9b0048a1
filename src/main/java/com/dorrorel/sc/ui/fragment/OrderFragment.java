/*
 * Shows a paged list of orders, either unprocessed or processed according to the shared
 * Constants.ORDER_REQUEST_TYPE, and lets the user call or text a customer and then send a
 * DisposeRequest for that order. Every load goes through loadData into orderRequest, which cancels
 * any pending OrderRequest and queues a new one. Results land in onSucceedResponse, or in
 * onErrorResponse, which rebuilds the list from the JSON cached for the same URL. The isRefresh
 * and isLoadMore flags are set before a request and decide whether its reply replaces the list or
 * appends to it. Adapter row actions arrive through mHandler, which remembers the chosen order and
 * its position.
 */
package com.dorrorel.sc.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.adapter.OrderAdapter;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.OrderInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.OrderDisposeRequest;
import com.dorrorel.sc.request.OrderRequest;
import com.dorrorel.sc.ui.OrderActivity;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.utils.FileCacheManager;
import com.dorrorel.sc.utils.SessionUtil;
import com.dorrorel.sc.view.EnhancedListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseRequestFragment implements View.OnClickListener, EnhancedListView.IPullListener {
    private SQLiteDatabase mSqLiteDatabase;
    private OrderRequest orderRequest;
    /**
     * Page size: each request asks for 20 orders, and a reply of at least 20 is taken to mean more
     * may follow.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Offset of the last page asked for; it grows by LOAD_LIMIT on each load-more and steps back
     * after an empty reply.
     */
    private int mOffset;
    /**
     * mCacheInfos holds the list last rebuilt from cache on a full-page error, and it decides
     * whether the retry icon shows.
     */
    private ArrayList<OrderInfo> mOrderInfos, mCacheInfos;
    private OrderAdapter mOrderAdapter;
    private String uid;
    /**
     * URL of the latest order request, used as the key when the cached JSON is read on error.
     */
    private String mCacheUrl;
    // 不同按钮刷新列表是,不同的处理
    private boolean isRefresh;
    private boolean isLoadMore;

    /**
     * Order and row picked through mHandler; the SMS and dispose calls use mOrderInfo, and a
     * successful dispose removes the row at mItemPosition.
     */
    private OrderInfo mOrderInfo;
    private int mItemPosition;

    /**
     * The index goes into the arguments Bundle, which the system keeps when it recreates the
     * fragment.
     */
    public static OrderFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        OrderFragment orderFragment = new OrderFragment();
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session uid is read before the base view is built and is sent with every order
        // request.
        uid = SessionUtil.getInstance().getUid();

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.text_order_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static request type outlives this fragment, so the tab selection is restored from it
        // and the first page is reloaded on every resume.
        if (Constants.ORDER_REQUEST_TYPE == 0) {
            mUndispose.setSelected(true);
            mDispose.setSelected(false);
        } else {
            mUndispose.setSelected(false);
            mDispose.setSelected(true);
        }
        loadData(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an OrderActivity, or this cast throws ClassCastException; its database
        // receives the ids of orders whose dispose request failed.
        mSqLiteDatabase = ((OrderActivity) activity).getSqliteDataBase();
    }

    /**
     * 请求订单的方法
     *
     * @param handled 0:未处理的订单 1:已处理的订单
     */
    private void orderRequest(int type, int handled, int offset, int limit, String uid) {
        // ApiBean.ORDER_URL is filled with type, handled, offset, limit and uid in that order; the
        // same string is then kept as the cache key.
        String url = String.format(ApiBean.ORDER_URL,
                type, handled, offset, limit, uid);
        mCacheUrl = url;
        // Only one order request stays queued: a pending one is cancelled so that its reply for an
        // old tab or page is not delivered.
        if (orderRequest != null && !orderRequest.isCanceled()) {
            orderRequest.cancel();
            orderRequest = null;
        }
        // a first page asked for while a load-more is under way replaces it: that load ends here
        if (offset == 0 && isLoadMore) {
            isLoadMore = false;
            mListView.onLoadMoreCompleted(true);
        }
        // paging goes on from the page last asked for
        mOffset = offset;

        orderRequest = new OrderRequest(Request.Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(getActivity()).add(orderRequest);
    }

    @Override
    public void onPreExecute(String tag) {
        // A first load hides the list behind the progress bar; during a pull-refresh or load-more
        // the list stays visible and the bar is hidden.
        if (!isRefresh && !isLoadMore) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        mNoDataMsgTV.setVisibility(View.GONE);
        mRefreshIV.setVisibility(View.GONE);
    }

    @Override
    public void onSucceedResponse(Object responseObj, String tag) {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // The tag tells which request answered: the order list or a dispose call.
        if (tag.equalsIgnoreCase(OrderRequest.TAG)) {
            if (isRefresh) {
                isRefresh = false;
                mOrderInfos = (ArrayList<OrderInfo>) responseObj;
                updateEmptyView();
                mOrderAdapter = new OrderAdapter(getActivity(), mOrderInfos, mHandler);
                mListView.setAdapter(mOrderAdapter);
                mListView.onRefreshCompleted(true);
                // A full page, for example 20 of 20, leaves load-more on, while 7 items turn it
                // off.
                mListView.setHasMore(mOrderInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                isLoadMore = false;
                // An empty page undoes the step taken in onLoadMore: at 40 the offset goes back to
                // 20, so the next load-more asks for 40 again.
                if (((ArrayList<OrderInfo>) responseObj).size() == 0) {
                    mOffset -= LOAD_LIMIT;
                } else {
                    mOrderInfos.addAll((ArrayList<OrderInfo>) responseObj);
                }
                if (mOrderAdapter != null) {
                    mOrderAdapter.notifyDataSetChanged();
                }
                mListView.onLoadMoreCompleted(((ArrayList<OrderInfo>) responseObj).size() >= LOAD_LIMIT, null);
            } else {
                mOrderInfos = (ArrayList<OrderInfo>) responseObj;
                updateEmptyView();
                mOrderAdapter = new OrderAdapter(getActivity(), mOrderInfos, mHandler);
                mListView.setAdapter(mOrderAdapter);
                mListView.setHasMore(mOrderInfos.size() >= LOAD_LIMIT, null);
            }
        } else if (tag.equalsIgnoreCase(OrderDisposeRequest.TAG)) {
            // On success the handled order leaves the list; mItemPosition is the row most recently
            // picked in mHandler.
            if (((SimpleSubstance) responseObj).getStatus() == AbsSubstance.STATUS_SUCCESS) {
                mOrderInfos.remove(mItemPosition);
                mOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (tag.equalsIgnoreCase(OrderRequest.TAG)) {
            if (isRefresh) {
                isRefresh = false;
                // On error the list is rebuilt from the JSON cached under the same URL; with no
                // cache, parseJson gives an empty list.
                String orderJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                mOrderInfos = mCacheInfos = parseJson(orderJson);
                mOrderAdapter = new OrderAdapter(getActivity(), mCacheInfos, mHandler);
                mListView.setAdapter(mOrderAdapter);
                mListView.onRefreshCompleted(true);
                mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                isLoadMore = false;
                String orderJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                // As in the success path, an empty cached page steps the offset back by one page,
                // so the same page is asked for next time.
                if (parseJson(orderJson).size() == 0) {
                    mOffset -= LOAD_LIMIT;
                } else {
                    mOrderInfos.addAll(parseJson(orderJson));
                    if (mOrderAdapter != null) {
                        mOrderAdapter.notifyDataSetChanged();
                    }
                }
                mListView.onLoadMoreCompleted(parseJson(orderJson).size() >= LOAD_LIMIT, null);
            } else {
                String orderJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                mOrderInfos = mCacheInfos = parseJson(orderJson);
                mOrderAdapter = new OrderAdapter(getActivity(), mCacheInfos, mHandler);
                mListView.setAdapter(mOrderAdapter);
                mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
            }

            // The retry icon shows only when the last full-page cache fallback was empty; the
            // load-more branch does not reassign mCacheInfos, so it keeps its earlier value.
            if (mCacheInfos != null && mCacheInfos.size() == 0) {
                mRefreshIV.setVisibility(View.VISIBLE);
                mListView.hideFooterView();
                mNoDataMsgTV.setVisibility(View.GONE);
            } else {
                mRefreshIV.setVisibility(View.GONE);
            }
        } else if (tag.equalsIgnoreCase(OrderDisposeRequest.TAG)) {
            // TODO: 是否要弹出提示？
            if (mOrderInfo != null && Constants.ORDER_REQUEST_TYPE == 0) {
                ContentValues values = new ContentValues();
                values.put("order_id", mOrderInfo.getOrderId());
                if (mSqLiteDatabase != null) {
                    NBSSQLiteInstrumentation.insert(mSqLiteDatabase, "orders", null, values);
                }

            }
        }
    }

    private ArrayList<OrderInfo> parseJson(String orderJson) {
        ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        // A null string gives an empty list; a JSONException stops the loop, and orders parsed
        // before the bad entry are kept.
        if (orderJson != null) {
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(orderJson);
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
                    // The expired field is stored as the order status.
                    orderInfo.setOrderStatus(jsonObject.getInt("expired"));
                    orderInfos.add(orderInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderInfos;

    }

    private void updateEmptyView() {
        // An empty list hides the footer and shows the no-data message; otherwise the message is
        // hidden and the footer returns.
        if (mOrderInfos.size() == 0) {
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
            case R.id.text_sms_close:
                closePopupWindows();
                break;
            case R.id.text_sms_send:
                // No SMS is sent without a price; sending from the unprocessed tab also issues
                // DisposeRequest for the remembered order.
                if (mPriceET.getText().length() == 0) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.text_please_write_price), Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.sendMsg(getActivity(), mOrderInfo.getTel(), getSmsContent());
                    if (Constants.ORDER_REQUEST_TYPE == 0) {
                        DisposeRequest(mOrderInfo.getOrderId(), MyApplication.mUid);
                    }
                    closePopupWindows();
                }
                break;
            case R.id.img_refrsh_agin:
                loadData(0);
                break;
        }
    }

    @Override
    public void undisposeRequest() {
        // Only a real tab change resets paging and asks for the first page of unprocessed orders;
        // pressing the current tab does nothing.
        if (Constants.ORDER_REQUEST_TYPE != 0) {
            Constants.ORDER_REQUEST_TYPE = 0;
            mOffset = 0;
            orderRequest(1, 0, 0, LOAD_LIMIT, uid);
        }
    }

    @Override
    public void disposeRequest() {
        // Same as undisposeRequest, but for processed orders with handled set to 1.
        if (Constants.ORDER_REQUEST_TYPE != 1) {
            Constants.ORDER_REQUEST_TYPE = 1;
            mOffset = 0;
            orderRequest(1, 1, 0, LOAD_LIMIT, uid);
        }
    }

    @Override
    public void onRefresh() {
        // The flag makes the reply replace the list and end the pull-refresh.
        isRefresh = true;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // The offset steps forward before the request, and an empty reply steps it back.
        mOffset += LOAD_LIMIT;
        loadData(mOffset);
    }

    private void loadData(int offset) {
        // Type 0 asks for orders with handled set to 0; any other value asks for handled set to 1.
        if (Constants.ORDER_REQUEST_TYPE == 0) {
            orderRequest(1, 0, offset, LOAD_LIMIT, uid);
        } else {
            orderRequest(1, 1, offset, LOAD_LIMIT, uid);
        }
    }

    /**
     * Adapter row actions arrive here, with the row position in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 拨打电话
                case Constants.HANDLE_CALL_TAG:
                    // Calling the customer from the unprocessed tab sends DisposeRequest at once;
                    // a successful reply removes the row at the position remembered here.
                    mItemPosition = msg.arg1;
                    mOrderInfo = (OrderInfo) mOrderAdapter.getItem(msg.arg1);
                    Log.i("hmm", "mItemPosition =" + mItemPosition);
                    CommonUtil.callPhone(getActivity(), mOrderInfo.getTel());
                    if (Constants.ORDER_REQUEST_TYPE == 0) {
                        DisposeRequest(mOrderInfo.getOrderId(), MyApplication.mUid);
                    }
                    break;
                // 发送短信
                case Constants.HANDLE_SEND_TAG:
                    // Texting only opens the SMS popup; the dispose request waits for the send
                    // button in onClick.
                    mItemPosition = msg.arg1;
                    mOrderInfo = (OrderInfo) mOrderAdapter.getItem(msg.arg1);
                    createSMSPopupWindow(mOrderInfo);
                    break;
            }
        }
    };
}
