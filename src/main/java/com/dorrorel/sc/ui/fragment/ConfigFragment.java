/*
 * Shows the settings screen: change password, version check, feedback, about and logout. Each
 * onResume sends a version-check request on the app-wide request queue, with this fragment as
 * listener and tag. onPreExecute, onSucceedResponse and onErrorResponse then set the status text.
 * They make the check-versions row clickable only when the server reports a higher version code,
 * and they keep its download URL. Tapping that row opens the URL in a viewer, and later taps ask
 * before opening it again. Logout resets shared list state and session data, then returns to the
 * login screen, and onDestroyView cancels any check still queued under this fragment's tag.
 */
package com.dorrorel.sc.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.fb.FeedbackAgent;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.VersionInfo;
import com.dorrorel.sc.module.my.view.ACT_About;
import com.dorrorel.sc.request.CheckVersionRequest;
import com.dorrorel.sc.ui.LoginActivity;
import com.dorrorel.sc.utils.PushUtil;
import com.dorrorel.sc.utils.SessionUtil;

/**
 * 设置Fragment
 */
public class ConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created on the first tap and reused afterwards, so every tap adds the same instance under
     * the "ChangePwdFragment" tag.
     */
    private ChangePwdFragment mChangePwdFragment = null;
    private TextView mVersionContent;
    private View mCheckVersionsView;
    /**
     * Set to true the first time the update page is opened, and never reset while this fragment
     * instance lives. updateVersion reads it to decide whether to confirm first.
     */
    private boolean mDownloaded = false;
    /**
     * Holds the download URL from the last successful check that found a newer version.
     */
    private String mUpdateUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_config_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so the status text and clickability are
        // refreshed each time the screen returns.
        checkVersion();//检查新版本
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        View updatePwdView = view.findViewById(R.id.config_update_pwd);
        mCheckVersionsView = view.findViewById(R.id.config_check_versions);
        View feedbackView = view.findViewById(R.id.config_label_feedback);
        View aboutView = view.findViewById(R.id.config_about);
        RelativeLayout exit = (RelativeLayout) view.findViewById(R.id.exit);
        mVersionContent = (TextView) view.findViewById(R.id.text_version_content);

        updatePwdView.setOnClickListener(this);
        mCheckVersionsView.setOnClickListener(this);
        // clickable once the version check has found an update to download
        mCheckVersionsView.setClickable(false);
        feedbackView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the instrumentation library before handling it.
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.config_update_pwd:
                if (mChangePwdFragment == null) {
                    mChangePwdFragment = new ChangePwdFragment();
                }
                addFragment(mChangePwdFragment, R.id.fragment_container, "ChangePwdFragment");
                break;
            case R.id.config_check_versions://检查更新
                updateVersion(mDownloaded);
                break;
            case R.id.config_label_feedback://提交反馈内容
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                break;
            case R.id.config_about://关于
                Intent intent = new Intent(getActivity(), ACT_About.class);
                startActivity(intent);
                break;
            // exit() starts LoginActivity first, and then the host activity is finished so Back
            // cannot return to the settings screen.
            case R.id.exit:
                exit();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * First use sets mDownloaded and opens mUpdateUrl with ACTION_VIEW straight away. After that,
     * a dialog asks whether to download again: OK opens the same URL, and the neutral button only
     * dismisses the dialog.
     */
    private void updateVersion(boolean downloaded) {
        if (!downloaded) {
            mDownloaded = true;
            // 打开网页
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mUpdateUrl));
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("您已下载过，是否再次下载？");
            builder.setPositiveButton(R.string.text_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 打开网页
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(mUpdateUrl));
                            startActivity(intent);
                        }
                    });
            builder.setNeutralButton(R.string.text_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    // 检查更新
    private void checkVersion() {
        CheckVersionRequest checkVersionRequest = new CheckVersionRequest(
                Request.Method.GET, ApiBean.UPDATE_APP_URL, null, this);
        // Tagging with this fragment lets onDestroyView remove the request with cancelAll(this).
        checkVersionRequest.setTag(this);
        MyApplication.getInstance().getRequestQueue(getActivity()).add(checkVersionRequest);
    }

    @Override
    public void onPreExecute(String tag) {
        mVersionContent.setText(getActivity().getString(R.string.text_config_update));
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        VersionInfo mVersionInfo = (VersionInfo) response;
        // An update is offered only when the server's code is strictly greater. For example,
        // server 12 against installed 11 enables the row, while 11 against 11 reports the latest
        // version and disables it.
        if (mVersionInfo.getVersionCode() > MyApplication.getVersionCode()) {
            mUpdateUrl = mVersionInfo.getUrl();
            mVersionContent.setText(getActivity().getString(R.string.text_config_has_update));
            mCheckVersionsView.setClickable(true);
        } else {
            mVersionContent.setText(getActivity().getString(R.string.text_config_max_version));
            mCheckVersionsView.setClickable(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // On failure the row stays unclickable, so no stale or empty URL can be opened from it.
        mVersionContent.setText(getActivity().getString(R.string.text_check_version_error));
        mCheckVersionsView.setClickable(false);
    }

    /**
     * 注销
     */
    private void exit() {
        clear();
        // Overwrites the saved password in the session before returning to login.
        SessionUtil.getInstance().password("");
        //清除别名和标签
        PushUtil.clear();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Puts the order, drive and question list types back to 0. DriveFragment reads a
     * DRIVE_REQUEST_TYPE of 0 as its unhandled tab, so the next session starts on that tab.
     */
    private void clear() {
        Constants.ORDER_REQUEST_TYPE = 0;
        Constants.DRIVE_REQUEST_TYPE = 0;
        Constants.QUESTION_REQUEST_TYPE = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any version check still pending under this fragment's tag, so no callback
        // reaches views that are gone.
        MyApplication.getInstance().getRequestQueue(getActivity()).cancelAll(this);
    }
}
