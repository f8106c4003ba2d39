/*
 * Defines the uninstaller.db schema at version 2, with three autoincrement-keyed tables: app info
 * with icon blobs, app usage records, and cached app paths. An upgrade drops all three tables and
 * recreates them, so stored rows are lost whenever the version changes.
 */
package com.dornelio.easy.uninstaller.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context)
    {
        super(context, "uninstaller.db", null, 2);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT
        db.execSQL("CREATE TABLE appInfo(_id integer primary key autoincrement,icon blob,packageName varchar(20),title varchar(20),time varchar(20),timeMillis integer)");
        db.execSQL("CREATE TABLE appusage(_id integer primary key autoincrement,packageName varchar(20),appName varchar(20),time varchar(20),timeMillis integer)");
        db.execSQL("CREATE TABLE path_info_cache(_id integer primary key autoincrement,package_name TEXT,app_name TEXT,app_path TEXT,flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped before onCreate so that its CREATE TABLE statements do not fail on
        // existing tables.
        db.execSQL("DROP TABLE IF EXISTS appInfo");
        db.execSQL("DROP TABLE IF EXISTS appusage");
        db.execSQL("DROP TABLE IF EXISTS path_info_cache");
        onCreate(db);
    }
}
