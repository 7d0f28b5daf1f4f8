/*
 * Creates and versions the SQLite schema for a single download_info table, with one row per
 * download holding byte positions, completed and total size, URL and app name. On any version
 * change the table is dropped and recreated, so stored download progress is lost on upgrade.
 */
package com.elraro.i36g.uitls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elraro.i36g.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	@SuppressWarnings("unused")
	private Context context;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.context = context;
	}

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	/**
	 * The version comes from the dbVersion string resource and must parse as an integer, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, Integer.parseInt(context
				.getString(R.string.dbVersion)));
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(start_pos integer, end_pos integer, compelete_size integer, total_size integer, url text, appname text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: old rows are discarded before the empty table is rebuilt by onCreate.
		db.execSQL("drop table if exists download_info");
		onCreate(db);
	}
}
