/*
 * Stores app launch records in SQLite, with one table per package name plus a registry table of
 * tracked packages. Each row holds a launch time, a run time and a date string, all stored as
 * text. insert creates a package's table on first use, and the read methods filter rows by launch
 * time with strict bounds. The constructor opens a writable database at once, so every helper must
 * be closed by its user. Package tables are listed from sqlite_master rather than from the
 * registry.
 */
package com.dornelio.easy.uninstaller.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornelio.easy.uninstaller.GlobalClass;
import com.dornelio.easy.uninstaller.model.UsageEntry;
import com.dornelio.easy.uninstaller.model.UsageEntryByDate;

import java.util.ArrayList;

public class AppUsageSQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "AppUsageEntries";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_TRACKED_APPS = "appusage_apps";
    public static final String KEY_LAUNCH_TIME = "LAUNCHTIME";
    public static final String KEY_RUN_TIME = "RUNTIME";
    public static final String KEY_ROW_ID = "row_id";
    /**
     * Set by the constructor, and also by onCreate and onUpgrade, so tableExists can run during an
     * upgrade before getWritableDatabase has returned.
     */
    public SQLiteDatabase database;


    public AppUsageSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase may call onCreate or onUpgrade first, and both assign this field
        // themselves.
        database = getWritableDatabase();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        database.execSQL("create table \"" + TABLE_TRACKED_APPS + "\" (PACKAGENAME varchar(200) primary key not null);");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        // An upgrade only adds the registry table when it is missing, keeping existing package
        // tables and their rows.
        if(!tableExists(TABLE_TRACKED_APPS))
            database.execSQL("create table \"" + TABLE_TRACKED_APPS + "\" (PACKAGENAME varchar(200) primary key not null);");
    }
    public void createPackageTable(String packageName){
        // Times are stored as varchar and parsed back with Long.valueOf when read.
        database.execSQL("create table \"" + packageName + "\" (" + KEY_LAUNCH_TIME + " varchar(1000) not null, " + KEY_RUN_TIME + " varchar(1000),DATE varchar(1000));");
        // PACKAGENAME is the primary key, so registering the same package twice would fail.
        database.execSQL("insert into \"" + TABLE_TRACKED_APPS + "\" values (\"" + packageName + "\");");
    }
    public void insert(String packageName, UsageEntry entry, String date){
        // The package table is created lazily, on that package's first insert.
        if(!tableExists(packageName))
            createPackageTable(packageName);
        database.execSQL("insert into \"" + packageName + "\" values (\"" + entry.launchTime + "\", \"" + entry.runTime + "\", \""+date+"\");");
    }
    @SuppressLint("Range")
    public ArrayList<UsageEntry> read(String packageName){
        // Applies only a lower bound, taken from GlobalClass.rangeStart, and the comparison is
        // strict.
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + packageName + "\" WHERE " + KEY_LAUNCH_TIME + " > " + GlobalClass.rangeStart.getTime(), null);
        ArrayList<UsageEntry> loadedEntries = new ArrayList<UsageEntry>(cursor.getCount());
        while (cursor.moveToNext()) {
            long launch_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LAUNCH_TIME)));
            // RUNTIME must hold a number here, since Long.valueOf throws NumberFormatException on
            // null or non-numeric text.
            long close_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_RUN_TIME)));
            String date = String.valueOf(cursor.getString(cursor.getColumnIndex("DATE")));
            loadedEntries.add(new UsageEntry(packageName, launch_time, close_time,date));
        }
        cursor.close();
        return loadedEntries;
    }
    @SuppressLint("Range")
    public ArrayList<UsageEntry> read(String packageName, long startTime, long endTime){
        // Both bounds are exclusive: with start 1000 and end 2000, a launch at 1500 is kept but
        // launches at 1000 or 2000 are not.
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + packageName + "\" WHERE " + KEY_LAUNCH_TIME + " > " + startTime + " AND " + KEY_LAUNCH_TIME + " < " + endTime, null);
        ArrayList<UsageEntry> loadedEntries = new ArrayList<UsageEntry>(cursor.getCount());
        while (cursor.moveToNext()) {
            long launch_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LAUNCH_TIME)));
            long close_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_RUN_TIME)));
            String date = String.valueOf(cursor.getString(cursor.getColumnIndex("DATE")));
            loadedEntries.add(new UsageEntry(packageName, launch_time, close_time,date));
        }
        cursor.close();
        return loadedEntries;
    }

    @SuppressLint("Range")
    public ArrayList<UsageEntryByDate> readByDate(String packageName, long startTime, long endTime){
        // GROUP BY DATE returns one row per distinct date, and the launch and run time on that row
        // come from a single row of the group picked by SQLite, not from sums.
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + packageName + "\" WHERE " + KEY_LAUNCH_TIME + " > " + startTime + " AND " + KEY_LAUNCH_TIME + " < " + endTime+" GROUP BY DATE", null);
        ArrayList<UsageEntryByDate> loadedEntries = new ArrayList<UsageEntryByDate>(cursor.getCount());
        while (cursor.moveToNext()) {
            long launch_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LAUNCH_TIME)));
            long close_time = Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_RUN_TIME)));
            String date = String.valueOf(cursor.getString(cursor.getColumnIndex("DATE")));

            UsageEntryByDate usageEntry = new UsageEntryByDate();
                  usageEntry.packageName = packageName;
                  usageEntry.launchTime = launch_time;
                  usageEntry.runTime = close_time;
                  usageEntry.date = date;

            loadedEntries.add(usageEntry);
        }
        cursor.close();
        return loadedEntries;
    }
    @SuppressLint("Range")
    public long getTotalUsageSecondByDate(String packageName, long startTime, long endTime, String date){
        // Unlike the reads above, the date is passed as a bound argument and matched exactly
        // within the launch-time window.
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + packageName + "\" WHERE " + KEY_LAUNCH_TIME + " > " + startTime + " AND " + KEY_LAUNCH_TIME + " < " + endTime+" AND DATE = ?", new String[]{date});
        long total_usage_sec = 0;
        // When no row matches, the method returns 0.
        if (cursor != null && cursor.getCount() > 0) {
            long total_usage_ms = 0;
            while (cursor.moveToNext()) {
                total_usage_ms += Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_RUN_TIME)));
            }
            // Integer division truncates: run times of 2500 and 1800 ms sum to 4300 ms, which
            // gives 4 seconds.
            total_usage_sec = total_usage_ms / 1000;
        }
        cursor.close();
        return total_usage_sec;
    }
    public ArrayList<String> getAllUsageTables(){
        // Lists every table in the database file, including ones that are not package tables.
        Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
        ArrayList<String> tableNames = new ArrayList<String>(cursor.getCount());
        while (cursor.moveToNext()) {
            // Column 1 of sqlite_master is the table name, and the registry table is left out.
            if(cursor.getString(1).equals(TABLE_TRACKED_APPS))
                continue;
            tableNames.add(cursor.getString(1));
        }
        cursor.close();
        // Android creates android_metadata in databases opened through SQLiteOpenHelper, and
        // removing it leaves only the package tables.
        tableNames.remove("android_metadata");
        return tableNames;
    }
    public boolean tableExists(String packageName){
        // Looks the name up in sqlite_master, not in the registry, so it reflects whichever tables
        // actually exist.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + packageName +"'", null);
        if(cursor != null){
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    public void update(String packageName, UsageEntry entry) {
        // Every row whose LAUNCHTIME text equals the entry's launch time gets the new run time.
        Cursor result = database.rawQuery("UPDATE \"" + packageName + "\" SET RUNTIME = " + entry.runTime + " WHERE LAUNCHTIME  = \"" + entry.launchTime + "\"", null);
        // A statement passed to rawQuery runs only when the cursor is stepped, so moveToFirst is
        // what makes the UPDATE take effect.
        result.moveToFirst();
        result.close();
    }
}
