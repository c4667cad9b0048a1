/*
 * Manual login screen. The phone field is filled from a "phone" extra or else from the saved
 * session, and the submit button is enabled only while both fields hold text. Submitting sends a
 * GET login request; its callbacks lock the controls while it runs and restore them when it
 * answers. On success the screen opens the main screen, stores uid, phone, password, name and
 * address in the session, and starts push. Status 2 clears the session and sends the user to phone
 * verification. The activity stays in MyApplication.mActivityList from onCreate until onDestroy.
 */
package com.dorrorel.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.bean.UserInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.LoginRequest;
import com.dorrorel.sc.utils.Logger;
import com.dorrorel.sc.utils.PushUtil;
import com.dorrorel.sc.utils.SessionUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mLoginName, mLoginPwd;
    private TextView mForgetPwd, mLoginText;
    private ProgressBar mProgressBar;
    private LinearLayout mSubmit;
    private String mPhoneNum, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activty);
        MyApplication.mActivityList.add(this);
        mPhoneNum = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_login);
        mSubmit = (LinearLayout) findViewById(R.id.tv_login_submit);
        mSubmit.setOnClickListener(this);
        mLoginText = (TextView) findViewById(R.id.text_login);
        mForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mForgetPwd.setOnClickListener(this);

        mLoginName = (EditText) findViewById(R.id.et_login_name);
        mLoginPwd = (EditText) findViewById(R.id.et_login_password);

        mLoginName.addTextChangedListener(this);
        mLoginPwd.addTextChangedListener(this);

        // Starts disabled. The setText below triggers afterTextChanged, which keeps the button
        // disabled while the password field is empty.
        mSubmit.setEnabled(false);

        if(mPhoneNum != null){
            mLoginName.setText(mPhoneNum);
        }else{
            mLoginName.setText(SessionUtil.getInstance().getPhone());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Both fields are read before the switch, so the forgot-password route also carries
        // whatever phone has been typed.
        mPhoneNum = mLoginName.getText().toString();
        mPassword = mLoginPwd.getText().toString();

        switch (view.getId()) {

            case R.id.tv_forget_pwd:
                Intent intent = new Intent(LoginActivity.this, PhoneVerifyActivity.class);
                intent.putExtra("forget", true);
                intent.putExtra("phone", mPhoneNum);
                startActivity(intent);
                break;

            case R.id.tv_login_submit:
                // Checks for empty input again even though afterTextChanged already gates the
                // button, and shows a toast instead of sending.
                if (TextUtils.isEmpty(mPhoneNum)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.text_input_number), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.text_input_pwd), Toast.LENGTH_SHORT).show();
                    break;
                }
                login(mPhoneNum, mPassword);
                break;
            default:
                break;
        }
    }

    private void login(String phoneNum, String pwd) {
        // The phone and then the password are formatted straight into ApiBean.LOGIN_URL, so that
        // format string must take both in this order.
        String url = String.format(ApiBean.LOGIN_URL, phoneNum, pwd);
        LoginRequest loginRequest = new LoginRequest(Request.Method.GET, url, null, this);
        MyApplication.getInstance().getRequestQueue(this).add(loginRequest);
    }

    @Override
    public void onPreExecute(String tag) {
        super.onPreExecute(tag);
        // Only the login request locks the controls; other tags reach the base class alone.
        if (tag.equalsIgnoreCase(LoginRequest.TAG)) {
            mSubmit.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
            mForgetPwd.setEnabled(false);
            mLoginText.setText(getString(R.string.text_loading));
        }
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        super.onSucceedResponse(response, tag);
        // The cast comes before the tag check, so every response reaching here must be a
        // SimpleSubstance. The later cast also requires a success reply to be a UserInfo.
        int status = ((SimpleSubstance) response).getStatus();
        Logger.i(TAG, "Login respson status :  " + status);
        if (tag.equalsIgnoreCase(LoginRequest.TAG)) {
            mProgressBar.setVisibility(View.GONE);
            mSubmit.setEnabled(true);
            mLoginText.setText(getString(R.string.text_login_login_submit));
            mForgetPwd.setEnabled(true);

            if (status == AbsSubstance.STATUS_SUCCESS) {
                // startActivity only queues the new screen, so the session writes below finish
                // before MainActivity is created.
                goToMainActivity();
                UserInfo info = (UserInfo) response;
                SessionUtil.getInstance().uid(info.getUid()).phone(mPhoneNum)
                        .password(mPassword).userName(info.getuName())
                        .address(info.getSaleAddress());
                PushUtil.init(this);
            } else if (status == AbsSubstance.STATUS_FAILED) {
                Toast.makeText(LoginActivity.this, getString(R.string.text_pwd_error), Toast.LENGTH_SHORT).show();
            } else if (status == 2) {
                Toast.makeText(LoginActivity.this, getString(R.string.text_not_bound), Toast.LENGTH_SHORT).show();
                goPhoneVerifyActivity();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // Runs for any tag and restores the controls without showing a message.
        super.onErrorResponse(error, tag);
        mSubmit.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mLoginText.setText(getString(R.string.text_login_login_submit));
        mForgetPwd.setEnabled(true);
    }

    private void goPhoneVerifyActivity() {
        SessionUtil.getInstance().clear();
        Intent intent = new Intent(LoginActivity.this, PhoneVerifyActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, so the list does not keep finished instances.
        MyApplication.mActivityList.remove(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Reads the field contents rather than s, because one listener serves both fields.
        if (mLoginName.getText().toString().length() > 0 && mLoginPwd.getText().toString().length() > 0) {
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setEnabled(false);
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
