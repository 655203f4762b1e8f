/*
 * Opens skdata.db at version 1 and creates the safelock table of locked apps on first use. The one
 * query returns rows whose enable column is 1, and the caller must close the cursor.
 */
package com.sjkongdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SKDBHelper extends SQLiteOpenHelper {
	public SKDBHelper(Context context) {
		super(context, "skdata.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE safelock (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, packagename TEXT, "
				+ "classname TEXT, versionname TEXT, addtime INTEGER, enable INTEGER, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor SelectSafelockListRecordEnable() {
		return getReadableDatabase().query("safelock", null, "enable=?", new String[] { "1" }, null, null, null);
	}
}
