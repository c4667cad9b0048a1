/*
 * Driver screen that opens a writable handle on the local database and then shows DriveFragment in
 * the shared container; the handle is exposed through getSqliteDataBase.
 */
package com.dorrorel.sc.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorrorel.sc.R;
import com.dorrorel.sc.db.DbHelper;
import com.dorrorel.sc.ui.fragment.DriveFragment;

public class DriverActivity extends BaseActivity {

    private SQLiteDatabase mSqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);

        DbHelper dbHelper  = new DbHelper(DriverActivity.this);
        mSqLiteDatabase = dbHelper.getWritableDatabase();

        DriveFragment driverFragment = DriveFragment.newInstance(1);
        changeFragment(driverFragment,R.id.fragment_container);
    }

    /**
     * Returns the handle opened in onCreate, or null if onCreate has not set it yet.
     */
    public SQLiteDatabase getSqliteDataBase(){
        if(mSqLiteDatabase != null){
            return this.mSqLiteDatabase;
        }else{
            return null;
        }
    }

}
