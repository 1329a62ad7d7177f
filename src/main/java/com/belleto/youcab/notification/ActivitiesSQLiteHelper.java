/*
 * Opens a SQLite database through SQLiteOpenHelper, using the name and version the caller
 * supplies. On first creation it makes one table of advert rows, keyed by an integer id, with
 * name, image URL, event URL and show count. Upgrades only write a log line.
 */
package com.belleto.youcab.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivitiesSQLiteHelper extends SQLiteOpenHelper{
	public static final String TB_NAME = "advert_table";
	
	public ActivitiesSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement do nothing when the table is already present.
		String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "(" +
				"advertId integer primary key," +
				"advertName varchar," +
				"advertImgUrl varchar," +
				"advertEventUrl varchar," +
				"advertShowTimes integer)";
		db.execSQL(sql);
		com.belleto.youcab.Logger.logWithTag("Database", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		com.belleto.youcab.Logger.logWithTag("Database", "onUpgrade");
	}

}
