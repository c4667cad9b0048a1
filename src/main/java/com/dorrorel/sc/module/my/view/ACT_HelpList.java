/*
 * Shows help entries fetched from the server as a list and opens a detail screen for the tapped
 * entry. The base screen calls getLayoutId, initView and initListener in turn. initListener sets
 * the layout manager and then runs loadHelpList, so the views must already be bound by initView.
 * loadHelpList either shows the empty layout (no network, an empty body or an empty array) or
 * builds an ADA_Help adapter over helpList, whose items launch ACT_Help with the entry's link. A
 * failed request goes to handleRequestError, which can blank the stored session and route to the
 * login screen.
 */
package com.dorrorel.sc.module.my.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.HelpBean;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.listener.ItemClickListener;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.common.view.recycler.FullyLinearLayoutManager;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.my.adapter.ADA_Help;

import java.util.List;

/**
 * 帮助列表
 * 
 */
@NBSInstrumented
public class ACT_HelpList extends ACT implements View.OnClickListener, TraceFieldInterface {
	private Button btnLeft;
	private RecyclerView helpRecycler;
	private LinearLayout emptyLayout;
	/**
	 * Kept as a field, not a local, so the item click listener can read the link at the tapped
	 * position after loadHelpList has returned.
	 */
	private List<HelpBean> helpList;

	@Override
	protected int getLayoutId() {
		return R.layout.act_help_list;
	}

	@Override
	protected void initView() {
		super.initView();
		btnLeft = (Button) findViewById(R.id.btn_left);
		helpRecycler = (RecyclerView) findViewById(R.id.rec_help);
		emptyLayout = (LinearLayout) findViewById(R.id.lnl_help_empty);
	}

	@Override
	protected void initListener() {
		super.initListener();
		btnLeft.setOnClickListener(this);
		// The layout manager is set before loadHelpList, so the adapter attached later in onOK has
		// one to lay out with.
		helpRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
		loadHelpList();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		switch (v.getId()) {
		case R.id.btn_left:
			// Disabling the button keeps repeated taps from calling finishActivity again while the
			// screen closes.
			btnLeft.setClickable(false);
			ActivityManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void loadHelpList() {
		// With no network, no request is made and the empty layout replaces the list.
		if (!ApiClient.isNetworkAvailable(activity)) {
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_help);
			emptyLayout.setVisibility(View.VISIBLE);
			helpRecycler.setVisibility(View.GONE);
		} else {
			progressDialog.show();
			ApiCallback callback = new ApiCallback() {
				@Override
				public void onOK(String dataStr) {
					progressDialog.dismiss();
					// An empty body is treated like an empty list rather than being passed to the
					// JSON parser.
					if (TextUtils.isEmpty(dataStr)) {
						emptyLayout.setVisibility(View.VISIBLE);
						helpRecycler.setVisibility(View.GONE);
					} else {
						helpList = JSON.parseArray(dataStr, HelpBean.class);
						// A null parse result and a zero-length array both fall through to the
						// empty layout in the else branch below.
						if (helpList != null && helpList.size() != 0) {
							emptyLayout.setVisibility(View.GONE);
							helpRecycler.setVisibility(View.VISIBLE);
							ADA_Help helpAdapter = new ADA_Help(activity, helpList);
							helpRecycler.setAdapter(helpAdapter);
							helpAdapter.setItemClickListener(new ItemClickListener() {
								@Override
								public void onItemClick(int position, Object item, Object param) {
									// Taps that NoFastClickUtils reports as too quick do nothing,
									// so rapid taps are ignored.
									if (NoFastClickUtils.isFastClick()) {
									} else {
										Intent intent = new Intent();
										intent.putExtra("title", "帮助详情");
										// The URL comes from helpList at the adapter position, so
										// helpList must still hold the list the adapter was built
										// with.
										intent.putExtra("url", helpList.get(position).getLink());
										intent.setClass(activity, ACT_Help.class);
										startActivity(intent);
									}
								}
							});
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							helpRecycler.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onError(String errorCode, String errorMsg, String dataStr) {
					progressDialog.dismiss();
					handleRequestError(errorCode, errorMsg);
				}
			};
			// The help list is requested as type 4, using the token read from preferences at call
			// time.
			ApiClient.request(activity, preferences.getString("token"), 4, callback);
		}
	}

	/**
	 * Only when a token is stored and errorCode equals "10001" are the token, coname, mname and
	 * mobile preferences blanked. If this screen is in the foreground, a one-button dialog then
	 * shows errorMsg, and its confirm opens ACT_Login and finishes all activities. Every other
	 * case just shows errorMsg in the mLyout_help area. For example, a user with an empty token
	 * who gets "10001" only sees the toast.
	 */
	private void handleRequestError(String errorCode, String errorMsg) {
		if (!TextUtils.isEmpty(preferences.getString("token"))) {
			if (TextUtils.equals("10001", errorCode)) {
				preferences.putString("token", "");
				preferences.putString("coname", "");
				preferences.putString("mname", "");
				preferences.putString("mobile", "");
				if (ScreenUtil.isForeground(activity, activity.getClass().getName())) {
					AppDialogUtil.showDialog1Btn(activity, "提示", errorMsg, "确认", new DialogInterface.OnClickListener() {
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
				AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_help);
			}
		} else {
			AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_help);
		}
	}

	/**
	 * The lifecycle hooks below report to the NBS trace engine or state monitor before delegating
	 * to the superclass.
	 */
	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
