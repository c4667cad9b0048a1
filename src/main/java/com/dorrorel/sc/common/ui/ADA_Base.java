/*
 * Generic ListView adapter that inflates a row only when no recycled view is offered. It keeps the
 * subclass's holder as the row tag and calls initData on every bind; a null list counts as empty.
 */
package com.dorrorel.sc.common.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrorel.sc.common.util.Preferences;

import java.util.List;

/**
 * ListView 适配器基类: 子类给出行布局、ViewHolder 和每行的数据填充。
 */
public abstract class ADA_Base<T> extends BaseAdapter {
	protected List<T> datas;
	protected Preferences preferences;
	private LayoutInflater inflater;

	public ADA_Base(Activity activity, List<T> datas) {
		this.datas = datas;
		preferences = new Preferences(activity);
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must still be called for the list to redraw.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutId(), parent, false);
			// Called once per inflated row; the holder it returns is what initData receives on
			// every later bind of that view.
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must set every view state it changes, or
		// stale values from the previous item remain.
		initData(holder, position);
		return convertView;
	}

	protected abstract int getLayoutId();

	protected abstract ViewHolder getViewHolder(View view);

	protected void initData(ViewHolder holder, int position) {
	}

	/**
	 * A marker interface with no methods; subclasses cast the holder back to their own type in
	 * initData.
	 */
	public interface ViewHolder {
	}
}
