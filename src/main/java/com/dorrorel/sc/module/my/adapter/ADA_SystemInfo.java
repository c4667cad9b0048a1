/*
 * Fills each row of the system-message list from a SystemInfo entry. Under the last row only, it
 * shows one of three footer states, chosen by flags the caller sets. The base adapter creates the
 * rows and calls getLayoutId, getViewHolder and initData to build and fill them. The setters for
 * data and flags only store values and do not notify the view, so a change shows only after the
 * caller refreshes the list.
 */
package com.dorrorel.sc.module.my.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.SystemInfo;
import com.dorrorel.sc.common.ui.ADA_Base;

import java.util.List;

/**
 * 系统消息的adapter
 */
public class ADA_SystemInfo extends ADA_Base<SystemInfo> {
	/**
	 * These footer flags are read only when the last row is bound. netFlg takes priority over
	 * bottomFlg, and bottomFlg takes priority over noDateFlg.
	 */
	private boolean bottomFlg;
	private boolean netFlg;
	private boolean noDateFlg;
	private Activity act;

	class ViewHolder implements ADA_Base.ViewHolder {
		private TextView tv_title;
		private TextView tv_date;
		private TextView tv_content;
		private TextView tv_enclosure;
		private LinearLayout lnl_bottom;
		private ImageView imv_bottom;
		private TextView tv_bottom;
	}

	/**
	 * Only swaps the reference. Nothing is redrawn until the caller refreshes the list.
	 */
	public void setData(List<SystemInfo> datas) {
		this.datas = datas;
	}

	public void setError(boolean bottomFlg) {
		this.bottomFlg = bottomFlg;
	}

	public void setNet(boolean netFlg) {
		this.netFlg = netFlg;
	}

	public void setNoDate(boolean noDateFlg) {
		this.noDateFlg = noDateFlg;
	}

	public ADA_SystemInfo(Activity act, List<SystemInfo> datas) {
		super(act, datas);
		this.act = act;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_system_info;
	}

	@Override
	protected ADA_Base.ViewHolder getViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_enclosure = (TextView) view.findViewById(R.id.tv_enclosure);
		holder.lnl_bottom = (LinearLayout) view.findViewById(R.id.lnl_bottom);
		holder.imv_bottom = (ImageView) view.findViewById(R.id.imv_bottom);
		holder.tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
		return holder;
	}

	@Override
	protected void initData(ADA_Base.ViewHolder vh, final int position) {
		super.initData(vh, position);
		ViewHolder holder = (ViewHolder) vh;
		final SystemInfo info = datas.get(position);
		// Null or empty fields are cleared explicitly so that a recycled row view never shows
		// values from a previous entry.
		if (!TextUtils.isEmpty(info.getTitle()))
			holder.tv_title.setText(info.getTitle());
		else
			holder.tv_title.setText("");
		if (!TextUtils.isEmpty(info.getSdate()))
			holder.tv_date.setText(info.getSdate());
		else
			holder.tv_date.setText("");
		if (!TextUtils.isEmpty(info.getContent()))
			holder.tv_content.setText(info.getContent());
		else
			holder.tv_content.setText("");

		// The enclosure label is visible only when the entry has a non-empty title and its
		// accessory field is exactly "1". Otherwise the label is hidden, but its text is still
		// set.
		if (!TextUtils.isEmpty(info.getTitle())
				&& TextUtils.equals("1", info.getAccessory())) {
			holder.tv_enclosure.setVisibility(View.VISIBLE);
			holder.tv_enclosure.setText(act.getResources().getString(
					R.string.system_info_enclosure_act));
		} else {
			holder.tv_enclosure.setVisibility(View.GONE);
			holder.tv_enclosure.setText(act.getResources().getString(
					R.string.system_info_enclosure_nor));
		}

		// An isread value of "0" draws the title, content and enclosure in the main color. Any
		// other value, including null, uses the dimmer colors.
		if (TextUtils.equals(info.getIsread(), "0")) {
			holder.tv_title.setTextColor(act.getResources().getColor(
					R.color.main_nor));
			holder.tv_content.setTextColor(act.getResources().getColor(
					R.color.main_nor));
			holder.tv_enclosure.setTextColor(act.getResources().getColor(
					R.color.main_nor));
		} else {
			holder.tv_title.setTextColor(act.getResources().getColor(
					R.color.no_click));
			holder.tv_content.setTextColor(act.getResources().getColor(
					R.color.system_date));
			holder.tv_enclosure.setTextColor(act.getResources().getColor(
					R.color.system_date));
		}

		// The footer is considered only for the last row. Every other row hides it so that a
		// recycled view cannot carry it over. For example, with noDateFlg true and the other two
		// flags false, the last row shows the no-data icon and text.
		if (position == datas.size() - 1) {
			if (netFlg) {
				holder.lnl_bottom.setVisibility(View.VISIBLE);
				holder.imv_bottom.setImageResource(R.drawable.ic_no_net_down);
				holder.tv_bottom.setText(act.getResources().getString(
						R.string.no_net));

			} else if (bottomFlg) {
				holder.lnl_bottom.setVisibility(View.VISIBLE);
				holder.imv_bottom.setImageResource(R.drawable.ic_loading_error);
				holder.tv_bottom.setText(act.getResources().getString(
						R.string.no_loading_error));
			} else if (noDateFlg) {
				holder.lnl_bottom.setVisibility(View.VISIBLE);
				holder.imv_bottom.setImageResource(R.drawable.ic_no_date);
				holder.tv_bottom.setText(act.getResources().getString(
						R.string.no_date_info));
			} else {
				holder.lnl_bottom.setVisibility(View.GONE);
				// With no flag set, the footer is hidden and its image and text are emptied.
				holder.imv_bottom.setImageResource(0);
				holder.tv_bottom.setText("");

			}
		} else {
			holder.lnl_bottom.setVisibility(View.GONE);

		}

	}
}
