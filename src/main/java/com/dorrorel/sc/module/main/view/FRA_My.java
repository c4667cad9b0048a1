/*
 * Shows the signed-in seller's name, dealer and mobile, reading them from Preferences each time
 * refresh runs; missing keys show as empty text.
 */
package com.dorrorel.sc.module.main.view;

import android.view.View;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.common.ui.FRA;

/**
 * 我的: 显示登录的销售顾问 (姓名、经销商、手机号)。
 */
public class FRA_My extends FRA {
	private TextView nameView;
	private TextView conameView;
	private TextView mobileView;

	@Override
	protected int getLayoutId() {
		return R.layout.fra_my;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		nameView = (TextView) rootView.findViewById(R.id.tv_my_mname);
		conameView = (TextView) rootView.findViewById(R.id.tv_my_coname);
		mobileView = (TextView) rootView.findViewById(R.id.tv_my_mobile);
	}

	@Override
	protected void initData() {
		super.initData();
		refresh();
	}

	/**
	 * 重新读取保存的登录信息
	 */
	public void refresh() {
		// refresh is public and can run before initView has found the views; it then does nothing,
		// and initData refreshes once the views exist.
		if (nameView == null) {
			return;
		}
		nameView.setText(preferences.getString("mname"));
		conameView.setText(preferences.getString("coname"));
		mobileView.setText(preferences.getString("mobile"));
	}
}
