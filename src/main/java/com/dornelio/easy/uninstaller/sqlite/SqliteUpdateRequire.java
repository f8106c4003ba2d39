/*
 * Stores a list of apps in the require_update_data table of appupdates.db. Each row holds text
 * metadata, a permission list joined into one string, and an icon blob. Callers must call open,
 * openToRead or openToWrite before inserting, reading or deleting, and call close afterwards.
 * getAppsList turns every row back into an UpdateRequireAppsClass, replacing null text with "-"
 * and an icon that cannot be decoded with a bundled drawable. Permissions are joined with
 * strSeparator when written and split on it when read.
 */
package com.dornelio.easy.uninstaller.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dornelio.easy.uninstaller.R;
import com.dornelio.easy.uninstaller.classes.UpdateRequireAppsClass;

import java.util.ArrayList;
import java.util.List;

public class SqliteUpdateRequire {

    public static final String APPS_TABLE = "require_update_data";
    public static final String KEY_ROW_ID = "row_id";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_PACKAGE = "app_package";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_CHECK_UPDATE = "check_update";
    public static final String KEY_TARGET_VERSION = "target_version";
    public static final String KEY_APP_PATH = "app_path";
    public static final String KEY_REQUIRED_PERMISSIONS = "require_permissions";
    public static final String KEY_APP_ICON = "app_icon";

    public static final String DATABASE_NAME = "appupdates.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Joins permission entries into one column: {"A","B"} is stored as "A__,__B".
     */
    private static String strSeparator = "__,__";

    /**
     * The icon column is NOT NULL, so inserting a null icon makes insertOrThrow throw.
     */
    private static final String CREATE_APPS_TABLE =
            "create table require_update_data "
                    + "(" + KEY_ROW_ID + " integer primary key autoincrement, "
                    + KEY_APP_NAME + " varchar(200), "
                    + KEY_APP_PACKAGE + " varchar(200),"
                    + KEY_APP_VERSION + " varchar(200), "
                    + KEY_INSTALL_TIME + " varchar(200),"
                    + KEY_LAST_UPDATE_TIME + " varchar(200), "
                    + KEY_CHECK_UPDATE + " varchar(200),"
                    + KEY_TARGET_VERSION + " varchar(200), "
                    + KEY_APP_PATH + " varchar(200),"
                    + KEY_REQUIRED_PERMISSIONS + " varchar(1000),"
                    + KEY_APP_ICON + " BLOB NOT NULL);";

    private SQLiteDatabase sqLiteDatabase;
    private SQLiteHelper sqLiteHelper;
    private Context context;
    /**
     * Reassigned for each row in getAppsList, so after a read it holds the last row's object.
     */
    UpdateRequireAppsClass apps_data;

    public SqliteUpdateRequire(Context c)
    {
        context = c;
    }

    /**
     * Same as openToWrite; each call builds a fresh helper and database handle.
     */
    public SqliteUpdateRequire open() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public SqliteUpdateRequire openToRead() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public SqliteUpdateRequire openToWrite() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closing the helper also closes the database it opened.
        sqLiteHelper.close();
    }

    public long InsertAppsData(
            String app_name,
            String app_package,
            String app_version,
            String install_time,
            String last_update_time,
            String check_update,
            String target_version,
            String app_path,
            String[] require_permission,
            byte[] app_icon) {
        // A null permission array is stored as "-".
        String require_permission_str = convertArrayToString(require_permission);
        ContentValues initialvalues = new ContentValues();
        initialvalues.put(KEY_APP_NAME, app_name);
        initialvalues.put(KEY_APP_PACKAGE, app_package);
        initialvalues.put(KEY_APP_VERSION, app_version);
        initialvalues.put(KEY_INSTALL_TIME, install_time);
        initialvalues.put(KEY_LAST_UPDATE_TIME, last_update_time);
        initialvalues.put(KEY_CHECK_UPDATE, check_update);
        initialvalues.put(KEY_TARGET_VERSION, target_version);
        initialvalues.put(KEY_APP_PATH, app_path);
        initialvalues.put(KEY_REQUIRED_PERMISSIONS, require_permission_str);
        initialvalues.put(KEY_APP_ICON, app_icon);

        // Returns the new row id, or throws SQLException if the insert fails, for example on a
        // null icon.
        return sqLiteDatabase.insertOrThrow(APPS_TABLE, null, initialvalues);
    }

    public List getAppsList() {
        ArrayList arraylist = new ArrayList();
        // Needs sqLiteHelper to be set by one of the open methods first. If the helper already
        // opened the database writable, getReadableDatabase returns that same handle.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();

        String Query = "SELECT * FROM " + APPS_TABLE;
        Cursor cursor = sqLiteDatabase.rawQuery(Query, null);

        if(cursor != null) {
            // An empty table logs a message and returns an empty list.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int row_id                      = cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID));
                        String app_name                 = cursor.getString(cursor.getColumnIndex(KEY_APP_NAME));
                        String app_package              = cursor.getString(cursor.getColumnIndex(KEY_APP_PACKAGE));
                        String app_version              = cursor.getString(cursor.getColumnIndex(KEY_APP_VERSION));
                        String install_time             = cursor.getString(cursor.getColumnIndex(KEY_INSTALL_TIME));
                        String last_update_time         = cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE_TIME));
                        String check_update             = cursor.getString(cursor.getColumnIndex(KEY_CHECK_UPDATE));
                        String target_version           = cursor.getString(cursor.getColumnIndex(KEY_TARGET_VERSION));
                        String app_path                 = cursor.getString(cursor.getColumnIndex(KEY_APP_PATH));
                        // InsertAppsData always stores a non-null string here, because
                        // convertArrayToString never returns null; "-" reads back as {"-"}.
                        String[] require_permission     = convertStringToArray(cursor.getString(cursor.getColumnIndex(KEY_REQUIRED_PERMISSIONS)));
                        byte[] app_icon                 = cursor.getBlob(cursor.getColumnIndex(KEY_APP_ICON));

                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // and the bundled drawable is used instead.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(app_icon, 0, app_icon.length);
                        if(bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_commen);
                        }

                        // Null columns become "-" so the trim calls below have a string to work
                        // on.
                        if (app_name == null)               app_name               = "-";
                        if (app_package == null)            app_package            = "-";
                        if (app_version == null)            app_version            = "-";
                        if (install_time == null)           install_time           = "-";
                        if (last_update_time == null)       last_update_time       = "-";
                        if (target_version == null)         target_version         = "-";
                        if (app_path == null)               app_path               = "-";
                        if (require_permission == null)     require_permission     = new String[]{"-"};


                        apps_data = new UpdateRequireAppsClass();
                        apps_data.row_id                = row_id;
                        apps_data.app_name              = app_name.trim();
                        apps_data.app_package           = app_package.trim();
                        apps_data.app_version           = app_version.trim();
                        apps_data.install_time          = install_time.trim();
                        apps_data.last_update_time      = last_update_time.trim();
                        apps_data.check_update          = check_update.trim();
                        apps_data.target_sdk_version    = target_version.trim();
                        apps_data.app_path              = app_path.trim();
                        apps_data.require_permissions   = require_permission;

                        apps_data.icon_byte             = app_icon;
                        apps_data.icon_bitmap           = bitmap;

                        arraylist.add(apps_data);
                    } while (cursor.moveToNext());
                }
            }else{
                Log.e("Cursor ::", "Cursor null...");
            }
            cursor.close();
        }
        return arraylist;
    }

    public void deleteAppsData_byID(int id) {
        // The id is an int, so the WHERE clause is a plain numeric comparison on the row id.
        sqLiteDatabase.delete(APPS_TABLE,
                KEY_ROW_ID +"="+id,
                null);
    }

    public void deleteAllAppsData() {
        // Removes every row but keeps the table.
        sqLiteDatabase.execSQL("delete from "+ APPS_TABLE);
    }

    /**
     * The constructor ignores its name, factory and version arguments and always uses the class
     * constants.
     */
    public class SQLiteHelper extends SQLiteOpenHelper
    {
        public SQLiteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(CREATE_APPS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }
    }

    /**
     * Example: {"A","B","C"} becomes "A__,__B__,__C", an empty array becomes "" and null becomes
     * "-".
     */
    public static String convertArrayToString(String[] array) {
        String strr="";
        if(array != null) {
            for (int i = 0; i < array.length; i++) {
                strr = strr + array[i];
                if (i < array.length - 1) {
                    strr = strr + strSeparator;
                }
            }
        }else{
            strr = "-";
        }
        return strr;
    }

    public static String[] convertStringToArray(String str) {
        // split takes a regex, and the separator has no metacharacters, so it matches literally.
        // Trailing empty pieces are dropped, so {"A",""} is stored as "A__,__" and reads back as
        // {"A"}.
        String[] arr = str.split(strSeparator);
        return arr;
    }
}
