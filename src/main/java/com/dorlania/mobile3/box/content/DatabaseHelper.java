package com.dorlania.mobile3.box.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The box history database: one "files" table with a row per file the box gave this device,
 * "file" being the local path (unique, so recording the same path again replaces the row) and
 * "uploadTimestamp" the time the file was uploaded to the box (epoch milliseconds).
 */
final class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(final Context context) {
		super(context, "box.db", null, 1);
	}

	static synchronized DatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, file TEXT NOT NULL UNIQUE, "
				+ "uploadTimestamp INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
