/*
 * Sets a new password after a phone sign-in. onCreate reads the extras written by
 * PhoneVerifyActivity.gotoSettingPwd, and the isFirst flag decides whether the user may go back.
 * Submit checks both entries with CommonUtil.checkStr, requires them to match, then sends
 * UpdatePwdRequest with the received code as the old password. On success it saves the session,
 * opens MainActivity and finishes every activity in MyApplication.mActivityList. The text and
 * focus listeners clear the error hints whenever the user edits or moves between fields.
 */
package com.dorrorel.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.UpdatePwdRequest;
import com.dorrorel.sc.utils.CommonUtil;
import com.dorrorel.sc.utils.SessionUtil;

/**
 * 设置密码
 */

public class ResetActivity extends BaseActivity implements View.OnClickListener,TextWatcher, View.OnFocusChangeListener {

    private ImageView back;
    private EditText mNewPwdET,mPasswordET;
    private ProgressBar mProgressBar;
    private LinearLayout mSubmit;
    private InputMethodManager mInputMethodManager ;

    private boolean isFirst;
    private String mUid;
    /**
     * Kept as a field because onSucceedResponse saves it as the session password once the update
     * succeeds.
     */
    private String mSecondInput;
    private String mPhone;
    private String mCode;
    private String mName;
    private String mAddress;
    private TextView mCompileResult;
    private TextView mCheckResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pwd_activity);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getExtras();
        mUid = bundle.getString("uid");
        mPhone = bundle.getString("phone");
        // The SMS code or temporary password typed on the previous screen; updatePwd sends it as
        // the old password.
        mCode = bundle.getString("code");
        mName = bundle.getString("name");
        mAddress = bundle.getString("address");
        // Defaults to false when the extra is missing, which keeps back navigation allowed.
        isFirst = bundle.getBoolean("isFirst",false);
        initView();
        if (isFirst){
            // Clears the stored user name for a first sign-in; a successful update writes mName
            // back.
            SessionUtil.getInstance().userName("");
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }
    }

    private void initView(){
        mNewPwdET = (EditText) findViewById(R.id.et_set_pwd_name);
        mPasswordET = (EditText) findViewById(R.id.et_set_pwd_password);
        mNewPwdET.addTextChangedListener(this);
        mPasswordET.addTextChangedListener(this);
        mNewPwdET.setOnFocusChangeListener(this);
        mPasswordET.setOnFocusChangeListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_set_pwd);
        mSubmit = (LinearLayout) findViewById(R.id.tv_set_pwd_submit);
        mCompileResult = (TextView) findViewById(R.id.tv_compile_pwd);
        mCheckResult = (TextView) findViewById(R.id.text_check_pwd);
        back = (ImageView) findViewById(R.id.img_set_pwd_back);
        mSubmit.setOnClickListener(this);
        mSubmit.setEnabled(false);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        switch (v.getId()) {

            case R.id.img_set_pwd_back:
                // The first tap only closes an open keyboard; a later tap may leave.
                if(mInputMethodManager.hideSoftInputFromWindow(mNewPwdET.getWindowToken(), 0)){//隐藏软件盘
                    mInputMethodManager.hideSoftInputFromInputMethod(mNewPwdET.getWindowToken(), 0);
                } else {
                    // First-time users cannot leave this screen with this button.
                    if (!isFirst){
                        finish();
                    }
                }
                break;
            // 提交新密码
            case R.id.tv_set_pwd_submit:
                String firstInput = mNewPwdET.getText().toString();
                mSecondInput = mPasswordET.getText().toString();
                // If CommonUtil.checkStr returns true for either entry, nothing is sent and the
                // rule hint turns red.
                if (CommonUtil.checkStr(firstInput) || CommonUtil.checkStr(mSecondInput)){
                    mCheckResult.setTextColor(getResources().getColor(R.color.color_FF0033));
                }else {
                        if (firstInput.equals(mSecondInput)) {
                            mCompileResult.setVisibility(View.INVISIBLE);
                            // Sends the previous screen's code as the old password along with the
                            // confirmed new one.
                            updatePwd(mUid, mCode, mSecondInput);
                        } else if (!firstInput.equals(mSecondInput)) {
                            // A mismatch shows the compare message; the next edit or focus change
                            // hides it again.
                            mCompileResult.setVisibility(View.VISIBLE);
                        }
                }

                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (!isFirst){
                finish();
            }
            // Back is always consumed; on a first sign-in it does nothing at all.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新密码
     */
    private void updatePwd(String uid,String oldpassword,String newPassword){
        String url = String.format(ApiBean.UPDATE_PWD_URL, uid, oldpassword, newPassword);
        UpdatePwdRequest updatePwdRequest = new UpdatePwdRequest(Request.Method.GET, url, null, ResetActivity.this);
        MyApplication.getInstance().getRequestQueue(this).add(updatePwdRequest);
    }

    private void goToMainActivity(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // Finishes every registered screen, PhoneVerifyActivity included, so back from
        // MainActivity cannot return to the sign-in flow.
        for (int i = 0; i<MyApplication.mActivityList.size(); i++){
            MyApplication.mActivityList.get(i).finish();
        }
        finish();
    }
    @Override
    public void onPreExecute(String tag) {
        super.onPreExecute(tag);
        // Reacts to any tag, since this screen only ever issues UpdatePwdRequest.
        mProgressBar.setVisibility(View.VISIBLE);
        mSubmit.setEnabled(false);
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        super.onSucceedResponse(response, tag);
            mProgressBar.setVisibility(View.GONE);
            mSubmit.setEnabled(true);
        // Any other status leaves the form enabled again but shows no message.
        if (((SimpleSubstance)response).getStatus() == AbsSubstance.STATUS_SUCCESS){
            SessionUtil.getInstance()
                    .uid(mUid)
                    .phone(mPhone)
                    .password(mSecondInput)
                    .userName(mName)
                    .address(mAddress);
            Toast.makeText(this,getString(R.string.text_set_pwd_succeed),Toast.LENGTH_SHORT).show();
            goToMainActivity();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error,String tag) {
        super.onErrorResponse(error,tag);
        mProgressBar.setVisibility(View.GONE);
        mSubmit.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the mismatch message and returns the rule hint to its normal color.
        mCompileResult.setVisibility(View.INVISIBLE);
        mCheckResult.setTextColor(getResources().getColor(R.color.color_454545));
        // Submit is enabled only while both fields are non-empty.
        if (mPasswordET.getText().length() > 0 && mNewPwdET.getText().length()>0){
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Moving focus clears the same hints as editing does.
        mCompileResult.setVisibility(View.INVISIBLE);
        mCheckResult.setTextColor(getResources().getColor(R.color.color_454545));
    }
}
