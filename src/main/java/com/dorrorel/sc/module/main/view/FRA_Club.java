/*
 * A pull-to-refresh fragment that lists clubs from the server, page by page, optionally filtered
 * by a status id and a tag id. Every list request goes through loadClubs, whose integer mode
 * decides whether paging restarts, whether a progress dialog blocks the screen, and whether
 * results replace or extend the list. Each response also sets the info icon, may raise a system
 * notice dialog, and decides whether the filter button appears. The fields page, totalPage,
 * lastDate and clientRet carry paging and server state from one request to the next. A
 * connectivity receiver, registered in initData and unregistered in onDestroy, switches the
 * adapter's no-network state, while a once-per-process version check can start an APK download.
 */
package com.dorrorel.sc.module.main.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Club;
import com.dorrorel.sc.bean.SystemInfo;
import com.dorrorel.sc.bean.TagAndStatus;
import com.dorrorel.sc.bean.VerBean;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.FRA;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.common.util.download.DownloadUtil;
import com.dorrorel.sc.module.club.ACT_Club;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.main.adapter.ADA_Club;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人线索
 *
 */

@NBSInstrumented
public class FRA_Club extends FRA implements View.OnClickListener {

    private PullToRefreshListView clubList;
    private ImageView infoButton;
    private ADA_Club adapter;
    /**
     * Next page to request: reset to 1 by modes 0, -1 and 7 and incremented after each successful
     * list response, so it is 2 once the first page is shown.
     */
    private int page = 1;
    /**
     * Stays 20 until a response carries a non-empty "totalPage"; it is compared with page to
     * decide whether pulling up for more stays enabled.
     */
    private int totalPage = 20;
    private List<Club> clubs;
    private TextView filterButton;
    private List<TagAndStatus> tags;
    private List<TagAndStatus> statuses;
    /**
     * statusId and tagId are set only by applyFilter; both empty means the list is unfiltered.
     */
    private String statusId;
    private String tagId;
    /**
     * Raw JSON of the response's "tag" array, passed unchanged to the detail activity as the
     * "tags" extra.
     */
    private String tagsJson;
    /**
     * Set by applyFilter and cleared by the next pull-down, so only that one refresh runs in mode
     * 7.
     */
    private boolean filterChanged;
    /**
     * The response's "lastdate", sent back only on mode 0 requests.
     */
    private String lastDate;
    /**
     * Echoed to the server on every list request; it changes only when a response has a non-empty
     * "clientret", so an absent value keeps the previous one.
     */
    private String clientRet = "";
    private LinearLayout emptyLayout;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Kept in a field so the pull-event listener can call the pull-down handler directly.
     */
    private OnRefreshListener2<ListView> refreshListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_club;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Views are found through the host activity, so these ids are resolved across the
        // activity's whole window, not only this fragment's layout.
        clubList = (PullToRefreshListView) activity.findViewById(R.id.list_my_club);
        infoButton = (ImageView) activity.findViewById(R.id.btn_right);
        emptyLayout = (LinearLayout) activity.findViewById(R.id.lnl_club_empty);
        filterButton = (TextView) activity.findViewById(R.id.btn_left_main);
    }

    @Override
    protected void initData() {
        // Each call creates a new receiver in networkReceiver, which must be paired with the
        // single unregister in onDestroy.
        registerNetworkReceiver();
        // First load: mode -1, no filter, with a blocking progress dialog.
        loadClubs(-1, "", "");
        checkVersion();
        // Assigned inline so the pull-event listener below can reach this same instance.
        clubList.setOnRefreshListener(refreshListener = new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // With no filter a plain mode 0 reload runs; with a filter the first pull after
                // applyFilter uses mode 7 (page reset, no "new items" toast, lastDate kept), and
                // later pulls use mode 0 with the filter.
                if (TextUtils.isEmpty(statusId) && TextUtils.isEmpty(tagId)) {
                    loadClubs(0, "", "");
                } else {
                    if (filterChanged) {
                        filterChanged = false;
                        loadClubs(7, statusId, tagId);
                    } else {
                        loadClubs(0, statusId, tagId);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // More is fetched only while page ≤ totalPage; e.g. with totalPage 3, after three
                // pages page is 4 and the request is skipped.
                if (totalPage >= page) {
                    if (TextUtils.isEmpty(statusId) && TextUtils.isEmpty(tagId)) {
                        loadClubs(1, "", "");
                    } else {
                        loadClubs(1, statusId, tagId);
                    }
                }
            }
        });
        // setRefreshing() 只显示刷新头，不回调刷新监听：由它开始的刷新按下拉刷新加载
        clubList.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
                // MANUAL_REFRESHING is the state setRefreshing() enters, so refresh,
                // refreshDelayed, applyFilter and onActivityResult all reach the pull-down logic
                // through here.
                if (state == State.MANUAL_REFRESHING) {
                    refreshListener.onPullDownToRefresh(refreshView);
                }
            }
        });
        // getLoadingLayoutProxy(false, true) covers only the footer layout, so these labels apply
        // to pull-up loading while the header keeps its defaults.
        ILoadingLayout endLabels = clubList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("加载更多");
        clubList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Rapid repeat taps are dropped; the exit trace is still called before returning
                // so every enter is matched by an exit.
                if (NoFastClickUtils.isFastClick()) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                Intent intent = new Intent();
                // The pull-to-refresh list adds its loading header as row 0, so row 1 maps to
                // clubs[0].
                intent.putExtra("id", clubs.get(position - 1).getId());
                intent.putExtra("tags", tagsJson);
                intent.setClass(activity, ACT_Club.class);
                startActivityForResult(intent, 10000);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerNetworkReceiver in initData; the receiver would otherwise stay
        // registered on the activity.
        unregisterNetworkReceiver();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 加载线索
     *
     * @param mode 0 为下啦刷新 -1为第一次加载，1为上拉加载更多，6阅读系统提醒，7状态或者标签筛选
     */
    private void loadClubs(final int mode, String statusId, String tagId) {
        // Offline: no request is sent. After 800 ms the refresh header is closed; for load-more
        // (mode 1) pulling is switched off entirely if rows exist, else only pull-down is allowed,
        // and other modes fall back to pull-down only.
        if (!ApiClient.isNetworkAvailable(activity)) {
            Log.e("ddfsdfsdf", "2222222");
            if (mode == 1) {
                clubList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clubList.onRefreshComplete();
                        if (clubs == null || clubs.size() == 0) {
                            clubList.setMode(Mode.PULL_FROM_START);
                        } else {
                            clubList.setMode(Mode.DISABLED);
                        }
                    }
                }, 800);
            } else {
                clubList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clubList.onRefreshComplete();
                        clubList.setMode(Mode.PULL_FROM_START);
                    }
                }, 800);
            }
            // The offline toast appears only for user-visible reloads (0, -1, 7), not for
            // load-more or the silent mode 6.
            if (mode == 0 || mode == -1 || mode == 7) {
                AppDialogUtil.toastSelf2(activity, "没有网络", R.id.mLyout);
            }
            // The empty placeholder appears only when nothing has been loaded; rows already shown
            // stay on screen.
            if (clubs == null || clubs.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Modes 0, -1 and 7 restart at page 1 and allow only pull-down until the response turns
        // pull-up back on.
        if (mode == 0 || mode == -1 || mode == 7) {
            page = 1;
            clubList.setMode(Mode.PULL_FROM_START);
        }
        // Only the initial load blocks with the dialog; both onOK and onError dismiss it for mode
        // -1.
        if (mode == -1) {
            progressDialog.show();
        }
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onOK(String result) {
                if (mode == -1) {
                    progressDialog.dismiss();
                }
                clubList.onRefreshComplete();
                // Keys read from the response: clientret, flag, isAlert, noticeItem, newItem,
                // list, tag, status, totalPage and lastdate.
                JSONObject josnObject = JSON.parseObject(result);
                if (mode == 0 || mode == -1) {
                    clubs = new ArrayList<Club>();
                }
                if (!TextUtils.isEmpty(josnObject.getString("clientret"))) {
                    clientRet = josnObject.getString("clientret");
                }
                // "1" selects the active info icon; any other value, including a missing key,
                // selects the normal one.
                if (TextUtils.equals(josnObject.getString("flag"), "1")) {
                    infoButton.setImageResource(R.drawable.ic_info_act);
                } else {
                    infoButton.setImageResource(R.drawable.ic_info_nor);
                }
                // When isAlert is "1" the noticeItem object is shown in a one-button dialog;
                // pressing it marks the notice read and reloads in mode 6.
                if (TextUtils.equals(josnObject.getString("isAlert"), "1")) {
                    final SystemInfo info = JSON.parseObject(josnObject.getString("noticeItem"), SystemInfo.class);
                    if (info != null) {
                        String message = "";
                        if (!TextUtils.isEmpty(info.getContent())) {
                            message = info.getContent();
                        }
                        // The enclosure hint is appended only when the notice has a title and
                        // accessory is exactly "1".
                        if (!TextUtils.isEmpty(info.getTitle()) && TextUtils.equals("1", info.getAccessory())) {
                            message = message + "\n" + activity.getResources().getString(R.string.system_info_enclosure_act);
                        }
                        AppDialogUtil.showDialog1Btn(activity, info.getTitle(), message, "我知道了",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        markNoticeRead(info.getId());
                                        // FRA_Club.this is needed because this method's parameters
                                        // shadow the filter fields; the fields give the filter in
                                        // force when the button is pressed.
                                        if (TextUtils.isEmpty(FRA_Club.this.statusId)
                                            && TextUtils.isEmpty(FRA_Club.this.tagId)) {
                                            loadClubs(6, "", "");
                                        } else {
                                            loadClubs(6, FRA_Club.this.statusId, FRA_Club.this.tagId);
                                        }
                                    }
                                });
                    }
                }
                // Mode 6 stops here, so list contents, totalPage and page are untouched; only the
                // icon, clientRet and notice handling above take effect.
                if (mode == 6) { // 我知道了刷新数据不做操作
                    return;
                }

                // Only plain pull-down reports new items: e.g. newItem "3" shows "3条新线索更新", while
                // an empty value or "0" shows "无新线索".
                if (mode == 0) {
                    if (!TextUtils.isEmpty(josnObject.getString("newItem")) && !TextUtils.equals(josnObject.getString("newItem"), "0")) {
                        AppDialogUtil.toastSelf2(activity, josnObject.getString("newItem") + "条新线索更新", R.id.mLyout);
                    } else {
                        AppDialogUtil.toastSelf2(activity, "无新线索", R.id.mLyout);
                    }
                }
                // The adapter is created only from a non-empty first list; if the list is empty
                // this returns before page++ and before creating it, so the next response takes
                // this branch again with page still 1.
                if (adapter == null) { // 第一次获取数据填充数据
                    clubs = JSON.parseArray(josnObject.getString("list"), Club.class);
                    tags = JSON.parseArray(josnObject.getString("tag"), TagAndStatus.class);
                    statuses = JSON.parseArray(josnObject.getString("status"), TagAndStatus.class);
                    tagsJson = josnObject.getString("tag");
                    // totalPage is overwritten only when the key is present; otherwise the
                    // previous value, initially 20, remains.
                    if (!TextUtils.isEmpty(josnObject.getString("totalPage"))) {
                        totalPage = josnObject.getInteger("totalPage");
                    }
                    // The filter button is shown only when both lists are non-empty; nothing here
                    // hides it again.
                    if (tags.size() > 0 && statuses.size() > 0) {
                        filterButton.setVisibility(View.VISIBLE);
                    }
                    if (clubs.size() == 0) {
                        clubList.setMode(Mode.PULL_FROM_START);
                        emptyLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    adapter = new ADA_Club(activity, clubs);
                    clubList.setAdapter(adapter);
                    lastDate = josnObject.getString("lastdate");
                } else { // 已经获取过
                    // The adapter already exists, so rows are either replaced or appended.
                    List<Club> list = JSON.parseArray(josnObject.getString("list"), Club.class);
                    // Reload modes replace the rows. Tags and statuses are replaced only by
                    // non-empty arrays, so an empty array keeps the previous filter choices, while
                    // tagsJson is always overwritten.
                    if (mode == 0 || mode == 7) {
                        List<TagAndStatus> newTags = JSON.parseArray(josnObject.getString("tag"),
                            TagAndStatus.class);
                        if (newTags.size() > 0) {
                            tags = JSON.parseArray(josnObject.getString("tag"), TagAndStatus.class);
                        }
                        List<TagAndStatus> newStatus = JSON.parseArray(josnObject.getString("status"),
                            TagAndStatus.class);
                        if (newStatus.size() > 0) {
                            statuses = JSON.parseArray(josnObject.getString("status"), TagAndStatus.class);
                        }
                        tagsJson = josnObject.getString("tag");
                        if (!TextUtils.isEmpty(josnObject.getString("totalPage"))) {
                            totalPage = josnObject.getInteger("totalPage");
                        }
                        clubs = list;
                        // lastDate follows plain pull-down only; a filter change keeps the earlier
                        // value.
                        if (mode == 0) {
                            lastDate = josnObject.getString("lastdate");
                        }
                        if (clubs.size() == 0) {
                            clubList.setMode(Mode.PULL_FROM_START);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.setDatas(clubs);
                        adapter.notifyDataSetChanged();
                        if (tags.size() > 0 && statuses.size() > 0) {
                            filterButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Load-more path: an empty page turns off pull-up; otherwise rows are
                        // appended to the existing list.
                        if (list.size() == 0) {
                            clubList.setMode(Mode.PULL_FROM_START);
                        } else {// 上拉加载更多数据
                            clubs.addAll(list);
                        }
                        adapter.setDatas(clubs);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Connectivity is checked again after the response; online clears the adapter's
                // no-data, error and no-network flags and allows pulling both ways.
                if (!ApiClient.isNetworkAvailable(activity)) {
                    adapter.setNet(true);
                    adapter.notifyDataSetChanged();
                    clubList.setMode(Mode.PULL_FROM_START);
                } else {
                    adapter.setNoDate(false);
                    adapter.setError(false);
                    adapter.setNet(false);
                    adapter.notifyDataSetChanged();
                    clubList.setMode(Mode.BOTH);
                }
                // This decision overrides the mode set just above: e.g. with totalPage 5 and page
                // 1 pulling stays BOTH and page becomes 2; once page reaches totalPage the no-data
                // footer shows and pull-up is disabled.
                if (totalPage > page) {
                    clubList.setMode(Mode.BOTH);
                } else {
                    adapter.setNoDate(true);
                    adapter.notifyDataSetChanged();
                    clubList.setMode(Mode.PULL_FROM_START);
                }
                // page advances only for responses that reach this point, so neither mode 6 nor an
                // empty first list counts as a loaded page.
                page++;
            }

            @Override
            public void onError(String errorCode, String errorResult, String flag) {
                Log.e("ddfsdfsdf", "1111111");
                if (mode == -1) {
                    progressDialog.dismiss();
                }
                // Mode 6 only closes the refresh header; every other mode also drops back to
                // pull-down only.
                if (mode == 6) {
                    clubList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clubList.onRefreshComplete();
                        }
                    }, 800);
                } else {
                    clubList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clubList.setMode(Mode.PULL_FROM_START);
                            clubList.onRefreshComplete();
                        }
                    }, 800);
                    // Reload modes show the empty placeholder when no rows exist; load-more marks
                    // the adapter's error state instead.
                    if (mode == 0 || mode == -1 || mode == 7) {
                        if (clubs == null || clubs.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.setError(true);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The mode is passed on so that background loads (1 and 6) fail without a toast.
                handleError(errorCode, errorResult, mode);
            }
        };
        // lastDate is sent only for plain pull-down once it is known; every other request sends an
        // empty string.
        if (mode == 0 && !TextUtils.isEmpty(lastDate)) {
            ApiClient.getClubList(activity, preferences.getString("token"), page + "", statusId, tagId, lastDate, clientRet, 1, callback);
        } else {
            ApiClient.getClubList(activity, preferences.getString("token"), page + "", statusId, tagId, "", clientRet, 1, callback);
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Offline, a toast appears instead of the refresh header; online, the refresh runs through
        // the pull-event listener.
        if (!ApiClient.isNetworkAvailable(activity)) {
            AppDialogUtil.toastSelf2(activity, "没有网络", R.id.mLyout);
        } else {
            clubList.setRefreshing();
        }
    }

    /**
     * 延迟刷新
     */
    public void refreshDelayed() {
        // Waits 1000 ms and, unlike refresh, does no network check; a failure is handled by
        // loadClubs' offline path.
        clubList.postDelayed(new Runnable() {
            @Override
            public void run() {
                clubList.setRefreshing();
            }
        }, 1000);
    }

    /**
     * 筛选
     */
    public void applyFilter(int tagPosition, int statusPosition) {
        // The positions must be valid indexes into the lists loaded from the server; the refresh
        // then sees filterChanged and runs mode 7.
        statusId = statuses.get(statusPosition).getId();
        tagId = tags.get(tagPosition).getId();
        filterChanged = true;
        clubList.setRefreshing();
    }

    /**
     * Never returns null: before data arrives it creates an empty list, which a later response
     * replaces with a new list instead of filling.
     */
    public List<TagAndStatus> getTags() {
        if (tags == null) {
            tags = new ArrayList<TagAndStatus>();
        }
        return tags;
    }

    public List<TagAndStatus> getStatuses() {
        if (statuses == null) {
            statuses = new ArrayList<TagAndStatus>();
        }
        return statuses;
    }

    private void registerNetworkReceiver() {
        // Listens for connectivity change broadcasts on the host activity.
        IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        activity.registerReceiver(networkReceiver, f);
    }

    private void unregisterNetworkReceiver() {
        activity.unregisterReceiver(networkReceiver);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi are checked; the device counts as offline when neither is
            // connected.
            NetworkInfo gprs = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (adapter != null) {
                // 没有移动网络的设备上 gprs 为 null
                if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
                    adapter.setNet(true);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setNet(false);
                    adapter.notifyDataSetChanged();
                    // Back online, pull-up is re-enabled while page ≤ totalPage; otherwise the
                    // no-data footer is shown.
                    if (totalPage >= page) {
                        clubList.setMode(Mode.BOTH);
                    } else {
                        adapter.setNoDate(true);
                        adapter.notifyDataSetChanged();
                        clubList.setMode(Mode.PULL_FROM_START);
                    }
                }
            } else {
                // With no adapter yet there are no rows, so only pull-down is allowed.
                clubList.setMode(Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A RESULT_OK for request 10030 runs a mode 6 reload, which updates the icon and
                // notices but leaves the rows alone.
                if (requestCode == 10030) {
                    if (TextUtils.isEmpty(statusId) && TextUtils.isEmpty(tagId)) {
                        loadClubs(6, "", "");
                    } else {
                        loadClubs(6, statusId, tagId);
                    }
                }
                break;
        }
        // Requests 10003 and 10004 trigger a delayed refresh whatever the result code.
        if (requestCode == 10003
            || requestCode == 10004) {
            clubList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clubList.setRefreshing();
                }
            }, 1000);
        }
    }

    /**
     * 检测更新
     */
    private void checkVersion() {
        // Runs only while the application-wide flag is 0 and the device is online; a successful
        // check sets it to 1 so later instances skip it, while errors leave it at 0.
        if (MyApplication.versionCheckFlag == 0 && ApiClient.isNetworkAvailable(activity)) {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onOK(String result) {
                    final VerBean bean = JSON.parseObject(result, VerBean.class);
                    MyApplication.versionCheckFlag = 1;
                    // update "1" prompts; isforce "1" gives a single-button dialog that starts the
                    // download and then shows a second dialog whose button exits the app.
                    if (TextUtils.equals(bean.getUpdate(), "1")) {
                        if (TextUtils.equals(bean.getIsforce(), "1")) {
                            AppDialogUtil.showDialog1Btn(activity, "提示", "发现新版本，建议立即更新",
                                    "立即更新", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadApk(bean.getUrl(), activity);
                                            dialog.dismiss();
                                            AppDialogUtil.showDialog1Btn(activity, "提示", "系统正在下载新的安卓包\n下载完成请重新安装",
                                                    "关闭", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ActivityManager.getAppManager().AppExit(activity);
                                                            dialog.dismiss();
                                                            // Reset so that another check runs if this process
                                                            // shows the screen again.
                                                            MyApplication.versionCheckFlag = 0;
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            // Optional update: "立即更新" downloads, "下次再说" only closes the dialog.
                            AppDialogUtil.showDialog2BtnAndTitle(activity, "提示", "发现新版本，是否立即更新？", "立即更新", "下次再说",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadApk(bean.getUrl(), activity);
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorResult, String flag) {
                    // Mode 0 is passed so that non-token errors still show a toast.
                    handleError(errorCode, errorResult, 0);
                }
            };
            ApiClient.getVersion(activity, preferences.getString("token"), 2, callback);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void downloadApk(String url, Context context) {
        // 是否可以用系统的下载管理
        if (DownloadUtil.canDownloadState(context)) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
                AppDialogUtil.toastString(context, "下载失败");
                return;
            }
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new Request(uri);
            request.setTitle("爱卖车版本下载");
            // The APK is saved in the public Downloads directory, and a notification shows during
            // and after the download.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "爱卖车.apk");
            request.setDescription("爱卖车最新版版本下载");
            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 设置通知栏是否可见
            request.setMimeType("application/vnd.android.package-archive");

            request.allowScanningByMediaScanner();// 表示允许MediaScanner扫描到这个文件，默认不允许
            request.setVisibleInDownloadsUi(true);
            // 将下载请求放入队列
            long downloadId = manager.enqueue(request);
            // The queued download id is stored in private preferences so it can be looked up after
            // this method returns.
            context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit().putLong("plato", downloadId).commit();
        } else if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
            AppDialogUtil.toastString(context, "下载失败");
        } else {
            // When the system download manager is unusable, the URL is handed to whatever app
            // handles ACTION_VIEW.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * 点击阅读系统提醒
     */
    private void markNoticeRead(String noticeId) {
        // Offline it does nothing; otherwise the progress dialog blocks until either callback
        // dismisses it.
        if (ApiClient.isNetworkAvailable(activity)) {
            progressDialog.show();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onOK(String result) {
                    progressDialog.dismiss();
                }

                @Override
                public void onError(String errorCode, String errorResult, String flag) {
                    handleError(errorCode, errorResult, 0);
                    progressDialog.dismiss();
                }
            };
            ApiClient.readNotice(activity, preferences.getString("token"), noticeId, 5, callback);
        }
    }

    private void handleError(final String errorCode, String errorResult, int mode) {
        // With a stored token, error "10001" clears the token and profile fields and, if this
        // activity is in front, shows a dialog that opens login and finishes every activity. Other
        // errors, or having no token, show a toast only for modes 0, -1 and 7.
        if (!TextUtils.isEmpty(preferences.getString("token"))) {
            if (TextUtils.equals(errorCode, "10001")) {
                preferences.putString("token", "");
                preferences.putString("coname", "");
                preferences.putString("mname", "");
                preferences.putString("mobile", "");

                // The stored fields are cleared even when the activity is in the background; only
                // the dialog depends on this check.
                if (ScreenUtil.isForeground(activity, activity.getClass().getName())) {
                    AppDialogUtil.showDialog1Btn(activity, "提示", errorResult, "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(activity, ACT_Login.class);
                            activity.startActivity(intent);
                            ActivityManager.getAppManager().finishAllActivity();
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                if (mode == 0 || mode == -1 || mode == 7) {
                    AppDialogUtil.toastSelf2(activity, errorResult, R.id.mLyout);
                }
            }
        } else {
            if (mode == 0 || mode == -1 || mode == 7) {
                AppDialogUtil.toastSelf2(activity, errorResult, R.id.mLyout);
            }
        }

    }
}
