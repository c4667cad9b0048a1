/*
 * Background service that sends locally stored orders to the server once the device reports a
 * connection, and deletes each order row after the server answers it. onCreate registers a
 * connectivity receiver and opens the database, and onDestroy unregisters the receiver. On a
 * CONNECTED broadcast, the receiver walks every row of "orders" and calls DisposeRequest for each
 * one, which queues a Volley GET. A successful reply sets the shared mOrderId to that request's id
 * and then runs the service's own onSucceedResponse, which deletes the matching order_id row.
 */
package com.dorrorel.sc.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.bean.ApiBean;
import com.dorrorel.sc.db.DbHelper;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.request.OrderDisposeRequest;

public class DataSendService extends Service implements ResponseListener{

    private BroadcastReceiver mReceiver;
    private SQLiteDatabase mSqLiteDatabase;
    private String mOrderId;

    /**
     * Static, so one lock is shared by every instance; it guards only the loop that queues
     * requests, not the delete in onSucceedResponse.
     */
    private final static Object mLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 添加网络状态变化监控广播
         */
        mReceiver = new NetBroadCasetReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Wi-Fi broadcasts reach the receiver too, but it acts only on CONNECTIVITY_ACTION.
        this.registerReceiver(mReceiver, filter);

        /**
         * 连接本地数据库
         */
        DbHelper dbHelper = new DbHelper(this);
        mSqLiteDatabase = dbHelper.getReadableDatabase();

    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mReceiver != null){
            this.unregisterReceiver(mReceiver);
        }

    }

    class NetBroadCasetReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                NetworkInfo  info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if(NetworkInfo.State.CONNECTED == info.getState()){//连接状态  
                    /**
                     * 开始与服务器通讯，并把本地的订单删除
                     */

                    Cursor cursor = mSqLiteDatabase.query("orders",null,null,null,null,null,null);
                    if(cursor != null){
                        synchronized (mLock){
                            while(cursor.moveToNext()){
                                // Column 0 of each row is taken as the order id; it goes into the
                                // URL and later serves as the order_id key for the delete.
                                mOrderId = cursor.getString(0);
                                DisposeRequest(mOrderId, MyApplication.mUid);
                            }
                        }
                        cursor.close();

                    }

                }
            }



        }
    }


    /**
     * Formats ApiBean.ORDER_DISPOSE_URL with the order id first and the uid second. Errors are
     * ignored, so the row stays in place for the next connection.
     */
    protected  void DisposeRequest(final String id,String uid){
        String url = String.format(ApiBean.ORDER_DISPOSE_URL,id,uid);

        // 每个订单的回复删除它自己的记录, 而不是循环最后读到的那个
        OrderDisposeRequest orderDisposeRequest = new OrderDisposeRequest(Request.Method.GET,url,null,new ResponseListener() {
            @Override
            public void onPreExecute(String tag) {
            }

            @Override
            public void onSucceedResponse(Object response, String tag) {
                mOrderId = id;
                DataSendService.this.onSucceedResponse(response, tag);
            }

            @Override
            public void onErrorResponse(VolleyError error, String tag) {
            }
        });
        MyApplication.getInstance().getRequestQueue(this).add(orderDisposeRequest);
    }




    @Override
    public void onPreExecute(String tag) {

    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
        // The delegating callback in DisposeRequest sets mOrderId just before calling here; while
        // it is empty nothing is deleted.
        if(!mOrderId.equals("")){
            mSqLiteDatabase.delete("orders","order_id = ?",new String[]{mOrderId});
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {

    }
}
