/*
 * Drives a sign-in screen that uses a phone number and an SMS code. A text watcher turns the code
 * and login buttons on as the two fields become valid. A tap on the code button sends request type
 * 1; on success a 60-second countdown starts, and the codeRequested flag blocks new requests until
 * it ends. Login checks both fields again and posts them. On success it stores the returned name,
 * company name, token and phone, registers push alias, push tag and analytics identity, and opens
 * the main screen after a one-second timer. While the application-wide loginState is 0, a version
 * check may offer an update or force one.
 */
package com.dorrorel.sc.module.login.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.VerBean;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import android.os.CountDownTimer;
import com.dorrorel.sc.utils.MD5Util;
import com.dorrorel.sc.common.util.PatternUtil;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.common.util.download.DownloadUtil;
import com.dorrorel.sc.common.view.buttonanim.CircularProgressButton;
import com.dorrorel.sc.module.main.view.ACT_Main;

import java.util.HashSet;
import java.util.Set;

@NBSInstrumented
public class ACT_Login extends ACT implements View.OnClickListener,TraceFieldInterface {

	private RelativeLayout rootLayout;
	private CircularProgressButton loginButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView getCodeView;
	private LinearLayout srcLayout;

	/**
	 * True from the tap on the code button until the countdown finishes or the request fails.
	 * While it is set, the watcher leaves the code button disabled even when the phone number is
	 * valid.
	 */
	private boolean codeRequested;
	/**
	 * A new timer is created for each successful code request. MainJumpTimer.onFinish cancels it
	 * when it leaves for the main screen.
	 */
	private CodeCountdownTimer codeTimer;
	private MainJumpTimer mainJumpTimer;
	/**
	 * Parsed body of the last successful login; the token, mname and coname fields are read from
	 * it.
	 */
	private JSONObject loginResult;

	TextWatcher inputWatcher = new TextWatcher() {

		// Both buttons are re-evaluated from the current contents of both fields, whichever field
		// fired. An empty phone number, one shorter than 11 characters or one rejected by
		// PatternUtil disables both buttons. Otherwise login turns on only once the code has at
		// least 6 characters, so a valid phone with code "1234" keeps login grey.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String code = codeEdit.getText().toString();
			String phone = phoneEdit.getText().toString();

			if (TextUtils.isEmpty(phone) || phone.length() < 11
					|| !PatternUtil.isMobileNO(phone)) {

				loginButton.setBackgroundColor(getResources().getColor(R.color.no_click),getResources().getColorStateList(R.color.no_click));
				loginButton.setStrokeColor(getResources().getColor(R.color.no_click));
				loginButton.setClickable(false);

				getCodeView.setBackgroundColor(getResources().getColor(R.color.no_click));
				getCodeView.setClickable(false);
			}else{
				// Skipped while a code request is pending or counting down, so typing cannot
				// re-enable the code button mid-countdown.
				if(!codeRequested){
					getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
					getCodeView.setClickable(true);
				}
				if (TextUtils.isEmpty(code) || code.length() < 6) {
					loginButton.setBackgroundColor(getResources().getColor(R.color.no_click),getResources().getColorStateList(R.color.no_click));
					loginButton.setStrokeColor(getResources().getColor(R.color.no_click));
					loginButton.setClickable(false);
				} else {
					loginButton.setBackgroundColor(getResources().getColor(R.color.mainColor),getResources().getColorStateList(R.color.mainColor));
					loginButton.setStrokeColor(getResources().getColor(R.color.mainColor));
					loginButton.setClickable(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.act_login;
	}

	@Override
	protected void initView() {
		super.initView();
		rootLayout = (RelativeLayout) activity.findViewById(R.id.mLyout_login);
		loginButton = (CircularProgressButton) activity.findViewById(R.id.btn_login);
		phoneEdit = (EditText) activity.findViewById(R.id.edt_tel);
		codeEdit = (EditText) activity.findViewById(R.id.edt_code);
		getCodeView = (TextView) activity.findViewById(R.id.tv_get_code);
		srcLayout = (LinearLayout) activity.findViewById(R.id.src_view);
		loginButton.setIndeterminateProgressMode(true);
		
		addKeyboardScrollListener(srcLayout,loginButton);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监控返回键
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getAppManager().AppExit(activity);
			MyApplication.loginState = 0;
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event); // 其它按键事件返回给Activity原有的处理方法
		}
		return isExit;
	}

	@Override
	protected void initListener() {
		super.initListener();
		loginButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);

		// Both buttons start disabled; inputWatcher turns them on once the fields hold valid
		// input.
		loginButton.setClickable(false);
		getCodeView.setClickable(false);

		codeEdit.addTextChangedListener(inputWatcher);
		phoneEdit.addTextChangedListener(inputWatcher);
		// Below KitKat the root layout's margins are set to zero.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout
					.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			rootLayout.setLayoutParams(params);
		}
		checkVersion();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_login:
			// Disabled before the request so a second tap cannot start a second login. Each
			// validation failure, the no-network branch and onError in login set it clickable
			// again.
			loginButton.setClickable(false);
			login();
			break;
		case R.id.tv_get_code:
			// The button is greyed, made unclickable and codeRequested is set before the request.
			// requestCode undoes all three on a missing network or an invalid phone number.
			getCodeView.setBackgroundColor(getResources().getColor(R.color.no_click));
			getCodeView.setClickable(false);
			codeRequested = true;
			requestCode();
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	// 软键盘弹出时滚动内容，使 globleView 露在键盘上方
	private void addKeyboardScrollListener(final View scrollView, final View globleView){
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Runs on every layout pass. keyHeight is the part of the root view below the
				// visible frame. Above 150 pixels the content scrolls by how far the button's
				// bottom lies below the visible bottom, and otherwise the scroll resets to 0. For
				// example, root height 1920 and visible bottom 1100 give keyHeight 820, and a
				// button at top 1000 with height 120 gives a scroll of 20.
				Rect r = new Rect();
				scrollView.getWindowVisibleDisplayFrame(r);
				int screenHeight = scrollView.getRootView().getHeight();
				int keyHeight = screenHeight - r.bottom;
				if (keyHeight > 150) {
					int[] position = new int[2];
					globleView.getLocationInWindow(position);
					int scroll = position[1]+globleView.getHeight()-r.bottom;
					if (scroll != 0) {
						scrollView.scrollTo(0, scroll);
					}
				}else{
					scrollView.scrollTo(0, 0);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// On each touch-down the keyboard is hidden only when the touch is outside both edit
		// fields. The event is always passed on to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View currentFocusView = this.getCurrentFocus();
			if (currentFocusView != null) {
				if (isTouchOutsideEdit(
						codeEdit, event)
						&& isTouchOutsideEdit(
								phoneEdit, event)) {
					hideKeyboard(currentFocusView.getWindowToken());
				}
			}
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns true when the event lies outside v's bounds in the window, and a touch exactly on an
	 * edge counts as outside. Returns false for null or a non-EditText view, which keeps
	 * dispatchTouchEvent from hiding the keyboard.
	 */
	private boolean isTouchOutsideEdit(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1];
			int bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// A null token means there is no focused window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Resend countdown label, started with 60 seconds and 1-second ticks after a successful code
	 * request.
	 */
	class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// codeRequested is cleared first. The button is re-enabled only if the current phone
			// has exactly 11 characters and passes PatternUtil, and the label changes to the
			// resend text either way.
			codeRequested = false;
			String phone = phoneEdit.getText().toString();

			if (!TextUtils.isEmpty(phone)
					&& phone.length() == 11
					&& PatternUtil.isMobileNO(phone)) {
				getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
				getCodeView.setClickable(true);
			}
			
			getCodeView.setText(getResources().getString(R.string.login_get_code_again));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so 59,400 ms left shows 59.
			getCodeView
					.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}

	/**
	 * Acts as a one-second delay with no work on each tick. When it finishes it opens the main
	 * screen, finishes this activity through ActivityManager and cancels a running code countdown.
	 */
	class MainJumpTimer extends CountDownTimer {

		public MainJumpTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent();
			intent.setClass(activity, ACT_Main.class);
			startActivity(intent);
			ActivityManager.getAppManager().finishActivity(activity);
			loginButton.clearAnimation();
			if(codeTimer!=null){
				codeTimer.cancel();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * The phone is checked again here. Each failure shows a toast and restores the button colour,
	 * clickability and codeRequested. A valid phone is sent as request type 1, and the progress
	 * dialog stays up until one of the callbacks dismisses it.
	 */
	private void requestCode() {
		if(!ApiClient.isNetworkAvailable(activity)){

			codeRequested = false;

			getCodeView.setClickable(true);
			getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_login);
			
		}else{
			final String phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {

				codeRequested = false;

				getCodeView.setClickable(true);
				getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
				AppDialogUtil.toastSelf1(activity, "请填写手机号", R.id.mLyout_login);
				return;
			}
			if(phone.length()<11 || !PatternUtil.isMobileNO(phone)){

				codeRequested = false;
				getCodeView.setClickable(true);
				getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
				AppDialogUtil.toastSelf1(activity, "手机号错误", R.id.mLyout_login);
				return;
			}

			progressDialog.show();

			ApiCallback callback = new ApiCallback() {

				@Override
				public void onOK(String result) {
					
					progressDialog.dismiss();
					
					// 60,000 ms in total with 1,000 ms ticks.
					codeTimer = new CodeCountdownTimer(60 * 1000, 1000);
					codeTimer.start();
				}

				@Override
				public void onError(String errorCode, String errorMsg, String failureBody) {
					
					progressDialog.dismiss();

					codeRequested = false;
					
					// The button is re-enabled only if the phone field now holds a non-empty
					// 11-character value, since the user may have edited it while the request was
					// pending.
					String currentPhone = phoneEdit.getText().toString();
					if (!TextUtils.isEmpty(currentPhone) && currentPhone.length() == 11) {
						getCodeView.setBackgroundColor(getResources().getColor(R.color.mainColor));
						getCodeView.setClickable(true);
					}
					
					handleRequestError(errorCode, errorMsg);
				}
			};
			ApiClient.sendRequest(activity,phone,1,callback);
		}
	}

	/**
	 * Runs the same phone checks as requestCode, then requires the code to be non-empty and at
	 * least 6 characters. Every rejection shows a toast and makes the login button clickable
	 * again.
	 */
	private void login() {
		
		if(!ApiClient.isNetworkAvailable(activity)){
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_login);
			loginButton.setClickable(true);
		}else{
			final String phone = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				AppDialogUtil.toastSelf1(activity, "请填写手机号", R.id.mLyout_login);
				loginButton.setClickable(true);
				return;
			}

			if(phone.length()<11 || !PatternUtil.isMobileNO(phone)){
				AppDialogUtil.toastSelf1(activity, "手机号错误", R.id.mLyout_login);
				loginButton.setClickable(true);
				return;
			}

			if(TextUtils.isEmpty(code)){
				AppDialogUtil.toastSelf1(activity, "验证码不为空", R.id.mLyout_login);
				loginButton.setClickable(true);
				return;
			}
			if(code.length()<6){
				AppDialogUtil.toastSelf1(activity, "验证码错误", R.id.mLyout_login);
				loginButton.setClickable(true);
				return;
			}
			// Progress is set to 50 while the request runs; onError sets it back to 0.
			loginButton.setProgress(50);

			ApiCallback callback = new ApiCallback() {
				@Override
				public void onOK(String result) {
					// The token is hashed with MD5Util and used both as the push alias and as the
					// single push tag. The phone number becomes the analytics user identifier.
					loginResult = JSON.parseObject(result);

					JPushInterface.setAlias(getApplicationContext(), 0,
							MD5Util.MD5(loginResult.getString("token")));

					Set<String> set = new HashSet<String>();
					set.add(MD5Util.MD5(loginResult.getString("token")));
					JPushInterface.setTags(getApplicationContext(), 0, set);

					MobclickAgent.onProfileSignIn(phone);
					NBSAppAgent.setUserIdentifier(phone);
					
					// These four values are what handleRequestError later clears. A stored token
					// also sends later errors down its dialog path instead of the plain toast.
					preferences.putString("mname", loginResult.getString("mname"));
					preferences.putString("coname", loginResult.getString("coname"));
					preferences.putString("token", loginResult.getString("token"));
					preferences.putString("mobile", phone);
					// 1,000 ms with 100 ms ticks; only onFinish does anything.
					mainJumpTimer = new MainJumpTimer(1000, 100);
					mainJumpTimer.start();

				}

				@Override
				public void onError(String errorCode, String errorMsg, String failureBody) {
					loginButton.setProgress(0);
					loginButton.setClickable(true);

					handleRequestError(errorCode, errorMsg);
				}
			};

			ApiClient.login(activity, phone, code, 1, callback);
		}
	}
	
	/**
	 * Does nothing unless loginState is 0. Success sets it to 1, so the check does not run again
	 * until the back key or the forced-update close resets it. The stored token is sent as request
	 * type 2. A reply with update "1" shows a dialog: isforce "1" gives a single update button,
	 * and any other value lets the user postpone.
	 */
	private void checkVersion() {
		if (MyApplication.loginState == 0) {
			if (!ApiClient.isNetworkAvailable(activity)) {
				AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_login);
			} else {
				progressDialog.show();
				ApiCallback callback = new ApiCallback() {
					@Override
					public void onOK(String result) {
						MyApplication.loginState = 1;
						final VerBean versionBean = JSON.parseObject(result, VerBean.class);
						if (TextUtils.equals(versionBean.getUpdate(), "1")) {
							if (TextUtils.equals(versionBean.getIsforce(), "1")) {
								AppDialogUtil.showDialog1Btn(activity, "提示", "发现新版本，建议立即更新", "立即更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadUpdate(versionBean.getUrl(),activity);
										dialog.dismiss();
										// After a forced update starts downloading, this dialog's
										// only button exits the app and resets loginState to 0.
										AppDialogUtil.showDialog1Btn(activity, "提示", "系统正在下载新的安卓包\n下载完成请重新安装", "关闭", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,int which) {
												ActivityManager.getAppManager().AppExit(activity);
												dialog.dismiss();
												MyApplication.loginState = 0;

											}
										});
									}
								});
							} else {
								AppDialogUtil.showDialog2BtnAndTitle(activity, "提示", "发现新版本，是否立即更新？","立即更新", "下次再说",
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										downloadUpdate(versionBean.getUrl(),activity);
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
							}
						}
						// Dismissed after any dialog is shown, and also when no update is
						// reported.
						progressDialog.dismiss();
					}

					@Override
					public void onError(String errorCode, String errorMsg, String failureBody) {
						progressDialog.dismiss();
						handleRequestError(errorCode, errorMsg);
					}
				};
				ApiClient.sendRequest(activity, preferences.getString("token"), 2, callback);
			}
		}
	}
	
	/**
	 * A non-empty https URL is queued with DownloadManager into the public Downloads directory
	 * when DownloadUtil.canDownloadState allows it. The returned id is saved under key plato in
	 * the downloadplato preferences. A missing or non-https URL shows a failure toast in either
	 * state. A valid URL when downloading is not allowed is handed to ACTION_VIEW so another app
	 * opens it.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void downloadUpdate(String url, Context context) {
		if(DownloadUtil.canDownloadState(context)){
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (!TextUtils.isEmpty(url) && url.startsWith("https://")) {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setTitle("爱卖车版本下载");
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"爱卖车.apk");
				request.setDescription("爱卖车最新版版本下载");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);
				long downloadId = downloadManager.enqueue(request);
				SharedPreferences preferences = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
				preferences.edit().putLong("plato", downloadId).commit();
			} else {
				AppDialogUtil.toastString(context, "下载失败");
			}
		}else if(TextUtils.isEmpty(url) || !url.startsWith("https://")){
			AppDialogUtil.toastString(context, "下载失败");
		}else{
			Intent intent = new Intent();   
			intent.setAction(Intent.ACTION_VIEW);    
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * With no stored token, the server message is only shown as a toast. With a token, the code
	 * checked below clears the four stored login values. If ScreenUtil reports this screen in the
	 * foreground, a dialog appears whose button starts a new login screen and calls
	 * finishAllActivity. Any other code shows the message as a toast.
	 */
	private void handleRequestError(String errorCode,String errorMsg){

		if(TextUtils.isEmpty(preferences.getString("token"))){
			
			AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_login);
			
		}else{
			if (TextUtils.equals(errorCode, "10001")) {//token失效 提示是否重新登陆
				preferences.putString("token", "");
				preferences.putString("coname","");
				preferences.putString("mname","");
				preferences.putString("mobile","");
				if(ScreenUtil.isForeground(activity, activity.getClass().getName())){
					AppDialogUtil.showDialog1Btn(activity, "提示", "您的账号已在其他设备登录!", "确认", new DialogInterface.OnClickListener() {
						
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
				AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_login);
			}
		}
	}
	
  	/**
  	 * Each lifecycle override reports its event to the NetworkBench agent by class name before
  	 * calling super.
  	 */
  	@Override
  	public void onPostCreate(Bundle savedInstanceState) {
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
  		NBSApplicationStateMonitor.getInstance().activityStarted(
  				getClass().getName());
  		super.onStart();
  	}
  	@Override
  	public void onStop() {
  		NBSApplicationStateMonitor.getInstance().activityStopped(
  				getClass().getName());
  		super.onStop();
  	  }
}
