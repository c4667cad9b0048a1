/*
 * Opens order.db with a single orders table keyed by order_id, creating the table the first time
 * the database is opened.
 */
package com.dorrorel.sc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "order.db";
    /**
     * order_id is the primary key, so inserting the same id twice fails.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE orders(order_id varchar(20) PRIMARY KEY)";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, SQL_CREATE_TABLE);
        } else {
            db.execSQL(SQL_CREATE_TABLE);
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
