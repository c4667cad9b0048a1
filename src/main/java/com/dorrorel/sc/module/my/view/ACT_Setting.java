/*
 * Settings screen with entries for the about page, a version check and logout, all routed through
 * one onClick. loggingOut is set true once the logout confirm is accepted, and both logout
 * callbacks reset it. While it is true, clicks and the back key are ignored, so the screen cannot
 * be left or used mid-request. checkVersion asks the server whether an update exists and, if the
 * user agrees, hands the returned URL to startUpdateDownload. That method either enqueues a system
 * download or opens the URL with ACTION_VIEW. Every request callback shares handleRequestError,
 * which can blank the stored session and route to the login screen.
 */
package com.dorrorel.sc.module.my.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.VerBean;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ACT;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.common.util.download.DownloadUtil;
import com.dorrorel.sc.module.login.view.ACT_Login;

/**
 * 设置
 * 
 */
@NBSInstrumented
public class ACT_Setting extends ACT implements View.OnClickListener, TraceFieldInterface {
	private Button btnLeft;
	/**
	 * True from the logout confirmation until the logout request answers; onKeyDown and onClick
	 * read it to ignore input.
	 */
	private boolean loggingOut;
	private LinearLayout aboutLayout, versionLayout;
	private TextView logoutButton;

	@Override
	protected int getLayoutId() {
		return R.layout.act_setting;
	}

	@Override
	protected void initView() {
		super.initView();
		btnLeft = (Button) activity.findViewById(R.id.btn_left);
		aboutLayout = (LinearLayout) activity.findViewById(R.id.lnl_about);
		versionLayout = (LinearLayout) activity.findViewById(R.id.lnl_ver);
		logoutButton = (TextView) activity.findViewById(R.id.btn_logout);
	}

	@Override
	protected void initListener() {
		super.initListener();
		btnLeft.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true. While logging out it does nothing; otherwise
		// it finishes this activity through ActivityManager instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loggingOut) {
			} else {
				ActivityManager.getAppManager().finishActivity(activity);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		// During logout every click is swallowed, and only the trace exit call runs, so each enter
		// call is still paired with an exit.
		if (loggingOut) {
			NBSEventTraceEngine.onClickEventExit();
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				// Disabling the button keeps repeated taps from finishing the activity again while
				// it closes.
				btnLeft.setClickable(false);
				ActivityManager.getAppManager().finishActivity(activity);
				break;
			case R.id.lnl_about:
				// Taps that NoFastClickUtils reports as too quick do nothing, so each menu entry
				// ignores rapid repeats.
				if (NoFastClickUtils.isFastClick()) {
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, ACT_About.class);
					startActivity(intent);
				}
				break;
			case R.id.lnl_ver:
				if (NoFastClickUtils.isFastClick()) {
				} else {
					checkVersion();
				}
				break;
			case R.id.btn_logout:
				if (NoFastClickUtils.isFastClick()) {
				} else {
					// The first listener only dismisses. The second checks the network and starts
					// the logout.
					AppDialogUtil.showDialog2BtnAndTitle(activity, "", "确定要退出当前账户吗？", "取消", "确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The network is checked before loggingOut is set, so with no network
							// the flag stays false and the dialog is not dismissed by this code.
							if (!ApiClient.isNetworkAvailable(activity)) {
								AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_setting);
							} else {
								// The flag is raised before logout runs, so clicks or back presses
								// during the request are ignored.
								loggingOut = true;
								progressDialog.show();
								dialog.dismiss();
								logout();
							}
						}
					});
				}
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检查版本信息
	 */
	private void checkVersion() {
		if (!ApiClient.isNetworkAvailable(activity)) {
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_setting);
		} else {
			progressDialog.show();
			ApiCallback callback = new ApiCallback() {
				@Override
				public void onOK(String dataStr) {
					// The body is parsed into VerBean. An update field equal to "1" offers the
					// download, and any other value reports that the app is current.
					final VerBean verBean = JSON.parseObject(dataStr, VerBean.class);
					if (TextUtils.equals(verBean.getUpdate(), "1")) {
						AppDialogUtil.showDialog2BtnAndTitle(activity, "提示", "发现新版本，是否立即更新？", "立即更新", "下次再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The static helper receives the activity as its Context.
								startUpdateDownload(verBean.getUrl(), activity);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					} else {
						AppDialogUtil.showDialog1Btn(activity, "提示", "当前已是最新版本！", "知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
					// The progress dialog is dismissed after the result dialog is shown, in both
					// branches.
					progressDialog.dismiss();
				}

				@Override
				public void onError(String errorCode, String errorMsg, String dataStr) {
					progressDialog.dismiss();
					handleRequestError(errorCode, errorMsg);
				}
			};
			// The version check is request type 2, sent with the stored token.
			ApiClient.request(activity, preferences.getString("token"), 2, callback);
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		if (!ApiClient.isNetworkAvailable(activity)) {
			AppDialogUtil.toastSelf1(activity, "没有网络", R.id.mLyout_setting);
		} else {
			progressDialog.show();
			ApiCallback callback = new ApiCallback() {
				@Override
				public void onOK(String dataStr) {
					// On success, the four session preferences are blanked and any toast is
					// cleared before the result dialog appears.
					preferences.putString("token", "");
					preferences.putString("coname", "");
					preferences.putString("mname", "");
					preferences.putString("mobile", "");
					AppDialogUtil.clearToast(activity, "", 0);
					// The success dialog is shown only while this screen is in the foreground;
					// otherwise the session is cleared without a prompt.
					if (ScreenUtil.isForeground(activity, activity.getClass().getName())) {
						AppDialogUtil.showDialog1Btn(activity, "", "退出成功！", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(activity, ACT_Login.class);
								startActivity(intent);
								// After the login screen is started, all tracked activities are
								// finished, including this one.
								ActivityManager.getAppManager().finishAllActivity();
							}
						});
					}
					progressDialog.dismiss();
					// Both callbacks reset loggingOut, so the screen accepts input again after any
					// answer.
					loggingOut = false;
				}

				@Override
				public void onError(String errorCode, String errorMsg, String dataStr) {
					progressDialog.dismiss();
					loggingOut = false;
					handleRequestError(errorCode, errorMsg);
				}
			};
			// Logout is request type 3, sent with the token it is about to clear.
			ApiClient.request(activity, preferences.getString("token"), 3, callback);
		}
	}

	/**
	 * 启动下载更新
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void startUpdateDownload(String url, Context context) {
		// 先判断当前下载管理器是否可用
		if (DownloadUtil.canDownloadState(context)) {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
				AppDialogUtil.toastString(context, "下载失败");
			} else {
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle("爱卖车版本下载");
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "爱卖车.apk");
				request.setDescription("爱卖车最新版版本下载");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The APK MIME type marks the finished file as an Android package.
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);
				// The id returned by enqueue is stored under key "plato" in the private
				// "downloadplato" preferences, and commit writes it synchronously.
				long downloadId = downloadManager.enqueue(request);
				context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit().putLong("plato", downloadId).commit();
			}
		} else if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
			AppDialogUtil.toastString(context, "下载失败");
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * A stored token plus errorCode "10001" blanks the session preferences. If this screen is in
	 * the foreground, errorMsg then appears in a dialog whose confirm opens ACT_Login and finishes
	 * all activities. Otherwise errorMsg is toasted in the mLyout_setting area. On the logout
	 * path, loggingOut has already been reset before this runs.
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
				AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_setting);
			}
		} else {
			AppDialogUtil.toastSelf1(activity, errorMsg, R.id.mLyout_setting);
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
