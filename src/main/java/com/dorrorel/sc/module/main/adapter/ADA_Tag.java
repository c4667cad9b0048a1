/*
 * Adapter for a single-choice list of TagAndStatus rows over a list the caller owns. check holds
 * the selected position, which is 0 until setCheck runs. onBindViewHolder paints that row in the
 * main colour and every other row white. A row tap reports its position and item to the listener,
 * which decides whether to call setCheck.
 */
package com.dorrorel.sc.module.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.TagAndStatus;
import com.dorrorel.sc.common.listener.ItemClickListener;

import java.util.List;

/**
 * 标签或状态的单选列表: 选中的一项 (check) 以主色显示，点击通过 ItemClickListener 报出位置。
 */
public class ADA_Tag extends RecyclerView.Adapter<ADA_Tag.TagView> {
	private List<TagAndStatus> datas;
	private Activity act;
	private LayoutInflater mLayoutInflater;
	private ItemClickListener mItemClickListener;
	/**
	 * Starts at 0, so the first row shows as selected until setCheck runs; -1 or an index past the
	 * end selects nothing.
	 */
	private int check;

	public ADA_Tag(Activity act, List<TagAndStatus> datas) {
		this.act = act;
		this.datas = datas;
		mLayoutInflater = LayoutInflater.from(act);
	}

	public void setCheck(int check) {
		this.check = check;
		// Rebinds every row, because both the old and the new selected row must change colour.
		notifyDataSetChanged();
	}

	public int getCheck() {
		return check;
	}

	public void setItemClickListener(ItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	@Override
	public TagView onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TagView(mLayoutInflater.inflate(R.layout.item_tag, parent, false));
	}

	@Override
	public void onBindViewHolder(TagView holder, int position) {
		boolean checked = position == check;
		holder.tv_tag.setText(datas.get(position).getName());
		holder.tv_tag.setBackgroundColor(act.getResources().getColor(checked ? R.color.mainColor : R.color.club_white));
		holder.tv_tag.setTextColor(act.getResources().getColor(checked ? R.color.club_white : R.color.main_nor));
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class TagView extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView tv_tag;

		public TagView(View itemView) {
			super(itemView);
			tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
			// The whole row takes taps, not only the text.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// The holder's current position indexes datas directly; with no listener set, taps
				// do nothing.
				mItemClickListener.onItemClick(getPosition(), datas.get(getPosition()), null);
			}
		}
	}
}
