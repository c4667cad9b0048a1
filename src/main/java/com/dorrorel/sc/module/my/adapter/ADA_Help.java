/*
 * Shows help entries in a RecyclerView, one title per row, and passes row taps to a listener the
 * caller sets. The adapter reads directly from the list it holds, so setDate both swaps that list
 * and asks the view to rebuild. Each row's click handler looks up the row's position when it is
 * tapped, not when it is bound.
 */
package com.dorrorel.sc.module.my.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.HelpBean;
import com.dorrorel.sc.common.listener.ItemClickListener;

import java.util.List;

public class ADA_Help extends RecyclerView.Adapter<ADA_Help.MasonryView> {
	private List<HelpBean> datas;
	private LayoutInflater mLayoutInflater;
	public ItemClickListener mItemClickListener;

	public ADA_Help(Activity act, List<HelpBean> datas) {
		this.datas = datas;
		mLayoutInflater = LayoutInflater.from(act);
	}

	/**
	 * Replaces the backing list and redraws every row. If the old list is changed in place and
	 * this is not called, the view falls out of step with the data.
	 */
	public void setDate(List<HelpBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	@Override
	public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.item_help, parent, false);
		return new MasonryView(view);
	}

	@Override
	public void onBindViewHolder(MasonryView holder, int position) {
		// A null or empty title clears the text so that a recycled row does not keep the previous
		// entry's title.
		holder.setClick();
		if(!TextUtils.isEmpty(datas.get(position).getTitle())){
			holder.tv_content.setText(datas.get(position).getTitle());
		}else{
			holder.tv_content.setText("");
		}
		// Only the last row hides its divider. With three entries, position 2 equals size minus
		// one and gets no divider.
		if(position == (datas.size() - 1)){
			holder.border.setVisibility(View.GONE);
		}else{
			holder.border.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public int getItemCount() {
		return datas.size();
	}


	@NBSInstrumented
	public class MasonryView extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		TextView tv_content;
		View border;

		public void setClick() {
			itemView.setOnClickListener(this);
		}

		public MasonryView(View itemView) {
			super(itemView);
			tv_content = (TextView) itemView.findViewById(R.id.tv_content);
			border = itemView.findViewById(R.id.boder);
		}

		@Override
		public void onClick(View v) {
			// Each tap is traced by the agent's enter and exit calls. With no listener set, the
			// tap is traced and nothing else happens. The listener receives the position and two
			// null arguments.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(getPosition(), null, null);
			}
			NBSEventTraceEngine.onClickEventExit();
		}

	}
}
