/*
 * Shows one order's details and lets the user call or message the customer, or open an editor for
 * the order. initData reads the order id and optional tags from the launching intent.
 * loadClubDetail then fetches the detail, stores it in clubDetail and fills the text views. The
 * call, message and edit handlers all do nothing until clubDetail is set. Returns from the editor
 * or the dialer trigger a reload, and each API callback's error goes through showError, which on
 * one code clears the saved login and leads to the login screen.
 */
package com.dorrorel.sc.module.club;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ClubDetail;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.AESUtils;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.module.login.view.ACT_Login;

import java.util.HashMap;
import java.util.Map;

/**
 * Click handling is wrapped in the tracing engine's enter and exit calls, and the lifecycle
 * overrides at the end report to its state monitor.
 */
@NBSInstrumented
public class ACT_Club extends ACT implements View.OnClickListener, TraceFieldInterface {
    private Button leftButton;
    private Button rightButton;

    private TextView nameView;
    private TextView sexView;
    private TextView cnameView;
    private TextView orderTypeView;
    private TextView orderModelView;
    private TextView orderCityView;
    private TextView orderDateView;

    private TextView backStatusView;
    private TextView backTypeView;
    private TextView backDateView;
    private TextView backContentView;

    private TextView clubTagView;
    private LinearLayout targetLayout;
    private LinearLayout telLayout;
    private LinearLayout msgLayout;
    private TextView bugTypeView;
    private TextView carView;
    private TextView kmView;
    private TextView orderTimeView;

    /**
     * Null until a detail request succeeds; while it is null, the tel, msg and edit branches of
     * onClick return early.
     */
    private ClubDetail clubDetail;
    /**
     * Taken from the intent extra "id" and reused for every reload, the call request, the message
     * dialog and the editor.
     */
    private String orderId;
    /**
     * Passed to the editor as the "tags" extra; comes from the intent, or from loadTags when the
     * intent had none.
     */
    private String tags;

    @Override
    protected int getLayoutId() {
        return R.layout.act_club;
    }

    @Override
    protected void initView() {
        super.initView();

        leftButton = activity.findViewById(R.id.btn_left);
        rightButton = activity.findViewById(R.id.btn_right);

        nameView = activity.findViewById(R.id.tv_name);
        sexView = activity.findViewById(R.id.tv_sex);
        cnameView = activity.findViewById(R.id.tv_cname);

        orderTypeView = activity.findViewById(R.id.tv_order_type);
        orderModelView = activity.findViewById(R.id.tv_order_model);
        orderCityView = activity.findViewById(R.id.tv_order_city);
        bugTypeView = activity.findViewById(R.id.tv_order_bug_type);
        carView = activity.findViewById(R.id.tv_order_car);
        kmView = activity.findViewById(R.id.tv_order_km);
        orderTimeView = activity.findViewById(R.id.tv_order_time);
        orderDateView = activity.findViewById(R.id.tv_order_date);

        backStatusView = activity.findViewById(R.id.tv_club_back_status);
        backTypeView = activity.findViewById(R.id.tv_club_back_type);
        backDateView = activity.findViewById(R.id.tv_club_back_date);
        backContentView = activity.findViewById(R.id.tv_club_back_content);

        clubTagView = activity.findViewById(R.id.tv_club_tag);

        targetLayout = activity.findViewById(R.id.lnl_target);
        telLayout = activity.findViewById(R.id.lnl_tel);
        msgLayout = activity.findViewById(R.id.lnl_msg);
    }

    @Override
    protected void initData() {
        super.initData();

        // Edit stays hidden and unclickable until a detail has loaded, because its handler needs
        // clubDetail.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setClickable(false);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);

        // Without extras nothing is requested, so tel, msg and edit stay inert and only the back
        // button does anything.
        if (getIntent() != null && getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("id");
            tags = getIntent().getExtras().getString("tags");

            // 请求订单详情数据
            loadClubDetail(orderId);
            // 请求订单标签
            if (TextUtils.isEmpty(tags)) {
                // Tags are fetched only when the intent sent none or an empty string.
                loadTags();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every early return below calls onClickEventExit first, so each enter is paired with
        // exactly one exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.lnl_tel:
                //不要快速点击
                if (NoFastClickUtils.isFastClick()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (clubDetail == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // When offline, a toast anchored on the mLyout_club view replaces the dialog.
                if (!ApiClient.isNetworkAvailable(activity)) {
                    AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_club);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                try {
                    if (!TextUtils.isEmpty(clubDetail.getCustomer_mobile())) {
                        // The stored mobile passes through AESUtils.desCBCEncrypt, and the result
                        // is both the dialog text and the number later dialed; an empty mobile
                        // shows no dialog.
                        final String phone = AESUtils.desCBCEncrypt(clubDetail.getCustomer_mobile());
                        AppDialogUtil.showDialog2BtnAndTitleNo(activity, phone, "呼叫", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Confirm derives the number again from clubDetail and hands
                                    // it to callPhone, which registers the call with the server
                                    // before dialing.
                                    final String phone = AESUtils.desCBCEncrypt(clubDetail.getCustomer_mobile());
                                    // 调用拨打电话接口
                                    callPhone(orderId, phone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lnl_msg:
                //不要快速点击
                if (NoFastClickUtils.isFastClick()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (clubDetail == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!ApiClient.isNetworkAvailable(activity)) {
                    AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_club);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                try {
                    final String phone = AESUtils.desCBCEncrypt(clubDetail.getCustomer_mobile());
                    // Two templates are filled with the saved coname and mname and the order's
                    // model name, and the second with the saved mobile; the dialog also receives
                    // the customer's converted number, the token, the order id and the
                    // preferences.
                    AppDialogUtil.showMsg(activity, String.format("您好，我是[%s]的销售顾问[%s]，您询问的[%s]车型，目前报价为", preferences.getString("coname"), preferences.getString("mname"), clubDetail.getOrder_modelname()), String.format("如需了解相关详细信息，欢迎联系我，联系电话：%s", preferences.getString("mobile")), phone, preferences.getString("token"), orderId, preferences.getString("mobile"), preferences);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_right:
                //不要快速点击
                if (NoFastClickUtils.isFastClick()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (clubDetail == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Copies the loaded detail fields, the current tags and the order id into extras
                // for ACT_EditClub.
                Intent intEdit = new Intent();
                intEdit.putExtra("customer_name", clubDetail.getCustomer_name());
                intEdit.putExtra("customer_sex", clubDetail.getCustomer_sex());
                intEdit.putExtra("order_modelname", clubDetail.getOrder_modelname());
                intEdit.putExtra("order_date", clubDetail.getOrder_date());
                intEdit.putExtra("order_location", clubDetail.getOrder_location());
                intEdit.putExtra("order_type", clubDetail.getOrder_type());
                intEdit.putExtra("tags", tags);
                intEdit.putExtra("orderid", orderId);
                intEdit.putExtra("remark", clubDetail.getTrack_remark());
                intEdit.putExtra("desire", clubDetail.getTag_desire());
                intEdit.setClass(activity, ACT_EditClub.class);
                // Request code 10000 is matched in onActivityResult, where a RESULT_OK return
                // reloads the detail.
                startActivityForResult(intEdit, 10000);
                break;
            case R.id.btn_left:
                // Made unclickable first so that another tap while the screen finishes does
                // nothing.
                leftButton.setClickable(false);
                // Leaving this screen always reports RESULT_OK, the same as the back key in
                // onKeyDown.
                setResult(Activity.RESULT_OK);
                ActivityManager.getAppManager().finishActivity(activity);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 获取订车详情数据
     *
     * @param orderId 订单id
     */
    private void loadClubDetail(String orderId) {
        if (!ApiClient.isNetworkAvailable(activity)) {
            rightButton.setVisibility(View.INVISIBLE);
            rightButton.setClickable(false);
            AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_club);
        } else {
            progressDialog.show();
            // 获取数据
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onOK(String orderDetail) {
                    progressDialog.dismiss();
                    // Each success replaces clubDetail. Fields that come back empty leave the
                    // view's previous text, except the remark and tag views, which fall back to
                    // "无".
                    clubDetail = JSON.parseObject(orderDetail, ClubDetail.class);
                    // 客户姓名
                    if (!TextUtils.isEmpty(clubDetail.getCustomer_name())) {
                        nameView.setText(clubDetail.getCustomer_name());
                    }

                    // 联系号码
                    try {
                        if (!TextUtils.isEmpty(clubDetail.getCustomer_mobile())) {
                            // The same AESUtils.desCBCEncrypt conversion used by the call and
                            // message handlers; an exception leaves the earlier text and the rest
                            // of the fill still runs.
                            final String mobile = AESUtils.desCBCEncrypt(clubDetail.getCustomer_mobile());
                            cnameView.setText(mobile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 客户性别
                    if (!TextUtils.isEmpty(clubDetail.getCustomer_sex())) {
                        sexView.setText(clubDetail.getCustomer_sex());
                    }
                    // 订单类型
                    if (!TextUtils.isEmpty(clubDetail.getOrder_type())) {
                        orderTypeView.setText(clubDetail.getOrder_type());
                    }
                    // 订单车型
                    if (!TextUtils.isEmpty(clubDetail.getOrder_modelname())) {
                        orderModelView.setText(clubDetail.getOrder_modelname());
                    }
                    // 订单城市
                    if (!TextUtils.isEmpty(clubDetail.getOrder_location())) {
                        orderCityView.setText(clubDetail.getOrder_location());
                    }
                    // 订单时间
                    if (!TextUtils.isEmpty(clubDetail.getOrder_date())) {
                        orderDateView.setText(clubDetail.getOrder_date());
                    }
                    // 上一次跟踪记录状态
                    if (!TextUtils.isEmpty(clubDetail.getTrack_status())) {
                        backStatusView.setText(clubDetail.getTrack_status());
                    }
                    // 上一次跟踪记录类型
                    if (!TextUtils.isEmpty(clubDetail.getTrack_way())) {
                        backTypeView.setText(clubDetail.getTrack_way());
                    }
                    // 上一次跟踪记录内容
                    if (!TextUtils.isEmpty(clubDetail.getTrack_remark())) {
                        backContentView.setText(clubDetail.getTrack_remark());
                    } else {
                        // Without a remark the view gets "无" instead of keeping text from an
                        // earlier load.
                        backContentView.setText("无");
                    }

                    if (!TextUtils.isEmpty(clubDetail.getTag_desire())) {
                        clubTagView.setText(clubDetail.getTag_desire());
                    } else {
                        clubTagView.setText("无");
                    }

                    // 跟踪时间
                    if (clubDetail.getTrack_record() != null && clubDetail.getTrack_record().length > 0) {
                        StringBuilder dateBuilder = new StringBuilder();
                        for (int i = 0; i < clubDetail.getTrack_record().length; ++i) {
                            if (i == clubDetail.getTrack_record().length - 1) {
                                dateBuilder.append(clubDetail.getTrack_record()[i]);
                            } else {
                                dateBuilder.append(clubDetail.getTrack_record()[i] + "\n");
                            }
                        }
                        backDateView.setText(dateBuilder.toString());
                    }
                    if (clubDetail.getOrder_how() != null) {
                        // The target block with model, mileage and plate time appears only when
                        // target equals the string "1"; any other value, or no order_how at all,
                        // hides it.
                        if (TextUtils.equals("1", clubDetail.getOrder_how().getTarget())) {
                            targetLayout.setVisibility(View.VISIBLE);
                            // 车型获取
                            if (!TextUtils.isEmpty(clubDetail.getOrder_how().getModelname())) {
                                carView.setText(clubDetail.getOrder_how().getModelname());
                            }
                            // 里程获取
                            if (!TextUtils.isEmpty(clubDetail.getOrder_how().getMileage())) {
                                kmView.setText(clubDetail.getOrder_how().getMileage());
                            }
                            // 上牌时间获取
                            if (!TextUtils.isEmpty(clubDetail.getOrder_how().getPlatetime())) {
                                orderTimeView.setText(clubDetail.getOrder_how().getPlatetime());
                            }
                        } else {
                            targetLayout.setVisibility(View.GONE);
                        }
                        // Targetname is written whenever order_how exists, whatever the target
                        // flag is.
                        if (!TextUtils.isEmpty(clubDetail.getOrder_how().getTargetname())) {
                            bugTypeView.setText(clubDetail.getOrder_how().getTargetname());
                        }
                    } else {
                        targetLayout.setVisibility(View.GONE);
                    }
                    // Edit becomes usable only after a successful load, so its handler always
                    // finds clubDetail set.
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setClickable(true);
                }

                @Override
                public void onError(String errCode, String errMsg, String module) {
                    progressDialog.dismiss();
                    // A failed request hides edit again, even when an earlier load filled the
                    // views.
                    rightButton.setVisibility(View.INVISIBLE);
                    rightButton.setClickable(false);
                    showError(errCode, errMsg);
                }
            };
            ApiClient.getClubDetail(activity, preferences.getString("token"), orderId, 4, callback);
        }
    }

    /**
     * 调用拨打电话接口
     *
     * @param orderId 待拨打电话的订单id
     */
    private void callPhone(final String orderId, final String mobile) {
        if (!ApiClient.isNetworkAvailable(activity)) {
            AppDialogUtil.toastString(activity, "没有网络");
        } else {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onOK(String success) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", preferences.getString("mobile"));
                    MobclickAgent.onEvent(activity, "call_phone", map);
                    Intent intTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    // Without the CALL_PHONE permission granted, the call is still registered with
                    // the server but no dialer starts and nothing is shown.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        // Returning from the dialer with code 10004 makes onActivityResult reload
                        // the detail.
                        activity.startActivityForResult(intTel, 10004);
                    }
                }

                @Override
                public void onError(String code, String errMsg, String extraMsg) {
                    showError(code, errMsg);
                }
            };
            ApiClient.requestCall(activity, preferences.getString("token"), orderId, "1", 1, callback);
        }
    }

    /**
     * 请求订单标签
     */
    private void loadTags() {
        if (!ApiClient.isNetworkAvailable(activity)) {
        } else {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onOK(String orderTags) {
                    tags = orderTags;
                }

                @Override
                public void onError(String errCode, String errMsg, String module) {
                    showError(errCode, errMsg);
                }
            };
            ApiClient.getTags(activity, preferences.getString("token"), 5, callback);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 10000) {
                    loadClubDetail(orderId);
                }
                break;
            default:
                break;
        }
        // Checked after the switch for any result code, so returning from the dialer always
        // refreshes.
        if (requestCode == 10004 || requestCode == 10003) {
            loadClubDetail(orderId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 30000, once CALL_PHONE is granted the call flow resumes with the
        // converted mobile. Any exception here, including from an unset clubDetail, is caught and
        // printed.
        if (requestCode == 30000) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (!TextUtils.isEmpty(clubDetail.getCustomer_mobile())) {
                        final String phone = AESUtils.desCBCEncrypt(clubDetail.getCustomer_mobile());
                        // 调用拨打电话接口
                        callPhone(orderId, phone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            setResult(Activity.RESULT_OK);
            ActivityManager.getAppManager().finishActivity(activity);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The session is cleared only when a saved token exists and the code is "10001": token,
     * coname, mname and mobile become empty strings. If this screen is also in the foreground, a
     * dialog leads to login. In every other case errMsg is simply toasted.
     */
    private void showError(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(preferences.getString("token"))) {
            if (TextUtils.equals(errCode, "10001")) {
                preferences.putString("token", "");
                preferences.putString("coname", "");
                preferences.putString("mname", "");
                preferences.putString("mobile", "");

                // 当前Activity在最前面，显示dialog，根据点击情况，判断如何操作
                if (ScreenUtil.isForeground(activity, activity.getClass().getName())) {
                    // 显示提示dialog
                    AppDialogUtil.showDialog1Btn(activity, "提示", errMsg, "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intLogin = new Intent();
                            intLogin.setClass(activity, ACT_Login.class);
                            activity.startActivity(intLogin);
                            // Login is started before the tracked activities are finished, so the
                            // new screen is already requested when this stack closes.
                            ActivityManager.getAppManager().finishAllActivity();
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                AppDialogUtil.toastSelf1(activity, errMsg, R.id.mLyout_club);
            }
        } else {
            AppDialogUtil.toastSelf1(activity, errMsg, R.id.mLyout_club);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports the class name to the tracing library before delegating
        // to super.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // The state monitor is told of start and stop so it can follow this screen's visibility.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
