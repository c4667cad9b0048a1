/*
 * Order information screen that opens a writable handle on the local database and shows
 * OrderFragment in the shared container; the handle is exposed through getSqliteDataBase.
 */
package com.dorrorel.sc.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorrorel.sc.R;
import com.dorrorel.sc.db.DbHelper;
import com.dorrorel.sc.ui.fragment.OrderFragment;

/**
 * 订单信息界面
 */

public class OrderActivity extends BaseActivity{

    private SQLiteDatabase mSqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);

        DbHelper dbHelper  = new DbHelper(OrderActivity.this);
        mSqLiteDatabase = dbHelper.getWritableDatabase();

        OrderFragment orderFragment = OrderFragment.newInstance(0);
        changeFragment(orderFragment,R.id.fragment_container);
    }

    /**
     * Returns the handle from onCreate, or null if it is called before onCreate has set it.
     */
    public SQLiteDatabase getSqliteDataBase(){
        if(mSqLiteDatabase != null){
            return this.mSqLiteDatabase;
        }else{
            return null;
        }
    }

}
