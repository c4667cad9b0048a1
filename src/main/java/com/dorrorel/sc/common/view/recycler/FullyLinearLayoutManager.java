package com.dorrorel.sc.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 高度包含全部行的 LinearLayoutManager (放在 ScrollView 里的列表用)。这里的 RecyclerView
 * 本身就为每一行放一个 View，高度已是全部行的高度。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		// The one-argument constructor gives a vertical, non-reversed list.
		super(context);
	}
}
