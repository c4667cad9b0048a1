/*
 * Hosts four tabs, each an activity, with a row of four buttons that switch between them. onCreate
 * loads the saved user fields from shared preferences into MyApplication, builds the buttons and
 * tabs, and jumps to the tab a push notification asks for. It then sends a version check through
 * the shared Volley queue and starts DataSendService, which onDestroy stops. The version check
 * answers through the ResponseListener callbacks: a version code newer than the installed one
 * brings up a dialog that can open the download link. Static flags let other code see whether this
 * activity exists and whether it is paused.
 */
package com.dorrorel.sc.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.PushModel;
import com.dorrorel.sc.bean.VersionInfo;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.request.CheckVersionRequest;
import com.dorrorel.sc.utils.SharedPrefUtil;

public class MainActivity extends TabActivity implements View.OnClickListener, ResponseListener {

    private TabHost tabHost;
    private RelativeLayout main_order;
    private RelativeLayout main_drive;
    private RelativeLayout main_question;
    private RelativeLayout main_setting;
    private TextView mCountTV;

    /**
     * Last version info from the server, or null after a failed check.
     */
    public static VersionInfo mVersionInfo;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean mCreated;
    /**
     * True between onPause and onResume.
     */
    public static boolean mPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mCreated = true;
        // Each field defaults to an empty string when its key was never saved.
        MyApplication.mAddress = SharedPrefUtil.getUserInfoShared(MainActivity.this).getString(
                Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_ADDRESS, "");
        MyApplication.mUid = SharedPrefUtil.getUserInfoShared(MainActivity.this).getString(
                Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_UID, "");
        MyApplication.mName = SharedPrefUtil.getUserInfoShared(MainActivity.this).getString(
                Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_NAME, "");
        MyApplication.mPwd = SharedPrefUtil.getUserInfoShared(MainActivity.this).getString(
                Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_PWD, "");
        MyApplication.mPhoneNum = SharedPrefUtil.getUserInfoShared(MainActivity.this).getString(
                Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_PHONE_NUM, "");
        // Both the button views and tabHost must exist before onClick is called below, because
        // onClick uses them.
        initView();
        initTab();
        // 推送打开时切换到对应的标签
        int action = getIntent().getIntExtra(PushModel.KEY_ACTION, PushModel.ACTION_ASK_PRICE);
        // Any other action, including the default ACTION_ASK_PRICE, leaves the first tab, order,
        // showing.
        if (action == PushModel.ACTION_DRIVE_TEST) {
            onClick(main_drive);
        } else if (action == PushModel.ACTION_QUSTION_AND_ANSWER) {
            onClick(main_question);
        }
        checkVersion();
        startDataService();
    }

    private void initView() {
        main_order = (RelativeLayout) findViewById(R.id.main_order);
        // The order button starts out selected to match the order tab, which is added first and so
        // is shown at start.
        main_order.setSelected(true);
        main_drive = (RelativeLayout) findViewById(R.id.main_drive);
        main_question = (RelativeLayout) findViewById(R.id.main_question);
        main_setting = (RelativeLayout) findViewById(R.id.main_setting);
        main_order.setOnClickListener(this);
        main_drive.setOnClickListener(this);
        main_question.setOnClickListener(this);
        main_setting.setOnClickListener(this);
        mCountTV = (TextView) findViewById(R.id.text_question_count);
    }

    private void checkVersion() {
        // A GET with no body. The answer arrives in onSucceedResponse or onErrorResponse under
        // CheckVersionRequest.TAG.
        CheckVersionRequest checkVersionRequest = new CheckVersionRequest(Method.GET,
                ApiBean.UPDATE_APP_URL, null, this);
        MyApplication.getInstance().getRequestQueue(MainActivity.this).add(
                checkVersionRequest);
    }

    /**
     * Deselects every button so onClick can then mark only the chosen one.
     */
    private void resetSelection() {
        main_order.setSelected(false);
        main_drive.setSelected(false);
        main_question.setSelected(false);
        main_setting.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // The tag strings passed to setCurrentTabByTag must match those given in initTab. When a
        // tab is chosen, its request type in Constants is reset to 0; settings has no request
        // type.
        resetSelection();
        switch (v.getId()) {
        case R.id.main_order:
            main_order.setSelected(true);
            Constants.ORDER_REQUEST_TYPE = 0;
            tabHost.setCurrentTabByTag("order");
            break;
        case R.id.main_drive:
            main_drive.setSelected(true);
            Constants.DRIVE_REQUEST_TYPE = 0;
            tabHost.setCurrentTabByTag("driver");
            break;
        case R.id.main_question:
            main_question.setSelected(true);
            Constants.QUESTION_REQUEST_TYPE = 0;
            tabHost.setCurrentTabByTag("ques");
            break;
        case R.id.main_setting:
            main_setting.setSelected(true);
            tabHost.setCurrentTabByTag("config");
            break;
        }
    }

    /**
     * Each tab's content is an Intent, so the TabHost starts that activity inside the tab. The
     * tags given here are the keys that onClick switches by.
     */
    private void initTab() {
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("order").setIndicator("order")
                .setContent(new Intent(MainActivity.this, OrderActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("driver").setIndicator("driver")
                .setContent(new Intent(MainActivity.this, DriverActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("ques").setIndicator("ques")
                .setContent(new Intent(MainActivity.this, QuestionActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("config").setIndicator("config")
                .setContent(new Intent(MainActivity.this, ConfigActivity.class)));
    }

    /**
     * Shows the count on the question badge, capped in text: 150 and 100 both show as 99+, while
     * 99 shows as 99.
     */
    public void updateQuestionCount(int count) {
        if (count > 99) {
            mCountTV.setText("99+");
        } else {
            mCountTV.setText("" + count);
        }
    }

    @Override
    public void onPreExecute(String tag) {

    }

    @Override
    public void onSucceedResponse(Object result, String tag) {
        // Only the version-check tag is handled, and the result is cast to VersionInfo on that
        // basis.
        if (tag.equalsIgnoreCase(CheckVersionRequest.TAG)) {
            mVersionInfo = (VersionInfo) result;
            // The dialog appears only when the server's code is strictly greater, for example
            // server 5 against installed 4; equal codes show nothing. If the installed code stayed
            // 0 because its lookup failed, any positive server code brings up the dialog.
            if (mVersionInfo.getVersionCode() > MyApplication.getVersionCode()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setMessage(getString(R.string.text_has_new_version));
                dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateApp(mVersionInfo.getUrl());
                    }
                });
                // Cancel just closes the dialog.
                dialog.setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        if (tag.equalsIgnoreCase(CheckVersionRequest.TAG)) {
            // Clears any earlier result, so readers of the static field see no stale version.
            mVersionInfo = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCreated = false;
        // Stops the service that onCreate started.
        stopDataService();
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser.
     */
    private void updateApp(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void startDataService() {
        Intent intent = new Intent(this, DataSendService.class);
        startService(intent);
    }

    private void stopDataService() {
        Intent intent = new Intent(this, DataSendService.class);
        stopService(intent);
    }
}
