/*
 * Callback for a tapped item, given its position, the item and one extra argument.
 */
package com.dorrorel.sc.common.listener;

public interface ItemClickListener {
	void onItemClick(int position, Object item, Object param);
}
