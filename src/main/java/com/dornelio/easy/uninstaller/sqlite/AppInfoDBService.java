/*
 * Stores and reads app records in SQLite through a DBOpenHelper. Uninstall history rows go into
 * the appInfo table with each icon rendered to a PNG blob. Per-app usage times go into the
 * appusage table, inserted the first time a package is seen and updated afterward. Public methods
 * that take no database open their own connection from the helper and close it in finally, while
 * select, update and saveAppUsage reuse an open database from the caller so a batch runs on one
 * connection. The path lookups read path_info_cache through the database handed to the second
 * constructor, and most failures are swallowed so callers get an empty list, zero or null.
 */
package com.dornelio.easy.uninstaller.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dornelio.easy.uninstaller.Utils;
import com.dornelio.easy.uninstaller.ZipUtils;
import com.dornelio.easy.uninstaller.classes.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class handle App record of Data base
 * 
 * 
 */
public class AppInfoDBService {
	/**
	 * Used as the column name when reading the history title, so it must match the title column
	 * written by save.
	 */
	String JSON_KEY_TITLE = "title";
	private static final String TABLE_APP_INFO = "appInfo";
	private static final String TABLE_PKG_PATH = "path_info_cache";

	private DBOpenHelper dbOpenHelper;
	/**
	 * Set only by the two-argument constructor; with the one-argument constructor it stays null,
	 * so the path lookups fail inside their catch and return null.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Pairs the formatted time string with its millisecond value from one appusage row, as
	 * returned by getTimeRecord.
	 */
	public class AppTimes {
		String timeStr;
		long timeLong;

		public AppTimes(String str, long l) {
			this.timeStr = str;
			this.timeLong = l;
		}

		public String getTimeStr() {
			return timeStr;
		}

		public void setTimeStr(String timeStr) {
			this.timeStr = timeStr;
		}

		public long getTimeLong() {
			return timeLong;
		}

		public void setTimeLong(long timeLong) {
			this.timeLong = timeLong;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AppInfoDBService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Save app record (with icon) to uninstall history
	 * @param appInfoData App information
	 */
	public void save(AppInfo appInfoData) {
		SQLiteDatabase db = null;
		try {
			// The icon is drawn to a bitmap and compressed as lossless PNG, so the quality value
			// of 100 has no effect. Values bind in column order icon, packageName, title, time,
			// timeMillis, and any failure, such as a null icon, is silently dropped.
			db = dbOpenHelper.getWritableDatabase();
			String packageName = appInfoData.getPackageName();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			drawable2Bitmap(appInfoData.getIcon()).compress(
					Bitmap.CompressFormat.PNG, 100, baos);
			db.execSQL(
					"insert into appInfo(icon,packageName,title,time,timeMillis) values(?,?,?,?,?)",
					new Object[] { baos.toByteArray(), packageName,
							appInfoData.getAppNameWithVersion(),
							Utils.getNowTime(), Utils.getNowTimeMillis() });
		} catch (Exception e) {
		} finally {
			try {
				if(db != null && db.isOpen()){
					db.close();
				}
			} catch (Exception e2) {
			}
			
		}
	}

	/**
	 * Draw a drawable (app icon) into a bitmap
	 * @param drawable : app Icon
	 * @return image of app Icon
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size, so a 48x48 icon gives a 48x48 bitmap,
		// and a drawable reporting -1 makes createBitmap throw. Opaque icons use RGB_565 with no
		// alpha, and all others use ARGB_4444, which keeps transparency at 4 bits per channel.
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
								: Bitmap.Config.RGB_565);
		// 创建对应的bitmap
		Canvas canvas = new Canvas(bitmap);
		// 创建对应bitmap的画布
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));
		// 给drawable设置边界
		drawable.draw(canvas);
		// 把drawable内容画到画布中
		return bitmap;
	}

	/**
	 * Delete App by packageName
	 * @param packageName packageName of App
	 */
	public void delete(String packageName) {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			// Removes every history row for the package; a package with no rows is simply a no-op.
			db.execSQL("delete from appInfo where packageName=?",
					new Object[] { packageName });
		} catch (Exception e) {
		} catch (Throwable e2) {
		} finally {
			if(db != null && db.isOpen()){
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Update timestamp 
	 * @param appInfo appInfo of App
	 * @param db SQLiteDatabase
	 */
	public void update(AppInfo appInfo, SQLiteDatabase db) {
		// Expects an open writable database from the caller and leaves it open. It rewrites
		// appName and the current time on every appusage row matching the package, and the number
		// of affected rows is not checked.
		try {
			String packageName = appInfo.getPackageName();
			ContentValues values = new ContentValues();
			values.put("appName", appInfo.getAppName());
			values.put("time", Utils.getNowTime());
			values.put("timeMillis", Utils.getNowTimeMillis());
			db.update("appusage", values, "packageName=?",
					new String[] { packageName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Uninstall Data History
	 * @return : list of appInfo
	 */
	public List<AppInfo> getUninstallHistoryData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		try {
			// Reads all columns of every row in the order SQLite returns them, since no ORDER BY
			// is given, and decodes each icon blob back into a Drawable.
			db = dbOpenHelper.getReadableDatabase();
			cursor = db.query(TABLE_APP_INFO, null, null, null, null, null,
					null);
			// If reading a row throws, the loop ends and the rows already added are still
			// returned.
			while (cursor.moveToNext()) {
				appInfoList
						.add(new AppInfo(cursor.getString(cursor
								.getColumnIndex("packageName")), Drawable
								.createFromStream(new ByteArrayInputStream(
										cursor.getBlob(cursor
												.getColumnIndex("icon"))),
										null), cursor.getString(cursor
								.getColumnIndex(JSON_KEY_TITLE)), cursor
								.getString(cursor.getColumnIndex("time")),
								cursor.getLong(cursor
										.getColumnIndex("timeMillis"))));
			}
		} catch (Exception e) {
		} finally {
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e2) {
			}
			
			if(db != null && db.isOpen()){
				try {
					db.close();
				} catch (Exception e2) {
				}
			}
		}
		return appInfoList;
	}
	
	/**
	 * Get total Data History of appInfo
	 * @return : total appInfo
	 */
	public long getCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long count = 0;
		try {
			db = dbOpenHelper.getReadableDatabase();
			// count(*) always yields exactly one row, so the cursor can be read at index 0 right
			// after moveToFirst; on failure count stays 0.
			cursor = db.rawQuery("select count(*) from appInfo", null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
		} finally {
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e2) {
			} 
			
			if(db != null && db.isOpen()){
				try {
					db.close();
				} catch (Exception e2) {
				} 
			}
		}
		return count;
	}
	
	/**
	 * Save app time usage
	 * @param appInfo Data record of App
	 * @param db SQLiteDatabase
	 */
	private void saveAppUsage(AppInfo appInfo,SQLiteDatabase db){
		String packageName = appInfo.getPackageName();
		Utils.log("packageName = "+packageName);
		// Acts as an upsert. An existing row gets a new name and time through update; otherwise a
		// fresh row is inserted. The check and the write are two separate statements.
		if(select(packageName, db) != null){
			Utils.log("packageName is not null");
			update(appInfo, db);
		}else{
			Utils.log("packageName is null");
			try {
				db.execSQL("insert into appusage(packageName,appName,time,timeMillis)values(?,?,?,?)",
						new Object[]{packageName,appInfo.getAppName(),Utils.getNowTime(),Utils.getNowTimeMillis()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Save or update usage of each app in the list
	 * @param appInfoList List AppInfo
	 */
	public void saveAppsUsage(List<AppInfo> appInfoList){
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			// All apps share one connection. An exception escaping saveAppUsage, such as from a
			// null element, ends the loop and leaves the remaining apps unsaved.
			for(AppInfo appInfo:appInfoList){
				saveAppUsage(appInfo, db);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(db != null && db.isOpen()){
					db.close();
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Update app time usage
	 * @param appInfo Data record of App
	 */
	public void updateAppUsage(AppInfo appInfo){
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			// Only refreshes time and timeMillis on an existing row; a package with no appusage
			// row is left without one.
			db.execSQL("update appusage set time = ?,timeMillis = ? where packageName = ?",
					new Object[]{Utils.getNowTime(),Utils.getNowTimeMillis(),appInfo.getPackageName()});
		} catch (Exception e) {
		}finally{
			try {
				if(db != null && db.isOpen()){
					db.close();
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Select last usage for app in DB
	 * @param packageName packageName of app
	 * @param db SQLiteDatabase
	 * @return usage record, or null if none
	 */
	public AppInfo select(String packageName,SQLiteDatabase db){
		Cursor cursor = null;
		AppInfo appInfo = null;
		try {
			// Only the first matching row is used. The result is null both when no row matches and
			// when the query fails, and the cursor is closed in finally even on the early return,
			// while the caller's database stays open.
			cursor = db.rawQuery("select packageName,appName,time,timeMillis from appusage where packageName = ?",new String[]{packageName});
			if(cursor.moveToNext()){
				appInfo = new AppInfo(cursor.getString(cursor.getColumnIndex("packageName")),cursor.getString(cursor.getColumnIndex("appName")),cursor.getString(cursor.getColumnIndex("time")),cursor.getLong(cursor.getColumnIndex("timeMillis")));
			}else{
				appInfo = null;
			}
			return appInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Get lastest time that user use app
	 * @param packageName packageName of app
	 * @return time record, or null if none
	 */
	public AppTimes getTimeRecord(String packageName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		AppTimes appTimes = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			// Returns null when the package has no usage row or when the query fails.
			cursor = db.rawQuery("select time,timeMillis from appusage where packageName = ?", new String[]{packageName});
			if(cursor.moveToNext()){
				appTimes = new AppTimes(cursor.getString(cursor.getColumnIndex("time")),cursor.getLong(cursor.getColumnIndex("timeMillis")));
			}
		} catch (Exception e) {
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e2) {
			}
			
			try {
				if(db != null && db.isOpen()){
					db.close();
				}
			} catch (Exception e2) {
			}
		}
		return appTimes;
	}
	
	private SQLiteDatabase db;

	/**
	 * Keeps a database handle from the caller for the path-cache lookups; the lookups never close
	 * it.
	 */
	public AppInfoDBService(Context context, SQLiteDatabase db) {
		dbOpenHelper = new DBOpenHelper(context);
		mDb = db;
	}

	public boolean isDbExists(){
		if ( db != null ) {
			
		}
		return false;
	}

	/**
	 * Look up cached path records by package name
	 * @return matching records, or null if the query fails
	 */
	public ArrayList<String[]> getPathFromPackageName(String pname) {
		SQLiteDatabase mDb = this.mDb;
		Cursor wCur = null;
		ArrayList<String[]> mList = null;
		try {
			// The key passes through ZipUtils.ZipEscape before matching, and each text column read
			// back passes through it again; the int flag becomes a string in the fourth slot of
			// each entry.
			pname = ZipUtils.ZipEscape(pname);
			wCur = mDb.query(TABLE_PKG_PATH, new String[] { "package_name",
					"app_name", "app_path", "flag" }, "package_name=?",
					new String[] { pname }, null, null, null);

			mList = new ArrayList<String[]>();
			// On an empty result, moveToFirst leaves the cursor after the last row, so an empty
			// list is returned. A failure while reading keeps the rows read so far, while a failed
			// query returns null.
			try {
				wCur.moveToFirst();
				while (!wCur.isAfterLast()) {
					String pack = wCur.getString(0);
					String name = wCur.getString(1);
					String path = wCur.getString(2);
					int flag = wCur.getInt(3);
					mList.add(new String[] {ZipUtils.ZipEscape(pack), ZipUtils.ZipEscape(name),
							ZipUtils.ZipEscape(path), "" + flag });
					wCur.moveToNext();
				}
			} catch (Exception e1) {
				Utils.log("getPathFromPackageName Exception");
			}
		} catch (Exception e) {
			Utils.log("getPathFromPackageName Exception");
		} finally {
			if (wCur != null)
				wCur.close();
		}
		return mList;
	}

	/**
	 * Does the same lookup as getPathFromPackageName but matches app_path, returning entries in
	 * the same package, name, path, flag layout.
	 */
	public ArrayList<String[]> getPackageNameFromPath(String path) {
		SQLiteDatabase mDb = this.mDb;
		Cursor wCur = null;
		ArrayList<String[]> mList = null;
		try {
			path = ZipUtils.ZipEscape(path);
			wCur = mDb.query(TABLE_PKG_PATH, new String[] { "package_name",
					"app_name", "app_path", "flag" }, "app_path=?",
					new String[] { path }, null, null, null);

			mList = new ArrayList<String[]>();
			try {
				wCur.moveToFirst();
				while (!wCur.isAfterLast()) {
					String pack = wCur.getString(0);
					String name = wCur.getString(1);
					String npath = wCur.getString(2);
					int flag = wCur.getInt(3);
					mList.add(new String[] {ZipUtils.ZipEscape(pack), ZipUtils.ZipEscape(name),
							ZipUtils.ZipEscape(npath), "" + flag });
					
					wCur.moveToNext();
				}
			} catch (Exception e1) {
				Utils.log("getPackageNameFromPath Exception");
			}
		} catch (Exception e) {
			Utils.log("getPackageNameFromPath Exception");
		} finally {
			if (wCur != null)
				wCur.close();
		}
		return mList;
	}
}
