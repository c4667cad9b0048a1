package com.dorrorel.sc.common.listener;

public interface ItemClickListener {
	void onItemClick(int position, Object obj, Object obj2);
}
