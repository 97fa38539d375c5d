/*
 * Opens the app's SQLite database and, on first creation, makes one table, COMPANYDATA, with an
 * autoincrement id and a register text column.
 */
package com.dorlania.fApp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbSqlOpen extends SQLiteOpenHelper {

    public DbSqlOpen(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 登录公司的执照注册号(register)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // register has no unique constraint, so inserting the same value twice keeps two rows.
        db.execSQL("create table COMPANYDATA(_id integer primary key autoincrement, register text)");
    }

    /**
     * Empty, so a version change keeps the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
