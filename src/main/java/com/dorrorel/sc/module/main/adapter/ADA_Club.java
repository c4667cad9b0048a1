/*
 * Fills each list row with a Club record's name, sex, date, model, city and contact state, and
 * wires up the phone and message actions. The last row also holds a footer; its image and text
 * come from three flags that the owning screen sets through setNet, setError and setNoDate.
 * Tapping the phone area opens a confirm dialog. Confirming it runs call(), which reports the
 * contact through ApiClient and starts a phone call only if the report succeeds. A failed report
 * goes to out(), which can clear the saved login values and send the user to the login screen.
 */
package com.dorrorel.sc.module.main.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Club;
import com.dorrorel.sc.common.api.ApiCallback;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.ui.ADA_Base;
import com.dorrorel.sc.common.util.AESUtils;
import com.dorrorel.sc.common.util.ActivityManager;
import com.dorrorel.sc.common.util.AppDialogUtil;
import com.dorrorel.sc.common.util.ScreenUtil;
import com.dorrorel.sc.module.login.view.ACT_Login;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADA_Club extends ADA_Base<Club>{

	/**
	 * The activity passed to the constructor; every resource lookup, dialog, toast and intent in
	 * this adapter goes through it.
	 */
	private Activity act;
	// 是否没有网络
	private boolean netFlg = false;
	// 是否加载错误
	private boolean bottomFlg = false;
	// 是否没有数据
	private boolean noDateFlg = false;

	public ADA_Club(Activity activity, List<Club> datas) {
		super(activity, datas);
		this.act = activity;
	}

	/**
	 * Like setNet and setNoDate, this only stores the flag; the footer changes the next time the
	 * last row is bound.
	 */
	public void setError(boolean bottomFlg) {
		this.bottomFlg = bottomFlg;
	}

	public void setNet(boolean netFlg) {
		this.netFlg = netFlg;
	}

	public void setNoDate(boolean noDateFlg) {
		this.noDateFlg = noDateFlg;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_club;
	}

	/**
	 * Looks up each child view once per inflated row. initData casts the holder back to this
	 * adapter's ViewHolder, so both methods must use that same inner class.
	 */
	@Override
	protected ADA_Base.ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.lnl_bottom = (LinearLayout) convertView
				.findViewById(R.id.lnl_bottom);
		viewHolder.lnl_tel = (LinearLayout) convertView
				.findViewById(R.id.lnl_tel);
		viewHolder.lnl_msg = (LinearLayout) convertView
				.findViewById(R.id.lnl_msg);
		viewHolder.imv_bottom = (ImageView) convertView
				.findViewById(R.id.imv_bottom);
		viewHolder.imv_connect = (ImageView) convertView
				.findViewById(R.id.imv_connect);
		viewHolder.tv_bottom = (TextView) convertView
				.findViewById(R.id.tv_bottom);
		viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
		viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		viewHolder.tv_cname = (TextView) convertView
				.findViewById(R.id.tv_cname);
		viewHolder.tv_local = (TextView) convertView
				.findViewById(R.id.tv_local);
		return viewHolder;
	}

	@Override
	protected void initData(ADA_Base.ViewHolder vh, final int position) {
		super.initData(vh, position);
		final ViewHolder viewHolder = (ViewHolder) vh;
		// Only the final item shows the footer. The flags are tested in a fixed order (network,
		// then error, then no-data), so with netFlg and noDateFlg both true the row shows the
		// no-network image and text.
		if (position == datas.size() - 1) {
			if (netFlg) {
				viewHolder.lnl_bottom.setVisibility(View.VISIBLE);
				viewHolder.imv_bottom.setImageResource(R.drawable.ic_no_net_down);
				viewHolder.tv_bottom.setText(act.getResources().getString(
						R.string.no_net));
			} else if (bottomFlg) {
				viewHolder.lnl_bottom.setVisibility(View.VISIBLE);
				viewHolder.imv_bottom
						.setImageResource(R.drawable.ic_loading_error);
				viewHolder.tv_bottom.setText(act.getResources().getString(
						R.string.no_loading_error));
			} else if (noDateFlg) {
				viewHolder.lnl_bottom.setVisibility(View.VISIBLE);
				viewHolder.imv_bottom.setImageResource(R.drawable.ic_no_date);
				viewHolder.tv_bottom.setText(act.getResources().getString(
						R.string.no_date));
			} else {
				// With no flag set, the footer is hidden and its image and text are cleared, so a
				// recycled row carries no stale footer.
				viewHolder.lnl_bottom.setVisibility(View.GONE);
				viewHolder.imv_bottom.setImageResource(0);
				viewHolder.tv_bottom.setText("");
			}
		} else {
			// Every other row hides the footer explicitly, because a reused view may previously
			// have been the last row.
			viewHolder.lnl_bottom.setVisibility(View.GONE);
		}
		
		// Empty fields clear the view, so a recycled row never shows the previous item's text.
		if (!TextUtils.isEmpty(datas.get(position).getName())) {
			viewHolder.tv_name.setText(datas.get(position).getName());
		} else {
			viewHolder.tv_name.setText("");
		}
		if (!TextUtils.isEmpty(datas.get(position).getSex())) {
			viewHolder.tv_sex.setText(datas.get(position).getSex());
		} else {
			viewHolder.tv_sex.setText("");
		}
		if (!TextUtils.isEmpty(datas.get(position).getPdate())) {
			viewHolder.tv_date.setText(datas.get(position).getPdate());
		} else {
			viewHolder.tv_date.setText("");
		}
		// The type prefix appears only when a model name exists. For example, type "A" and model
		// "B" give "[A]B", while an empty model blanks the field even if a type is set.
		if (!TextUtils.isEmpty(datas.get(position).getModelname())) {
			if (!TextUtils.isEmpty(datas.get(position).getType())) {
				viewHolder.tv_cname.setText("["
						+ datas.get(position).getType() + "]"
						+ datas.get(position).getModelname());
			} else {
				viewHolder.tv_cname.setText(datas.get(position).getModelname());
			}
		} else {
			viewHolder.tv_cname.setText("");
		}
		if (!TextUtils.isEmpty(datas.get(position).getCity())) {
			viewHolder.tv_local.setText("购买："
					+ datas.get(position).getCity());
		} else {
			viewHolder.tv_local.setText("");
		}

		// Only the exact string "1" takes the first branch; any other value, including null, takes
		// the second. Both branches set the icon and both colours, because rows are reused.
		if (TextUtils.equals(datas.get(position).getIscontact(), "1")) {
			viewHolder.imv_connect.setImageResource(R.drawable.ic_club_connet_nor);
			viewHolder.tv_name.setTextColor(act.getResources().getColor(R.color.no_click));
			viewHolder.tv_sex.setTextColor(act.getResources().getColor(R.color.no_click));
		} else {
			viewHolder.imv_connect.setImageResource(R.drawable.ic_club_connect_act);
			viewHolder.tv_name.setTextColor(act.getResources().getColor(R.color.main_nor));
			viewHolder.tv_sex.setTextColor(act.getResources().getColor(R.color.main_nor));
		}

		// The stored number passes through AESUtils.desCBCEncrypt. If that throws, tel stays "",
		// and both the dialog text and the call use that empty value. The result is copied into a
		// final variable so the click listeners can capture it.
		String temptel = "";
		try {
			temptel = AESUtils.desCBCEncrypt(datas.get(position).getTel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String tel = temptel;

		viewHolder.lnl_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Network state is checked when the user clicks, not when the row is bound.
				if (!ApiClient.isNetworkAvailable(act)) {
					AppDialogUtil.toastSelf2(act, "没有网络", R.id.mLyout);
				} else {
					AppDialogUtil.showDialog2BtnAndTitleNo(
							act,
							tel,
							"呼叫",
							"取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The position was captured at bind time and datas is read on
									// click, so if the list changed in between, this reads
									// whatever item now sits at that index.
									call(datas.get(position).getId(), tel);
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		viewHolder.lnl_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (!ApiClient.isNetworkAvailable(act)) {
					AppDialogUtil.toastSelf2(act, "没有网络", R.id.mLyout);
				} else {
					// Message text is built from values saved in preferences at login; after out()
					// clears them they are empty strings.
					AppDialogUtil
							.showMsg(
									act,
									String.format(
											"您好，我是[%s]的销售顾问[%s]，您询问的[%s]车型，目前报价为",
											preferences.getString("coname"),
											preferences.getString("mname"), datas
													.get(position)
													.getModelname()),
									String.format("如需了解相关详细信息，欢迎联系我，联系电话：%s",
											preferences.getString("mobile")), tel,
									preferences.getString("token"), datas
											.get(position).getId(), preferences
											.getString("mobile"), preferences);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// 底部提示区域拦截点击，不做处理
		viewHolder.lnl_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enter and exit are paired with no work between them, so a tap on the footer is
				// consumed without any action.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Network is checked again here because time may have passed while the dialog was open. The
	 * contact is reported with the arguments "1" and 1 before any dialing happens.
	 */
	private void call(String id, final String tel) {
		if (!ApiClient.isNetworkAvailable(act)) {
			AppDialogUtil.toastString(act, "没有网络");
		} else {
			ApiCallback apiCallback = new ApiCallback() {
				@Override
				public void onOK(String data) {
					Map<String, String> map = new HashMap<>();
                    map.put("username",preferences.getString("mobile"));
					// Logs a "call_phone" event tagged with the saved mobile value before the call
					// intent starts.
					MobclickAgent.onEvent(act,"call_phone",map);
					// ACTION_CALL dials directly, with no dialer screen in between, and Android
					// allows it only when the app holds the CALL_PHONE permission. Request code
					// 10004 routes the result back to act.
					Intent intTel = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + tel));
					act.startActivityForResult(intTel, 10004);
				}

				@Override
				public void onError(String code, String error, String extra) {
					out(code, error);
				}
			};
			ApiClient.reportContact(act, preferences.getString("token"),
					id, "1", 1,
					apiCallback);
		}
	}

	/**
	 * Does something only when a token is stored and the code is exactly "10001"; every other
	 * error is dropped without feedback. Because the token is cleared first, a second failing
	 * response finds it empty and shows no second dialog.
	 */
	private void out(String code, String error) {
		if (!TextUtils.isEmpty(preferences.getString("token"))
				&& TextUtils.equals(code, "10001")) {
			preferences.putString("token", "");
			preferences.putString("coname", "");
			preferences.putString("mname", "");
			preferences.putString("mobile", "");
			// If the activity is not in front, the login values are still cleared, but no dialog
			// appears and no navigation happens.
			if (ScreenUtil.isForeground(act, act.getClass().getName())) {
				AppDialogUtil.showDialog1Btn(act, "提示", error, "确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The login screen is started before finishAllActivity, so it is
								// already on its way when the existing activities close.
								Intent intent = new Intent();
								intent.setClass(act, ACT_Login.class);
								act.startActivity(intent);
								ActivityManager.getAppManager()
										.finishAllActivity();
								dialog.dismiss();
							}
						});
			}
		}
	}

	/**
	 * Holds the row's child views between binds, so initData does not search the view tree on
	 * every scroll.
	 */
	class ViewHolder implements ADA_Base.ViewHolder {
		LinearLayout lnl_tel, lnl_msg, lnl_bottom;
		ImageView imv_bottom, imv_connect;
		TextView tv_bottom, tv_name, tv_sex, tv_date, tv_cname, tv_local;
	}

}
