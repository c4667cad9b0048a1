/*
 * Gives each subclass activity a Preferences instance and a non-cancellable loading dialog before
 * its layout and hooks run. It also keeps the app's page stack in step with the activity's
 * lifetime.
 */
package com.dorrorel.sc.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.Preferences;

/**
 * 页面基类: 设置布局后依次调用 initView、initListener、initData，并把自己加入 ActivityManager 的页面栈。
 */
public abstract class ACT extends FragmentActivity {
	protected Activity activity;
	protected Preferences preferences;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Registered before anything can fail in the subclass hooks, so the page is on the stack
		// even while initView or initData runs.
		ActivityManager.getAppManager().addActivity(this);
		preferences = new Preferences(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		// The layout is set before the hooks, so initView can find its views; subclasses must
		// return a valid layout id.
		setContentView(getLayoutId());
		initView();
		initListener();
		initData();
	}

	protected abstract int getLayoutId();

	protected void initView() {
	}

	protected void initListener() {
	}

	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away; the removal from the stack pairs
		// with the add in onCreate.
		progressDialog.dismiss();
		ActivityManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
