/*
 * Binds a list of OrderInfo items to layout_order_item rows and turns taps on a row's call or SMS
 * view into Handler messages. getView inflates a row only when no recycled view is offered. It
 * caches the row's views in a ViewHolder kept as the row tag and rebinds all data on every call.
 * Each tap view carries its current row position as its tag. onClick sends that position as arg1,
 * with HANDLE_CALL_TAG or HANDLE_SEND_TAG as what, and the handler looks the order up itself.
 */
package com.dorrorel.sc.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.OrderInfo;

import java.util.List;

/**
 * 询价订单列表; 打电话/发短信把行号(arg1)发给handler
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<OrderInfo> mOrderInfos;
    private Handler mHandler;

    public OrderAdapter(Context context, List<OrderInfo> orderInfos, Handler handler) {
        mContext = context;
        mOrderInfos = orderInfos;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows; getItem and getView still read
        // the list directly and assume it is not null.
        return mOrderInfos == null ? 0 : mOrderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_item_name);
            holder.expired = convertView.findViewById(R.id.text_item_expired);
            holder.car = (TextView) convertView.findViewById(R.id.text_item_car);
            holder.addr = (TextView) convertView.findViewById(R.id.text_item_addr);
            holder.msg = (TextView) convertView.findViewById(R.id.text_item_msg);
            holder.time = (TextView) convertView.findViewById(R.id.text_item_time);
            holder.call = convertView.findViewById(R.id.text_item_call);
            holder.sms = convertView.findViewById(R.id.text_item_sms);
            // The adapter is the one listener for both views and is registered once per inflated
            // row; onClick tells the two apart by view id.
            holder.call.setOnClickListener(this);
            holder.sms.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderInfo info = mOrderInfos.get(position);
        // Gender 1 appends the text_mr string; any other value, including the default 0, appends
        // text_ms.
        holder.name.setText(info.getCustomName() + " "
                + mContext.getString(info.getGender() == 1 ? R.string.text_mr : R.string.text_ms));
        // Only order status 1 shows the expired marker, and every other status sets it to GONE,
        // which also clears a marker left on a recycled row.
        holder.expired.setVisibility(info.getOrderStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.car.setText(info.getCarName());
        holder.addr.setText(info.getCustomAddr());
        holder.msg.setText(info.getMessage());
        holder.time.setText(info.getSubmitTime());
        // Positions are re-tagged on every bind because a recycled row may now show a different
        // item; onClick reads the tag back as an Integer.
        holder.call.setTag(position);
        holder.sms.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int what = v.getId() == R.id.text_item_call ? Constants.HANDLE_CALL_TAG : Constants.HANDLE_SEND_TAG;
        // arg2 is always 0 and no obj is attached; for example, tapping SMS in row 3 sends what
        // HANDLE_SEND_TAG with arg1 3.
        mHandler.obtainMessage(what, (Integer) v.getTag(), 0).sendToTarget();
    }

    static class ViewHolder {
        TextView name, car, addr, msg, time;
        View expired, call, sms;
    }
}
