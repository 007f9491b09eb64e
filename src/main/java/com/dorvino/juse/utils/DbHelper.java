/*
 * Manages a SQLite database with one product table for cart rows and exposes one shared helper for
 * it. getInstance builds the helper once under the class lock and then calls initKey. initKey
 * reads the largest stored _id into an AtomicInteger that getShopcartId hands out.
 * SQLiteOpenHelper calls onCreate when the database is new and onUpgrade when DATABASE_VERSION
 * rises.
 */
package com.dorvino.juse.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvino.juse.MainApp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据持久化操作
 *
 */
public class DbHelper extends SQLiteOpenHelper{

    public static final String PRODUCT_TABLE_NAME = "product";
    private static final String DATABASE_NAME = "shopcart_db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper instance;

    private static final String initSql = "create table " + PRODUCT_TABLE_NAME + "(_id integer primary key ,pid text,name text,mprice integer,price integer,imageUrl text,num integer,discount integer,present integer);";
    /**
     * Starts at the largest _id present when the helper is built and is shared with every caller
     * of getShopcartId.
     */
    private AtomicInteger shopcartId;   //数据表的自增id

    private DbHelper(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 获取DbHelper
     */
    public static DbHelper getInstance() {
        synchronized (DbHelper.class) {
            if (instance == null) {
                instance = new DbHelper(MainApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
                instance.initKey();
            }
        }
        return instance;
    }

    /**
     * 初始化key 自增变量
     */
    public void initKey() {
        String sql = "select max(_id) from " + PRODUCT_TABLE_NAME;
        // This is the helper's first database open, so on a fresh install onCreate has already
        // created the table before the query runs.
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        int max = 0;
        // An aggregate query returns one row even for an empty table, where the max is NULL; max
        // stays 0 only if no row is read.
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        shopcartId = new AtomicInteger(max);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isReadOnly()) {
            return;
        }
        db.execSQL(initSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row, then recreates the table empty.
        String sql = " DROP TABLE IF EXISTS " + PRODUCT_TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public AtomicInteger getShopcartId() {
        return shopcartId;
    }
}
