/*
 * Splash screen that decides where the user lands and stays visible for at least two seconds. From
 * the phone and password saved in the session, it sends users with neither to phone verification
 * and users with only a phone to the login screen. Everyone else is logged in automatically. On a
 * successful login reply the callbacks save the session and move on to the main screen; otherwise
 * they fall back to the login screen. Every route ends in goToActivity, which may pass through the
 * introduction screen first and then finishes the splash.
 */
package com.dorrorel.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.bean.PushModel;
import com.dorrorel.sc.bean.UserInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.request.LoginRequest;
import com.dorrorel.sc.utils.PushUtil;
import com.dorrorel.sc.utils.SessionUtil;
import com.dorrorel.sc.utils.VersionUtil;

public class EntryActivity extends BaseActivity {
    private Handler mHandler = new Handler();
    private String mUserName, mPassword;
    /**
     * Start and end of the login round trip in milliseconds, used to pad the splash to 2000 ms.
     * startTime is set only in onPreExecute.
     */
    private long startTime,endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        mUserName = SessionUtil.getInstance().getPhone();
        mPassword = SessionUtil.getInstance().getPassword();
        initView();
        MobclickAgent.updateOnlineConfig(this);//更新数据统计平台配置
        cancelAllNotification();
    }

    private void initView() {
        if (mUserName.equalsIgnoreCase("") && mPassword.equalsIgnoreCase("")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToActivity(PhoneVerifyActivity.class);
                }
            }, 2000L);
        } else if (!mUserName.equalsIgnoreCase("") && mPassword.equalsIgnoreCase("")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToActivity(LoginActivity.class);
                }
            }, 2000L);
        } else {
            login(mUserName, mPassword);
        }
    }

    private void login(String userName, String password) {
        String url = String.format(ApiBean.LOGIN_URL, userName, password);
        LoginRequest loginRequest = new LoginRequest(Request.Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(this).add(loginRequest);
    }

    private void goToActivity(Class c) {
        // When a new version is detected, the target class goes to IntroduceActivity, which maps
        // it to an action instead of forwarding the push extra.
        if(VersionUtil.getInstance().checkNewVersion()){
            IntroduceActivity.start(this,c);
        }else{
            Intent intent=new Intent(this,c);
            if(getIntent()!=null){
                // Forwards the push action so the next screen can act on it; the value is -1 when
                // the launch intent carried none.
                intent.putExtra(PushModel.KEY_ACTION,getIntent().getIntExtra(PushModel.KEY_ACTION,-1));
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPreExecute(String tag) {
        super.onPreExecute(tag);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        super.onSucceedResponse(response, tag);
        endTime = System.currentTimeMillis();
        if (tag.equalsIgnoreCase(LoginRequest.TAG)) {
            final UserInfo info = (UserInfo) response;
            if (info.getStatus() == AbsSubstance.STATUS_SUCCESS) {
                // Pads the splash to 2000 ms: a reply after 700 ms waits another 1300 ms, and a
                // reply after 2500 ms navigates at once. On the delayed path the session is
                // written only when the task runs, while PushUtil.init below runs immediately.
                if(endTime - startTime < 2000L){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SessionUtil.getInstance().uid(info.getUid()).phone(mUserName)
                                    .password(mPassword).userName(info.getuName())
                                    .address(info.getSaleAddress());
                            goToActivity(MainActivity.class);
                        }
                    },2000L - (endTime - startTime));
                }else{
                    SessionUtil.getInstance().uid(info.getUid()).phone(mUserName)
                            .password(mPassword).userName(info.getuName())
                            .address(info.getSaleAddress());
                    goToActivity(MainActivity.class);
                }
                PushUtil.init(this);
            } else {

                if(endTime - startTime < 2000L){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToActivity(LoginActivity.class);
                        }
                    },2000L - (endTime - startTime));
                }else{
                    goToActivity(LoginActivity.class);
                }

            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);

        endTime= System.currentTimeMillis();

        if (tag.equalsIgnoreCase(LoginRequest.TAG)) {

            // A network failure goes to the login screen after the same padding, and the saved
            // session is left untouched.
            if(endTime - startTime < 2000L){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToActivity(LoginActivity.class);
                    }
                },2000L - (endTime - startTime));
            }else{
                goToActivity(LoginActivity.class);
            }

        }
    }
}
