/*
 * Runs a phone sign-in screen with two modes, chosen by the "forget" extra. In the default mode
 * the user requests an SMS code and signs in with it. In forget mode the user requests a temporary
 * password and signs in with that password. onClick queues Volley requests, and the inherited
 * callbacks onPreExecute, onSucceedResponse and onErrorResponse tell the results apart by request
 * tag. A TimeCount countdown locks the code button after each request, and a successful sign-in in
 * either mode hands the user details to ResetActivity.
 */
package com.dorrorel.sc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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
import com.dorrorel.sc.bean.UserInfo;
import com.dorrorel.sc.bean.basic.AbsSubstance;
import com.dorrorel.sc.bean.basic.SimpleSubstance;
import com.dorrorel.sc.request.CodeLoginRequest;
import com.dorrorel.sc.request.LoginRequest;
import com.dorrorel.sc.request.PhoneVerifyRequest;
import com.dorrorel.sc.request.ResetPwdRequest;
import com.dorrorel.sc.utils.SessionUtil;

public class PhoneVerifyActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private EditText mPhoneNumET, mCodeET;
	private ProgressBar mProgressBar;
	private TextView mCodeTV, mTitle, mPwdTitle, mWarmPromptTv, mLoginText;
	private LinearLayout mSumbitLL;
	private TimeCount mTimeCount;
	private String mPhoneNum, mCode;
	/**
	 * Status of the last SMS-code or temporary-password request. In default mode afterTextChanged
	 * compares it with STATUS_SUCCESS, so submit stays disabled until a code request has
	 * succeeded.
	 */
	private int resposeStatus;

	private UserInfo mUserInfo;

	private InputMethodManager mInputMethodManager;

	/**
	 * Set true only after a temporary-password request succeeds; from then on both back paths ask
	 * for confirmation before finishing.
	 */
	private boolean isHasPwd;
	/**
	 * Read once from the "forget" extra and never changed; every mode-dependent label, input type
	 * and request choice branches on it.
	 */
	private boolean isForget;// 是否是忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_verify_activity);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		isForget = getIntent().getBooleanExtra("forget", false);

		// Registers this screen so ResetActivity.goToMainActivity can finish it along with the
		// rest of the list; onKeyDown also checks that this list is non-empty.
		MyApplication.mActivityList.add(this);
		initView();
	}

	private void initView() {
		mPhoneNumET = (EditText) findViewById(R.id.et_phone_verify_name);
		mCodeET = (EditText) findViewById(R.id.et_phone_verify_password);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_verify);
		mPwdTitle = (TextView) findViewById(R.id.tv_phone_verify_password);
		mWarmPromptTv = (TextView) findViewById(R.id.text_warm_prompt);
		mLoginText = (TextView) findViewById(R.id.text_login);
		mCodeTV = (TextView) findViewById(R.id.tv_phone_verify_code);
		mTitle = (TextView) findViewById(R.id.text_phone_verify_title);
		mSumbitLL = (LinearLayout) findViewById(R.id.tv_phone_verify_submit);
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);

		imgBack.setOnClickListener(this);
		mSumbitLL.setOnClickListener(this);
		mCodeTV.setOnClickListener(this);
		mPhoneNumET.addTextChangedListener(this);
		mCodeET.addTextChangedListener(this);
		// Submit starts disabled; only afterTextChanged turns it on.
		mSumbitLL.setEnabled(false);

		mTitle.setText(isForget ? getString(R.string.text_forget_title) : getString(R.string.app_name));
		mCodeTV.setText(isForget ? getString(R.string.text_temporary_register_code) : getString(R.string.text_login_register_code));
		mPwdTitle.setText(isForget ? getString(R.string.text_temporary_captcha) : getString(R.string.text_login_captcha));
		mWarmPromptTv.setVisibility(isForget ? View.VISIBLE : View.GONE);

		if(isForget) {
			mPhoneNumET.setText(getIntent().getStringExtra("phone"));
			// In forget mode this field holds a temporary password, so it takes plain text and is
			// masked.
			mCodeET.setInputType(InputType.TYPE_CLASS_TEXT);
			mCodeET.setTransformationMethod(PasswordTransformationMethod.getInstance());
			imgBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Both fields are re-read on every click; gotoSettingPwd and the session save in
		// onSucceedResponse use these copies from the last click.
		mPhoneNum = mPhoneNumET.getText().toString();
		mCode = mCodeET.getText().toString();

		switch (v.getId()) {

			case R.id.img_back:
				// hideSoftInputFromWindow returns true when a keyboard was actually hidden, so the
				// first back tap only closes the keyboard and a later tap leaves.
				if (mInputMethodManager
						.hideSoftInputFromWindow(mPhoneNumET.getWindowToken(),
								0)) {// 隐藏软件盘
					mInputMethodManager.hideSoftInputFromInputMethod(
							mPhoneNumET.getWindowToken(), 0);
				} else {
					if (isHasPwd) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setMessage(getString(R.string.text_exit_message));
						dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						dialog.setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.show();
					} else {
						finish();
					}
				}
				break;
			// 获取验证码
			case R.id.tv_phone_verify_code:

				if(TextUtils.isEmpty(mPhoneNum)){
					Toast.makeText(this,getString(R.string.text_input_number),Toast.LENGTH_SHORT).show();
					return;
				}
				// Stops any running countdown first so only one timer updates the code button
				// label.
				cancelTime();
				// 60000 ms total with 1000 ms ticks, so the label counts down from about 59
				// seconds.
				mTimeCount = new TimeCount(60000, 1000);
				mTimeCount.start();
				if(isForget){
					resetPassWord(mPhoneNum);
				}else{
					phoneVerify(mPhoneNum);
				}
				break;
			// 登录
			case R.id.tv_phone_verify_submit:
				if(TextUtils.isEmpty(mPhoneNum)){
					Toast.makeText(this,getString(R.string.text_input_number),Toast.LENGTH_SHORT).show();
					return;
				}else if(TextUtils.isEmpty(mCode)){
					Toast.makeText(this,getString(R.string.text_input_code),Toast.LENGTH_SHORT).show();
					return;
				}
				if (isForget){
					// Forget mode sends the typed temporary password to the password login; the
					// default mode sends the SMS code to the code login.
					login(mPhoneNum, mCode);
				} else {
					codeLogin(mPhoneNum, mCode);
				}

				break;
		}

	}

	/**
	 * 密码登录
	 */
	private void login(String phoneNum, String pwd) {

		// LOGIN_URL is filled with the phone first and the password second, and sent as a GET
		// request.
		String url = String.format(ApiBean.LOGIN_URL, phoneNum, pwd);
		LoginRequest loginRequest = new LoginRequest(Request.Method.GET, url,
				null, PhoneVerifyActivity.this);
		MyApplication.getInstance().getRequestQueue(this).add(loginRequest);
	}

	/**
	 * 手机临时密码
	 */

	private void resetPassWord(String num){
		String url = String.format(ApiBean.RESET_PWD_URL,num);
		ResetPwdRequest resetPwdRequest = new ResetPwdRequest(Request.Method.GET,url,null,PhoneVerifyActivity.this);
		MyApplication.getInstance().getRequestQueue(this).add(resetPwdRequest);
	}

	/**
	 * 手机验证码
	 */
	private void phoneVerify(String phoneNum){
		String url = String.format(ApiBean.GET_SMS_PWD_URL,phoneNum);
		PhoneVerifyRequest verifyRequest = new PhoneVerifyRequest(Request.Method.GET,url,null,PhoneVerifyActivity.this);
		MyApplication.getInstance().getRequestQueue(this).add(verifyRequest);
	}

	/**
	 * 手机验证码登陆
	 */
	private void codeLogin(String number, String code) {
		String url = String.format(ApiBean.CODE_LOGIN_URL, number, code);
		CodeLoginRequest codeLoginRequest = new CodeLoginRequest(
				Request.Method.GET, url, null, PhoneVerifyActivity.this);
		MyApplication.getInstance().getRequestQueue(this)
				.add(codeLoginRequest);
	}

	@Override
	public void onPreExecute(String tag) {
		super.onPreExecute(tag);
		// Only the two sign-in requests show progress and lock both buttons; code and
		// temporary-password requests do not.
		if (tag.equalsIgnoreCase(CodeLoginRequest.TAG)) {
			mProgressBar.setVisibility(View.VISIBLE);
			mSumbitLL.setEnabled(false);
			mCodeTV.setEnabled(false);
			mLoginText.setText(getString(R.string.text_loading));
		} else if(tag.equalsIgnoreCase(LoginRequest.TAG)){
			mProgressBar.setVisibility(View.VISIBLE);
			mSumbitLL.setEnabled(false);
			mCodeTV.setEnabled(false);
			mLoginText.setText(getString(R.string.text_loading));
		}
	}

	@Override
	public void onSucceedResponse(Object response, String tag) {
		super.onSucceedResponse(response, tag);
		if (tag.equalsIgnoreCase(PhoneVerifyRequest.TAG)) {
			resposeStatus = ((SimpleSubstance) response).getStatus();
			if (resposeStatus == AbsSubstance.STATUS_SUCCESS) {
				// On success the button stays locked; the running countdown re-enables it when it
				// finishes.
				mCodeTV.setEnabled(false);
			} else if (resposeStatus == 2){
				cancelTime();
				Toast.makeText(this,getString(R.string.text_not_bound),Toast.LENGTH_SHORT).show();
			} else if(resposeStatus == AbsSubstance.STATUS_FAILED){
				cancelTime();
				Toast.makeText(this,getString(R.string.text_getcode_faild),Toast.LENGTH_SHORT).show();
				// A failed code request stops the countdown and switches to LoginActivity,
				// carrying the typed phone number.
				gotoLoginActivity();
			}
		} else if (tag.equalsIgnoreCase(CodeLoginRequest.TAG)) {

			// The form is restored before the status check, so every outcome leaves both buttons
			// usable again.
			mSumbitLL.setEnabled(true);
			mCodeTV.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			mLoginText.setText(getString(R.string.text_login_login_submit));

			mUserInfo = (UserInfo) response;
			int status = mUserInfo.getStatus();
			if (status == AbsSubstance.STATUS_SUCCESS) {
				// A successful code login opens ResetActivity with isFirst true; there, back is
				// blocked and the session user name is cleared.
				gotoSettingPwd(true);
			} else if (status == AbsSubstance.STATUS_FAILED) {
				Toast.makeText(this, getString(R.string.text_code_error),
						Toast.LENGTH_SHORT).show();
			} else if(status == 2) {
				Toast.makeText(this, getString(R.string.text_not_bound),
						Toast.LENGTH_SHORT).show();
			} else if(status == 3) {
				Toast.makeText(this,getString(R.string.text_code_lose),Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equalsIgnoreCase(ResetPwdRequest.TAG)) {
			resposeStatus = ((SimpleSubstance) response).getStatus();
			if (resposeStatus == AbsSubstance.STATUS_SUCCESS) {
				mCodeTV.setEnabled(false);
				// From here on, leaving the screen asks for confirmation.
				isHasPwd = true;
			} else {
				cancelTime();
				Toast.makeText(this,getString(R.string.text_not_bound),Toast.LENGTH_SHORT).show();
			}
		} else if(tag.equalsIgnoreCase(LoginRequest.TAG)){
			mProgressBar.setVisibility(View.GONE);
			mSumbitLL.setEnabled(true);
			mCodeTV.setEnabled(true);
			mLoginText.setText(getString(R.string.text_login_login_submit));

			mUserInfo = (UserInfo) response;
			int status = mUserInfo.getStatus();
			if (status == AbsSubstance.STATUS_SUCCESS) {
				// Password login opens ResetActivity with isFirst false and saves uid, phone, the
				// typed password, name and address into the session.
				gotoSettingPwd(false);
				SessionUtil.getInstance()
						.uid(mUserInfo.getUid())
						.phone(mPhoneNum)
						.password(mCode)
						.userName(mUserInfo.getuName())
						.address(mUserInfo.getSaleAddress());
			} else if (status == AbsSubstance.STATUS_FAILED) {
				Toast.makeText(this, getString(R.string.text_pwd_error),
						Toast.LENGTH_SHORT).show();
			} else if(status == 2) {
				Toast.makeText(this, getString(R.string.text_not_bound),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error,String tag) {
		super.onErrorResponse(error,tag);
		// The submit label is reset for every failed request, including code requests that never
		// changed it.
		mLoginText.setText(getString(R.string.text_login_login_submit));
		if (tag.equalsIgnoreCase(CodeLoginRequest.TAG)) {
			mProgressBar.setVisibility(View.GONE);
			mSumbitLL.setEnabled(true);
			mCodeTV.setEnabled(true);
		}else if(tag.equalsIgnoreCase(LoginRequest.TAG)){
			mProgressBar.setVisibility(View.GONE);
			mSumbitLL.setEnabled(true);
			mCodeTV.setEnabled(true);
		} else if (tag.equalsIgnoreCase(PhoneVerifyRequest.TAG)) {
			// A failed SMS-code request stops the countdown so the code button can be used again
			// at once.
			cancelTime();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed whenever the activity list is non-empty; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& MyApplication.mActivityList.size() > 0) {
			if (isHasPwd) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.text_exit_message));
				dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if(isForget){
			// Forget mode only needs both fields filled, e.g. phone "1" and password "a" enables
			// submit.
			if (mPhoneNumET.getText().toString().length() > 0
					&& mCodeET.getText().toString().length() > 0) {
				mSumbitLL.setEnabled(true);
			} else {
				mSumbitLL.setEnabled(false);
			}
		} else {
			// This runs only on edits, so the button follows the status seen at the last
			// keystroke, not a later response.
			if (resposeStatus == AbsSubstance.STATUS_SUCCESS && mPhoneNumET.getText().toString().length() > 0
					&& mCodeET.getText().toString().length() > 0) {
				mSumbitLL.setEnabled(true);
			} else {
				mSumbitLL.setEnabled(false);
			}
		}


	}

	/**
	 * 倒计时
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String time = String.format(getString(R.string.text_valid_time),
					millisUntilFinished / 1000);
			// Disabled again on each tick because response handlers may have re-enabled the button
			// while the countdown runs.
			mCodeTV.setEnabled(false);
			mCodeTV.setText(time);
		}

		@Override
		public void onFinish() {
			// Restores the mode's original label, matching what initView set.
			if (isForget) {
				mCodeTV.setText(getString(R.string.text_temporary_register_code));
			} else {
				mCodeTV.setText(getString(R.string.text_login_register_code));
			}
			mCodeTV.setEnabled(true);
		}
	}

	/**
	 * 跳转到设置密码界面
	 *
	 * @param isFirst
	 *            是否首次登录
	 */
	private void gotoSettingPwd(boolean isFirst) {
		// Keys put here are the ones ResetActivity.onCreate reads back.
		Intent intent = new Intent(this, ResetActivity.class);
		Bundle bundle = new Bundle();
		// True after a code login and false after a password login.
		bundle.putBoolean("isFirst", isFirst);
		bundle.putString("uid", mUserInfo.getUid());
		bundle.putString("phone", mPhoneNum);
		bundle.putString("code", mCode);
		bundle.putString("name", mUserInfo.getuName());
		bundle.putString("address", mUserInfo.getSaleAddress());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("phone", mPhoneNum);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it cannot keep writing to this screen's views after destruction.
		cancelTime();
	}

	private void cancelTime() {
		if (mTimeCount != null) {
			// onFinish is called directly because cancel() alone does not run it; this restores
			// the label and re-enables the button.
			mTimeCount.onFinish();
			mTimeCount.cancel();
			mTimeCount = null;
		}
	}
}
