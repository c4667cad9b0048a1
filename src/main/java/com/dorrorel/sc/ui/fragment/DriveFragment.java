/*
 * Shows test-drive requests as a paged list. The current tab (unhandled or handled) is kept in the
 * static Constants.DRIVE_REQUEST_TYPE. loadData and the tab switches go through orderRequest,
 * which formats the URL, keeps it as the cache key and replaces any pending list request.
 * onSucceedResponse and onErrorResponse branch on the request tag and on the isRefresh/isLoadMore
 * flags. For list requests the error path rebuilds the list from JSON cached under the same URL.
 * The adapter posts call and SMS messages to mHandler, which keeps the tapped item and, on the
 * unhandled tab, sends a dispose request. A successful dispose removes that row, and a failed one
 * stores the order id in the "orders" table of the database taken from DriverActivity in onAttach.
 */
package com.dorrorel.sc.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorrorel.sc.adapter.DriverAdapter;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.OrderInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.request.OrderDisposeRequest;
import com.dorrorel.sc.request.OrderRequest;
import com.dorrorel.sc.ui.DriverActivity;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.utils.FileCacheManager;
import com.dorrorel.sc.utils.SessionUtil;
import com.dorrorel.sc.view.EnhancedListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试驾请求fragment
 */
public class DriveFragment extends BaseRequestFragment implements
        ResponseListener, EnhancedListView.IPullListener {
    /**
     * Page size, and also the threshold for "has more": a page with at least 20 items means
     * another page may follow.
     */
    private static final int LOAD_LIMIT = 20;
    private ArrayList<OrderInfo> mOrderInfos;
    // 试驾请求列表数据适配器
    private DriverAdapter mDriverAdapter;
    private OrderRequest orderRequest;
    // 缓存数据
    private ArrayList<OrderInfo> mCacheInfos;
    private String mCacheUrl;
    // 分页
    private int mOffset;
    //后台传的uid
    private String uid;
    /**
     * Item and position of the last call/SMS action. They are kept so that the dispose result and
     * the SMS send act on the same row.
     */
    private OrderInfo mOrderInfo;
    private int mItemPosition;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * isRefresh and isLoadMore decide how the next list response is applied. Each is cleared when
     * the response or error for it is handled.
     */
    private boolean isRefresh;
    private boolean isLoadMore;

    /**
     * Receives messages from DriverAdapter, which gets this handler, with the row position in
     * arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 打电话
                case Constants.HANDLE_CALL_TAG:
                    mItemPosition = msg.arg1;
                    mOrderInfo = (OrderInfo) mDriverAdapter
                            .getItem(mItemPosition);

                    CommonUtil.callPhone(getActivity(), mOrderInfo.getTel());
                    // 更改状态
                    if (Constants.DRIVE_REQUEST_TYPE == 0) {
                        DisposeRequest(mOrderInfo.getOrderId(), MyApplication.mUid);
                    }
                    break;
                // 发短信
                case Constants.HANDLE_SEND_TAG:
                    mItemPosition = msg.arg1;
                    mOrderInfo = (OrderInfo) mDriverAdapter
                            .getItem(mItemPosition);

                    createSMSPopupWindow(mOrderInfo);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stores index in the arguments under the key "index".
     */
    public static DriveFragment newInstance(int index) {
        final Bundle args = new Bundle();
        args.putInt("index", index);
        final DriveFragment fragment = new DriveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the uid before the base class builds the view, because every list request takes it
        // as a URL parameter.
        uid = SessionUtil.getInstance().getUid();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.text_drive_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab choice lives in a static field, so it survives leaving and returning to this
        // screen. The selection is restored, and then the first page of that tab is reloaded.
        if (Constants.DRIVE_REQUEST_TYPE == 0) {
            mUndispose.setSelected(true);
            mDispose.setSelected(false);
        } else {
            mUndispose.setSelected(false);
            mDispose.setSelected(true);
        }
        // 请求数据
        loadData(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DriverActivity, or this cast throws. The database it returns is where
        // failed dispose requests are recorded.
        mSqLiteDatabase = ((DriverActivity) activity).getSqliteDataBase();
    }

    // 请求参数
    private void orderRequest(int index, int handled, int offset,
                              int limit, String uid) {
        // The five values are formatted into ApiBean.ORDER_URL in this order. The resulting URL is
        // also the key under which cached JSON is read on failure.
        String url = String.format(ApiBean.ORDER_URL,
                index, handled, offset, limit, uid);
        mCacheUrl = url;
        // Cancelling the pending list request means its response is not delivered, so only the
        // newest request updates the list.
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
        orderRequest = new OrderRequest(
                Request.Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(getActivity()).add(orderRequest);
    }

    @Override
    public void onPreExecute(String tag) {
        if (isRefresh || isLoadMore) {
            // 刷新进度条
            mProgressBar.setVisibility(View.GONE);
        } else {
            // 刷新进度条
            mProgressBar.setVisibility(View.VISIBLE);
            // 内容区域
            mListView.setVisibility(View.GONE);
        }

        mNoDataMsgTV.setVisibility(View.GONE);
        // 错误提示区域
        mRefreshIV.setVisibility(View.GONE);
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        // 刷新进度条
        mProgressBar.setVisibility(View.GONE);
        // 内容区域
        mListView.setVisibility(View.VISIBLE);

        // The same callbacks serve list requests and dispose requests, and the tag tells them
        // apart.
        if (tag.equalsIgnoreCase(OrderRequest.TAG)) {
            if (isRefresh) {
                isRefresh = false;
                // A refresh replaces the data and the adapter, then closes the pull-to-refresh
                // header.
                mOrderInfos = (ArrayList<OrderInfo>) response;
                updateEmptyView();
                mDriverAdapter = new DriverAdapter(getActivity(),
                        mOrderInfos, mHandler);
                mListView.setAdapter(mDriverAdapter);
                mListView.onRefreshCompleted(true);
                mListView.setHasMore(mOrderInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                isLoadMore = false;
                // An empty page undoes the offset step. For example, offset 20 returns nothing and
                // goes back to 0, so the next load-more asks for 20 again.
                if (((ArrayList<OrderInfo>) response).size() == 0) {
                    mOffset -= LOAD_LIMIT;
                } else {
                    mOrderInfos.addAll((ArrayList<OrderInfo>) response);
                }
                if (mDriverAdapter != null) {
                    mDriverAdapter.notifyDataSetChanged();
                }
                // Whether more may follow is judged from this page alone. For example, 20 items
                // keeps loading enabled, while 13 turns it off.
                mListView.onLoadMoreCompleted(((ArrayList<OrderInfo>) response).size() >= LOAD_LIMIT,
                        null);

            } else {
                mOrderInfos = (ArrayList<OrderInfo>) response;
                updateEmptyView();
                mDriverAdapter = new DriverAdapter(getActivity(),
                        mOrderInfos, mHandler);
                mListView.setAdapter(mDriverAdapter);
                mListView.setHasMore(mOrderInfos.size() >= LOAD_LIMIT, null);
            }
        } else if (tag.equalsIgnoreCase(OrderDisposeRequest.TAG)) {
            SimpleSubstance simpleSubstance = (SimpleSubstance) response;
            if (simpleSubstance.getStatus() == AbsSubstance.STATUS_SUCCESS) {
                // Removes the row whose action started the dispose request. On the unhandled tab,
                // this takes the handled order out of view.
                mOrderInfos.remove(mItemPosition);
                mDriverAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // 刷新进度条
        mProgressBar.setVisibility(View.GONE);
        // 内容区域
        mListView.setVisibility(View.VISIBLE);
        if (tag.equalsIgnoreCase(OrderDisposeRequest.TAG)) {
            // A failed dispose on the unhandled tab records the order id of the last tapped item,
            // and only if the database was obtained.
            if (mOrderInfo != null && Constants.DRIVE_REQUEST_TYPE == 0) {
                ContentValues values = new ContentValues();
                values.put("order_id", mOrderInfo.getOrderId());
                if (mSqLiteDatabase != null) {
                    NBSSQLiteInstrumentation.insert(mSqLiteDatabase, "orders", null, values);
                }
            }
        } else if (tag.equalsIgnoreCase(OrderRequest.TAG)) {
            if (isRefresh) {
                isRefresh = false;
                // Falls back to the JSON cached for the same URL. parseJson yields an empty list
                // when nothing is cached, so the list becomes empty rather than null.
                mOrderInfos = mCacheInfos = parseJson(FileCacheManager.getInstance().readJson(
                        Constants.CACHE_REQUEST_DIR, mCacheUrl));
                mDriverAdapter = new DriverAdapter(getActivity(), mCacheInfos, mHandler);
                mListView.setAdapter(mDriverAdapter);
                mListView.onRefreshCompleted(true);
                mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
            } else if (isLoadMore) {
                isLoadMore = false;
                String driveJson = FileCacheManager.getInstance().readJson(Constants.CACHE_REQUEST_DIR, mCacheUrl);
                // Works like the success path, with cached data. The cached JSON is parsed again
                // for the emptiness check, for the append and for the has-more check.
                if (parseJson(driveJson).size() == 0) {
                    mOffset -= LOAD_LIMIT;
                } else {
                    mOrderInfos.addAll(parseJson(driveJson));
                    if (mDriverAdapter != null) {
                        mDriverAdapter.notifyDataSetChanged();
                    }
                }
                mListView.onLoadMoreCompleted(parseJson(driveJson).size() >= LOAD_LIMIT, null);
            } else {
                mOrderInfos = mCacheInfos = parseJson(FileCacheManager.getInstance().readJson(
                        Constants.CACHE_REQUEST_DIR, mCacheUrl));
                mDriverAdapter = new DriverAdapter(getActivity(), mCacheInfos, mHandler);
                mListView.setAdapter(mDriverAdapter);
                mListView.setHasMore(mCacheInfos.size() >= LOAD_LIMIT, null);
            }
            // Shows the retry icon when the list last stored in mCacheInfos is empty, and hides
            // the no-data text so the two never show together.
            if (mCacheInfos != null && mCacheInfos.size() == 0) {
                mRefreshIV.setVisibility(View.VISIBLE);
                mListView.hideFooterView();
                mNoDataMsgTV.setVisibility(View.GONE);
            } else {
                mRefreshIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns an empty list for null input. The catch sits outside the loop, so a malformed
     * element ends parsing and keeps only the orders read before it. The "expired" field is stored
     * as the order status.
     */
    private ArrayList<OrderInfo> parseJson(String data) {
        ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        if (data != null) {
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(data);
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
                    orderInfo.setOrderStatus(jsonObject.getInt("expired"));
                    orderInfos.add(orderInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderInfos;
    }

    /**
     * An empty list shows the no-data message and hides the list footer, and a non-empty list does
     * the reverse.
     */
    private void updateEmptyView() {
        if (mOrderInfos.size() == 0) {
            mListView.hideFooterView();
            mNoDataMsgTV.setVisibility(View.VISIBLE);
        } else {
            mNoDataMsgTV.setVisibility(View.GONE);
            mListView.showFooterView();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_refrsh_agin:
                // The retry icon reloads the first page of the current tab.
                loadData(0);
                break;

            case R.id.text_sms_close:
                closePopupWindows();
                break;

            case R.id.text_sms_send:
                // Sending requires a non-empty price. The text goes to the number of mOrderInfo,
                // the item saved by the last SMS message.
                if (mPriceET.getText().length() == 0) {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getString(
                                    R.string.text_please_write_price),
                            Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.sendMsg(getActivity(), mOrderInfo.getTel(),
                            getSmsContent());
                    if (Constants.DRIVE_REQUEST_TYPE == 0) {
                        DisposeRequest(mOrderInfo.getOrderId(), MyApplication.mUid);
                    }
                    closePopupWindows();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Acts only when the tab actually changes. It resets paging and requests the first page with
     * the handled flag 0. disposeRequest below does the same with flag 1.
     */
    @Override
    public void undisposeRequest() {
        if (Constants.DRIVE_REQUEST_TYPE != 0) {
            Constants.DRIVE_REQUEST_TYPE = 0;
            mOffset = 0;
            orderRequest(0, 0, 0, LOAD_LIMIT, uid);
        }
    }

    @Override
    public void disposeRequest() {
        if (Constants.DRIVE_REQUEST_TYPE != 1) {
            Constants.DRIVE_REQUEST_TYPE = 1;
            mOffset = 0;
            orderRequest(0, 1, 0, LOAD_LIMIT, uid);
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData(0);
    }

    /**
     * The offset is advanced before the request. For example, 0 becomes 20, and orderRequest then
     * asks for items from offset 20.
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        mOffset += LOAD_LIMIT;
        loadData(mOffset);
    }

    /**
     * Maps the tab state to the handled flag: 0 for the unhandled tab, 1 for any other value.
     */
    private void loadData(int offset) {
        if (Constants.DRIVE_REQUEST_TYPE == 0) {
            orderRequest(0, 0, offset, LOAD_LIMIT, uid);
        } else {
            orderRequest(0, 1, offset, LOAD_LIMIT, uid);
        }
    }
}
