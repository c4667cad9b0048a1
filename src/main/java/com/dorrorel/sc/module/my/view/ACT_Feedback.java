/*
 * Collects free-text feedback and posts it with the stored token, showing a progress dialog while
 * the request runs. A submit tap disables the submit button. Every early return in submitFeedback,
 * and both request callbacks, turn the button back on. On error, handleSubmitError separates a
 * session failure from other errors. A session failure is code "10001" while a token is stored. It
 * clears the saved login data and sends the user to the login screen.
 */
package com.dorrorel.sc.module.my.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.R;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.module.login.view.ACT_Login;

/**
 * 反馈页面
 */
@NBSInstrumented
public class ACT_Feedback extends ACT implements View.OnClickListener, TraceFieldInterface {
	private Button backButton;
	private Button submitButton;
	private EditText feedbackEdit;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_feedback;
	}
	
	@Override
	protected void initView() {
		super.initView();
		backButton = (Button) activity.findViewById(R.id.btn_left);
		submitButton = (Button) activity.findViewById(R.id.btn_right);
		feedbackEdit = (EditText) activity.findViewById(R.id.edt_feedback);
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Keeps the soft keyboard shown whenever this window takes focus, so the user can type at
		// once.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_right:
			// Submit is disabled before the request starts. submitFeedback re-enables it on each
			// early return and in both callbacks.
			submitButton.setClickable(false);
			submitFeedback();
			break;
		case R.id.btn_left:
			backButton.setClickable(false);
			ActivityManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * 提交反馈
	 */
	private void submitFeedback(){
		// Empty text is rejected before the network check. Text made only of spaces is not empty
		// and is sent.
		final String content = feedbackEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AppDialogUtil.toastSelf1(activity, "意见反馈不能为空", R.id.mLyout_feadback);
			submitButton.setClickable(true);
			return;
		}
		if (!ApiClient.isNetworkAvailable(activity)) {
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_feadback);
			submitButton.setClickable(true);
			return;
		}

		// Shown here and dismissed in both the success and error callbacks.
		progressDialog.show();
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void onOK(String result) {
				progressDialog.dismiss();
				AppDialogUtil.showDialog1Btn(activity, "提交成功", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field is cleared only when the user confirms the success dialog, not
						// as soon as the request succeeds.
						feedbackEdit.setText("");
						dialog.dismiss();
					}
				});
				submitButton.setClickable(true);
			}

			@Override
			public void onError(String code, String message, String detail) {
				submitButton.setClickable(true);
				progressDialog.dismiss();
				handleSubmitError(code, message);
			}
		};
		// Sends whatever is currently stored under "token", which may be empty. The callback above
		// runs when the request finishes.
		ApiClient.postFeedback(activity, preferences.getString("token"), content, 3, apiCallback);
	}
	
	/**
	 * 处理提交的失败回调
	 */
	private void handleSubmitError(String code, String message) {
		// With no stored token, every error is shown as a toast. With a token, code "10001" clears
		// token, coname, mname and mobile. The login dialog then appears only if this activity is
		// in the foreground. Otherwise the data is cleared and no dialog is shown.
		if (!TextUtils.isEmpty(preferences.getString("token"))) {
			if (TextUtils.equals(code, "10001")) {
				preferences.putString("token", "");
				preferences.putString("coname", "");
				preferences.putString("mname", "");
				preferences.putString("mobile", "");
				if (!ScreenUtil.isForeground(activity, activity.getClass().getName())) {
					return;
				}
				AppDialogUtil.showDialog1Btn(activity, "提示", message,
						"确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(activity, ACT_Login.class);
								activity.startActivity(intent);
								// Confirming the dialog opens the login screen and then finishes
								// every activity the manager tracks.
								ActivityManager.getAppManager().finishAllActivity();
								dialog.dismiss();
							}
						});
			} else {
				AppDialogUtil.toastSelf1(activity, message, R.id.mLyout_feadback);
			}
		} else {
			AppDialogUtil.toastSelf1(activity, message, R.id.mLyout_feadback);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
