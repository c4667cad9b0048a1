/*
 * Shows test-drive requests with the same row layout, data binding and call/SMS handler messages
 * it inherits from OrderAdapter.
 */
package com.dorrorel.sc.adapter;

import android.content.Context;
import android.os.Handler;

import com.dorrorel.sc.bean.OrderInfo;

import java.util.List;

/**
 * 试驾请求列表: 行与询价订单相同
 */
public class DriverAdapter extends OrderAdapter {

    public DriverAdapter(Context context, List<OrderInfo> orderInfos, Handler handler) {
        super(context, orderInfos, handler);
    }
}
