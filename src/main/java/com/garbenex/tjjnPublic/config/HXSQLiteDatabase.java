/*
 * Opens a local SQLite database through SQLiteOpenHelper and creates its one table; the shorter
 * constructors fill in version 1 and the default cursor factory.
 */
package com.garbenex.tjjnPublic.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HXSQLiteDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public HXSQLiteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public HXSQLiteDatabase(Context context, String name) {
        this(context, name, VERSION);
    }

    public HXSQLiteDatabase(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("创建数据库");
        db.execSQL("create table tablename (aaa varchar(20),bbb number(18,2),PRIMARY KEY (aaa))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Runs only when a higher version is passed than the one stored, and dropping the table
        // first means every existing row is lost on upgrade.
        db.execSQL("drop table if exists tablename");	//删除已存在的表
        System.out.println("数据库更新");
        onCreate(db);
    }


}
