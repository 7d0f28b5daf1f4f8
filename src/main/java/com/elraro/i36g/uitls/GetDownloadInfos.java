/*
 * Data access for the download_info table, held as a process-wide singleton. Each synchronized
 * method opens a fresh DatabaseHelper on "book_DB", runs one statement and closes the database.
 * saveInfos removes rows with the same URL first, so each URL has at most one row. Lookups and
 * updates match by app name, while deletes match by URL. Errors are printed and swallowed, so a
 * failure shows up as null, no change or false.
 */
package com.elraro.i36g.uitls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elraro.i36g.entity.DownloadInfo;

public class GetDownloadInfos {
	private Context context;
	private static GetDownloadInfos dao;

	private GetDownloadInfos(Context context) {
		this.context = context;
	}

	/**
	 * Only the first Context is kept; later calls ignore their argument.
	 */
	public static GetDownloadInfos getInstance(Context context) {
		if (dao == null) {
			dao = new GetDownloadInfos(context);
		}
		return dao;
	}

	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			DatabaseHelper dp = new DatabaseHelper(context, "book_DB");
			// getReadableDatabase returns a writable database unless one cannot be opened; on any
			// exception db stays null and the callers' execSQL or query fails inside their own
			// try.
			db = dp.getReadableDatabase();
		} catch (Exception e) {
		}
		return db;
	}

	/**
	 * sotre download information
	 * 
	 * @param infos
	 */
	public synchronized void saveInfos(DownloadInfo infos) {
		// Deleting by URL first makes this a replace rather than a second row.
		delete(infos.getUrl());
		SQLiteDatabase db = this.getConnection();
		try {
			String sql = "insert into download_info(start_pos, end_pos,compelete_size,total_size,url,appname) values (?,?,?,?,?,?)";
			Object[] bindArgs = { infos.getStartPos(), infos.getEndPos(),
					infos.getCompeleteSize(), infos.getTotalSize(),
					infos.getUrl(), infos.getAppname() };

			db.execSQL(sql, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * according to specified app name, query download information
	 * 
	 * @param name
	 */
	public synchronized DownloadInfo getInfo(String name) {
		SQLiteDatabase db = this.getConnection();
		DownloadInfo info = null;
		Cursor cursor = null;
		try {
			String sql = "select start_pos, end_pos,compelete_size,total_size,url,appname from download_info where appname=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
			// With several rows for one app name, the last row read wins; with none, null is
			// returned.
			while (cursor.moveToNext()) {
				info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
						cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
						cursor.getString(5));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * update the download infromation
	 * 
	 * @param pos
	 * @param urlstr
	 * @param name
	 */
	public synchronized void updataInfos(long pos, String urlstr, String name) {
		SQLiteDatabase db = this.getConnection();
		try {

			String sql = "update download_info set compelete_size=? where  appname=?";
			// Changes only compelete_size, on every row with this app name.
			db.execSQL(sql, new Object[] { pos, String.valueOf(name) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * delete specified downlod
	 * 
	 * @param url
	 */
	public synchronized void delete(String url) {
		SQLiteDatabase db = this.getConnection();
		try {
			// Matches on URL, not app name, unlike getInfo and updataInfos.
			db.delete("download_info", "url=?", new String[] { url });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * returns true when no download information is stored for the app name.
	 * 
	 * @param appname
	 */
	public synchronized boolean isHasInfors(String appname) {
		SQLiteDatabase db = this.getConnection();
		Cursor cursor = null;
		int count = -1;
		try {

			String sql = "select count(*)  from download_info where appname=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(appname) });

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		// A failed query leaves count at -1, so errors return false just as existing rows do: 0
		// rows gives true, 2 rows or a failure gives false.
		return count == 0;
	}
}
