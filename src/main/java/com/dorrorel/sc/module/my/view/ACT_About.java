/*
 * Shows an about screen with the app version and a back button that closes the screen. The base
 * activity supplies the layout id and calls initView before initListener, so the views found in
 * initView exist when listeners are attached. Each lifecycle override reports to the tracing agent
 * before calling the superclass.
 */
package com.dorrorel.sc.module.my.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;

@NBSInstrumented
public class ACT_About extends ACT implements View.OnClickListener, TraceFieldInterface {
	private Button backButton;
	private TextView versionText;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_about;
	}

	@Override
	protected void initView() {
		super.initView();
		backButton = (Button) activity.findViewById(R.id.btn_left);
		versionText = (TextView) activity.findViewById(R.id.tv_ver);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		backButton.setOnClickListener(this);
		// The version text is a fixed label followed by the version name read from the application
		// class.
		versionText.setText("爱卖车V "+MyApplication.getVersionName());
	}


	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_left:
			// The button is disabled first so that repeated taps are ignored while the screen
			// closes.
			backButton.setClickable(false);
			ActivityManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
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
