/*
 * Application subclass that holds process-wide state. It keeps a static reference to itself and
 * the SharedPreferences named after the package, both set in onCreate. Two static HashMaps keyed
 * by file name hold the running DownloadAsyncTask objects and their DownloadInfo. It also resolves
 * download folders under "i36G" on external storage. The static fields stay null until onCreate
 * runs.
 */
package com.elraro.i36g.uitls;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elraro.i36g.entity.DownloadInfo;

import java.io.File;
import java.util.HashMap;

public class GApplication extends Application {
	public static final String SERVER_APP_VERSION_URL = "https://portal.example/version_i36g.data";
	public static final String SERVER_APP_UPDATE_URL = "https://portal.example/i36g.apk";
	public static SharedPreferences mPreferences;
	public static GApplication mInstance;

	// map for put download thread.
	public static HashMap<String, DownloadAsyncTask> DownloadAsyncTaskMap = new HashMap<String, DownloadAsyncTask>();
	// map for put download info.
	public static HashMap<String, DownloadInfo> mDownloadingInfoMap = new HashMap<String, DownloadInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	public static GApplication getInstance() {
		return mInstance;
	}

	// get the file folder for download.
	public File getDownLoadFileDirectory(String dirname) {
		File dir;

		if (isSdcardPrepared()) {
			dir = new File(Environment.getExternalStorageDirectory(),
					"i36G/" + dirname);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "请插入SD卡",
							Toast.LENGTH_SHORT).show();
				}
			});
			dir = null;
		}

		return dir;
	}

	public boolean isSdcardPrepared() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	// pick up DownloadInfo object from mDownloadingInfoMap, used for judge
	// download status.
	public static DownloadInfo getDownloadingInfo(String fileName) {

		DownloadInfo downloadItem = null;
		if (GApplication.mDownloadingInfoMap.size() > 0) {

			if (GApplication.mDownloadingInfoMap.containsKey(fileName)) {
				downloadItem = GApplication.mDownloadingInfoMap.get(fileName);

			}
		}
		return downloadItem;
	}

	/**
	 * Unlike getDownLoadFileDirectory, never returns null and shows no toast: without mounted
	 * storage it uses the app's internal files directory.
	 */
	public File getFileDirectory(String dirName) {
		if (isSdcardPrepared()) {
			return new File(Environment.getExternalStorageDirectory(), "i36G/"
					+ dirName);
		} else {
			return new File(getFilesDir(), "i36G/" + dirName);
		}
	}
}
