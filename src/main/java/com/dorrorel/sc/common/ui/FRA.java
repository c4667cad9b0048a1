/*
 * Base fragment that inflates getLayoutId, then, once the host activity exists, fills activity,
 * preferences and a non-cancellable loading dialog before running its hooks.
 */
package com.dorrorel.sc.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorel.sc.common.util.Preferences;

/**
 * Fragment 基类: 布局放进页面后 (onActivityCreated) 依次调用 initView(根布局)、initData。
 */
public abstract class FRA extends Fragment {
	protected Activity activity;
	protected Preferences preferences;
	protected ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		preferences = new Preferences(activity);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		// getView returns the view made in onCreateView; the fields set above are null before this
		// callback, so subclasses cannot rely on them earlier.
		initView(getView());
		initData();
	}

	protected abstract int getLayoutId();

	protected void initView(View rootView) {
	}

	protected void initData() {
	}
}
