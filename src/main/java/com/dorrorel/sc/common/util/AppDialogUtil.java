/*
 * Shows toasts and alert dialogs, and handles two flows that chain into server calls. Toasts go
 * through one static Toast, so each new message cancels the previous one. showMsg builds a price
 * dialog, reports an SMS contact through ApiClient and then opens the messaging app. showError is
 * the shared error path and treats code "10001" as an expired login.
 */
package com.dorrorel.sc.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.module.login.view.ACT_Login;

/**
 * 提示和对话框。toastSelf1/toastSelf2 是页面 layoutId 区域内的提示，这里都以 Toast 显示；
 * 同一时间只留一个 Toast。
 */
public class AppDialogUtil {
	/**
	 * The last toast shown, kept so the next one can cancel it; null until the first toast.
	 */
	private static Toast toast;

	public static void toastSelf1(Context context, String msg, int layoutId) {
		toastString(context, msg);
	}

	public static void toastSelf2(Context context, String msg, int layoutId) {
		toastString(context, msg);
	}

	public static void toastString(Context context, String msg) {
		// Cancels the previous toast first, so messages replace each other instead of queueing.
		clearToast(context, msg, 0);
		// Uses the application context, so the toast does not hold on to an activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void clearToast(Context context, String msg, int layoutId) {
		if (toast != null) {
			toast.cancel();
		}
	}

	public static void showDialog1Btn(Context context, String msg, String btn, DialogInterface.OnClickListener listener) {
		showDialog1Btn(context, null, msg, btn, listener);
	}

	public static void showDialog1Btn(Context context, String title, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		builder(context, title, msg).setPositiveButton(btn, listener).show();
	}

	/** btn1 为确定键 (listener1)，btn2 为取消键 (listener2) */
	public static void showDialog2BtnAndTitle(Context context, String title, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		builder(context, title, msg).setPositiveButton(btn1, listener1).setNegativeButton(btn2, listener2).show();
	}

	public static void showDialog2BtnAndTitleNo(Context context, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		showDialog2BtnAndTitle(context, null, msg, btn1, btn2, listener1, listener2);
	}

	private static AlertDialog.Builder builder(Context context, String title, String msg) {
		// Every dialog built here ignores back presses and outside taps, so it closes only through
		// its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder;
	}

	/**
	 * 短信报价: 销售在两句话之间填写报价，上报联系记录后打开短信发给客户 (请求码 10003，返回后页面刷新)。
	 */
	public static void showMsg(final Activity act, final String before, final String after, final String tel,
			final String token, final String id, String mobile, final Preferences preferences) {
		LinearLayout box = new LinearLayout(act);
		box.setOrientation(LinearLayout.VERTICAL);
		// 16dp is converted to pixels for the screen density; the bottom padding is zero.
		int pad = ScreenUtil.dip2px(act, 16);
		box.setPadding(pad, pad, pad, 0);
		TextView head = new TextView(act);
		head.setText(before);
		final EditText priceEdit = new EditText(act);
		priceEdit.setHint("请填写报价");
		TextView tail = new TextView(act);
		tail.setText(after);
		box.addView(head);
		box.addView(priceEdit);
		box.addView(tail);
		new AlertDialog.Builder(act).setTitle("短信报价").setView(box)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String price = priceEdit.getText().toString().trim();
						// An empty or all-space price sends nothing, though the dialog still
						// closes because its positive button dismisses it.
						if (TextUtils.isEmpty(price)) {
							toastString(act, "请填写报价");
							return;
						}
						// For example, before "price is ", price "100" and after "ok" give "price
						// is 100，ok"; a full-width comma always separates the price and the tail.
						final String text = before + price + "，" + after;
						// way "2" records an SMS contact and type 1 is sent; the messaging app
						// opens only after the server returns code "0".
						ApiClient.reportContact(act, token, id, "2", 1, new ApiCallback() {
							@Override
							public void onOK(String data) {
								// tel goes into the smsto: URI as given, so it must already be a
								// plain number.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
								intent.putExtra("sms_body", text);
								// Request code 10003 lets the calling page recognise this return
								// in onActivityResult.
								act.startActivityForResult(intent, 10003);
							}

							@Override
							public void onError(String code, String msg, String extra) {
								showError(act, preferences, code, msg);
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 请求出错: 已登录时 "10001" (token 失效) 清除保存的登录信息，页面在最前时提示后打开登录页；
	 * 其他错误以 Toast 显示。
	 */
	public static void showError(final Activity act, Preferences preferences, String code, String msg) {
		// Both checks must hold, so a 10001 arriving without a saved token falls through to a
		// plain toast.
		if (!TextUtils.isEmpty(preferences.getString("token")) && TextUtils.equals(code, "10001")) {
			// The stored login fields are blanked rather than removed, which the isEmpty token
			// check above treats as signed out.
			preferences.putString("token", "");
			preferences.putString("coname", "");
			preferences.putString("mname", "");
			preferences.putString("mobile", "");
			// Only the page in front shows the dialog; the login data is cleared either way.
			if (ScreenUtil.isForeground(act, act.getClass().getName())) {
				showDialog1Btn(act, "提示", msg, "确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Login is started before every tracked page is finished, so the app has a
						// page to show once the others close.
						act.startActivity(new Intent(act, ACT_Login.class));
						ActivityManager.getAppManager().finishAllActivity();
					}
				});
			}
		} else {
			// Every other error, including 10001 while signed out, shows msg as a toast as it is.
			toastString(act, msg);
		}
	}
}
