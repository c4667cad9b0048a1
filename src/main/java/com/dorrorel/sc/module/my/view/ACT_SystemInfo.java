/*
 * Shows a paged list of system notices from the server and appends the next page when the user
 * pulls up from the bottom. initData registers a connectivity receiver, requests page 1 and wires
 * the pull-up listener. loadSystemInfo and NetworkChangeReceiver share currentPage, totalPage and
 * the adapter to choose the list's pull mode and set the adapter's status flags (no network,
 * error, no more data). Failed requests go through handleError, which on code "10001" with a
 * stored token clears the login preferences and sends the user to the login screen. The lifecycle
 * overrides report events to the tracing agent.
 */
package com.dorrorel.sc.module.my.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.SystemInfo;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.my.adapter.ADA_SystemInfo;

import java.util.List;

@NBSInstrumented
public class ACT_SystemInfo extends ACT implements View.OnClickListener,TraceFieldInterface{
	private PullToRefreshListView refreshListView;
	private Button backButton;
	private LinearLayout emptyLayout;
	
	private List<SystemInfo> systemInfos;
	private ADA_SystemInfo adapter;
	
	/**
	 * Next page to request. It starts at 1 and is advanced only after a response that carries a
	 * non-empty list.
	 */
	private int currentPage = 1;
	/**
	 * Page count read from the server's "totalpage" field. It stays 0 until the first non-empty
	 * response sets it.
	 */
	private int totalPage = 0;
	
	private NetworkChangeReceiver networkReceiver;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_system_info;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		refreshListView = (PullToRefreshListView) activity.findViewById(R.id.list_system_info);
		
		backButton = (Button) activity.findViewById(R.id.btn_left);
		emptyLayout = (LinearLayout) activity.findViewById(R.id.lnl_sys_empty);
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		
		registerNetworkReceiver();
		
		backButton.setOnClickListener(this);
		
		// Resets paging so the first request asks for page 1.
		currentPage = 1;
		
		// 0 = first load, 1 = load next page
		loadSystemInfo(0);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A further page is requested only while the next page number has not passed
				// totalPage.
				if(totalPage>=currentPage){
					loadSystemInfo(1);
				}
			}
		});
	}
	
	/**
	 * 获取系统通知
	 */
	private void loadSystemInfo(final int type){
		// Only the first load checks the network before sending. A page load sends the request
		// anyway and rechecks the network in onOK.
		if(type==0 && !ApiClient.isNetworkAvailable(activity)){
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_system);
			emptyLayout.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			
			// After 800 ms this stops any refresh indicator and leaves only pull-from-start
			// enabled.
			refreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListView.onRefreshComplete();
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}, 800);
			
			return;
		}
		if(type==0){
			// The progress dialog is used only for the first load. Page loads rely on the list's
			// own pull indicator.
			progressDialog.show();
		}
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onOK(String data) {
				if(type==0){
					progressDialog.dismiss();
				}
				if(TextUtils.isEmpty(data)){
					refreshListView.onRefreshComplete();
					if(type==0){
						emptyLayout.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
				}else{
					JSONObject object = JSON.parseObject(data);
					// A null adapter means no data has been shown yet, so this branch builds the
					// list and reads totalpage. Later responses take the else branch and append,
					// so totalPage is read only from the first non-empty response.
					if(adapter==null){
						systemInfos = JSON.parseArray(object.getString("list"), SystemInfo.class);
						if(!TextUtils.isEmpty(object.getString("totalpage"))){
							totalPage = object.getInteger("totalpage");
						}
						// An empty first list disables pulling and returns before currentPage++,
						// so currentPage stays at 1.
						if(systemInfos.size()==0){
							refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
							if(type==0){
								emptyLayout.setVisibility(View.VISIBLE);
								refreshListView.setVisibility(View.GONE);
							}
							return;
						}
						adapter = new ADA_SystemInfo(activity, systemInfos);
						refreshListView.setAdapter(adapter);
					}else{
						List<SystemInfo> infos = JSON.parseArray(object.getString("list"), SystemInfo.class);
						if(infos==null || infos.size()==0){
							refreshListView.onRefreshComplete();
							refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
							return;
						}
						systemInfos.addAll(infos);
						adapter.setData(systemInfos);
						adapter.notifyDataSetChanged();
					}
					refreshListView.onRefreshComplete();
					
					// For page loads the network is checked again after the response. If it is
					// down, the adapter's net flag is set and pulling is disabled, though the
					// totalPage check below may set the mode again.
					if(type==1){
						if(!ApiClient.isNetworkAvailable(activity)){
							adapter.setNet(true);
							adapter.notifyDataSetChanged();
							refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}else{
							adapter.setNoDate(false);
							adapter.setError(false);
							adapter.setNet(false);
							adapter.notifyDataSetChanged();
							
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
					}
					// Example: with totalPage 3, the first page leaves currentPage at 1, so 3>1
					// and pull-up stays on, then currentPage becomes 2. On page 3, 3>3 fails, so
					// the no-more-data flag is set, pulling is disabled, and currentPage becomes
					// 4.
					if(totalPage>currentPage){
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}else{
						adapter.setNoDate(true);
						adapter.notifyDataSetChanged();
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// Empty or failed responses skip this step, so the next attempt asks for the
					// same page again.
					currentPage++;
				}
			}

			@Override
			public void onError(String code, String data, String extra) {
				// A failed page load sets the adapter's error flag and disables pull-up. It stays
				// off until NetworkChangeReceiver sees a connection and turns it back on.
				if(type==0){
					progressDialog.dismiss();
				}else if(type==1){
					adapter.setError(true);
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				
				handleError(code, data, type);
			}
		};
		// The page number is sent as a string, with the stored token and a fixed 2.
		ApiClient.getInfoList(activity,""+currentPage, preferences.getString("token") ,2,callback);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed here. Like the back button, it returns RESULT_OK and finishes
		// through the app's activity manager.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			flag = true;
			// RESULT_OK is returned on both the back key and the back button.
			setResult(RESULT_OK);
			ActivityManager.getAppManager().finishActivity(activity);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_left:
		{
			// Disabling the button keeps a second tap from finishing the activity again.
			backButton.setClickable(false);
			setResult(RESULT_OK);
			ActivityManager.getAppManager().finishActivity(activity);
			break;
		}
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	private void registerNetworkReceiver(){
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		
		networkReceiver = new NetworkChangeReceiver();
		// onDestroy unregisters this receiver, which relies on initData having run. Unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		activity.registerReceiver(networkReceiver, intentFilter);
		
	}
	
	private void unregisterNetworkReceiver(){
		activity.unregisterReceiver(networkReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
	}
	
	/**
	 * Reacts to each connectivity broadcast once the adapter exists. On connect it clears the net
	 * flag and re-enables pull-up while currentPage <= totalPage; otherwise it marks no more data.
	 * On disconnect it sets the net flag and disables pulling.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(adapter!=null){
				// A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile info.
				if((mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())){
					adapter.setNet(false);
					adapter.notifyDataSetChanged();
					if(totalPage>=currentPage){
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}else{
						adapter.setNoDate(true);
						adapter.notifyDataSetChanged();
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}else{
					adapter.setNet(true);
					adapter.notifyDataSetChanged();
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		}
		
	}
	
	/**
	 * 1.统一处理错误问题
	 * 2.将未登陆统一跳转到登录界面
	 */
	private void handleError(String code,String data,int type){
		// Every error toast is shown only on the first load (type 0), because page-load errors
		// appear through the adapter's error flag.
		String token = preferences.getString("token");
		if(!TextUtils.isEmpty(token)){
			// Code "10001" with a stored token clears the token and user fields. The dialog
			// leading to login appears only if this activity is in the foreground; otherwise the
			// fields are cleared with no prompt.
			if(TextUtils.equals(code, "10001")){
				preferences.putString("token", "");
				preferences.putString("coname", "");
				preferences.putString("mname", "");
				preferences.putString("mobile", "");
				
				boolean isForeground = ScreenUtil.isForeground(activity, activity.getClass().getName());
				if(isForeground){//在当前activity弹出
					AppDialogUtil.showDialog1Btn(activity, "提示", data, "确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(activity, ACT_Login.class);
							activity.startActivity(intent);
							// The login activity is started first, then every activity tracked by
							// the app manager is finished, so login is left on top.
							ActivityManager.getAppManager().finishAllActivity();
							dialog.dismiss();
						}
					});
				}
			}else{
				// Any other error gets a toast with the server's message.
				if(type==0){
					AppDialogUtil.toastSelf1(activity, data, R.id.mLyout_system);
				}
			}
		}else{
			// With no stored token, even code "10001" only produces a toast.
			if(type==0){
				AppDialogUtil.toastSelf1(activity, data, R.id.mLyout_system);
			}
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The tracing agent is notified before the superclass runs the callback.
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}
	
	@Override
	public void onStart(){
		// Start and stop are reported to the agent's application state monitor by class name.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}
	
	@Override
	public void onStop(){
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
