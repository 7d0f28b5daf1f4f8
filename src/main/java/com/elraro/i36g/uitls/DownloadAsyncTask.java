/*
 * Downloads a file in the background into the app download directory, writing through a
 * RandomAccessFile from a start offset and showing progress in an ongoing notification.
 * doInBackground takes a URL and a file name. It records a row in download_info through
 * GetDownloadInfos and registers its DownloadInfo and itself in GApplication's static maps, both
 * keyed by file name. pause() sets a flag the copy loop checks after each chunk, saving the
 * completed byte count first. onPostExecute cancels the notification. It then shows a failure
 * toast when there is no result. Otherwise, when not paused, it removes the row, unregisters the
 * task and opens the package installer for apk names.
 */
package com.elraro.i36g.uitls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elraro.i36g.R;
import com.elraro.i36g.entity.DownloadInfo;
import com.elraro.i36g.ui.WebViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

	private Context mActivity;
	/**
	 * Created by sendNotification; onProgressUpdate reuses it, so sendNotification must run before
	 * any progress is published.
	 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private int mNotificationId;
	private String mFileName;
	private DownloadInfo mDownloadInfo;
	private boolean pause;
	String urlString;
	/**
	 * Holds the first percent published; later updates equal to that value are skipped, and -1
	 * means nothing has been published yet.
	 */
	private int prePecent = -1;
	String cookStr;

	public DownloadAsyncTask(int notificationId, Context activity) {
		mNotificationId = notificationId;
		mActivity = activity;
		mNotificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public DownloadAsyncTask(int notificationId, Context activity, String cookie) {
		cookStr = cookie;
		mNotificationId = notificationId;
		mActivity = activity;
		mNotificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Always returns true, so doInBackground always takes its fresh-download branch.
	 */
	private boolean isFirst(String appname) {
		return true;
	}

	@Override
	protected String doInBackground(String... params) {
		String file = null;
		// Callers must pass at least the URL and the file name; this runs before the try, so fewer
		// arguments throw out of the task.
		urlString = params[0];
		mFileName = params[1];
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url
					.openConnection();
			// Requests an uncompressed body so getContentLength matches the bytes written to the
			// file.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");

			if (cookStr != null) {
				connection.setRequestProperty("Cookie", cookStr);
			}

			// if we have already downloaded part file.continues breakpoint
			// download.
			boolean isFirst = true;
			long startPos = 0;
			File localfile = new File(GApplication.mInstance
					.getDownLoadFileDirectory("app"), mFileName);
			if (isFirst(mFileName) || !localfile.exists()) {
				// Returns -1 when the server sends no length; the saved row then has end position
				// -2 and total size -1.
				int file_length = connection.getContentLength();
				// init database info and put it in mDownloadingInfoMap in order
				// to management.

				DownloadInfo downloadInfo = new DownloadInfo(0,
						file_length - 1, 0, file_length, urlString, mFileName);
				// first throw download info into database
				GetDownloadInfos.getInstance(mActivity).saveInfos(downloadInfo);
				// bytes has been downloaded.
				startPos = 0;
				// create a new download info and register it in
				// mDownloadingInfoMap.
				mDownloadInfo = new DownloadInfo(urlString, mFileName,
						file_length);
				GApplication.mDownloadingInfoMap.put(mFileName, mDownloadInfo);

				// Builds the notification at 0% before any bytes are read.
				sendNotification(0);

			} else {
				mDownloadInfo = GApplication.getDownloadingInfo(mFileName);

				DownloadInfo downloadInfo = GetDownloadInfos.getInstance(
						mActivity).getInfo(mFileName);

				startPos = downloadInfo.getCompeleteSize();
				// Asks the server for the rest of the file, for example "bytes=500-1000" after 500
				// of 1000 bytes.
				connection.setRequestProperty("Range", "bytes="
						+ downloadInfo.getCompeleteSize() + "-"
						+ downloadInfo.getTotalSize());
				isFirst = false;

				// current download rate.
				int precent = (int) (downloadInfo.getCompeleteSize() * 1.0
						/ downloadInfo.getTotalSize() * 100);

				// For example, 250 of 1000 bytes completed gives 25.
				sendNotification(precent);
			}

			// generate file byte stream by obtain file stream.
			InputStream input = connection.getInputStream();
			// Length of this response only, which for a ranged request is the remaining bytes;
			// writeToSDCard adds startPos back when computing percent.
			int length = connection.getContentLength();
			File downloadedFile = new File(GApplication.mInstance
					.getDownLoadFileDirectory("app"), mFileName);
			// Registered by file name so other code can find this task and call pause().
			GApplication.DownloadAsyncTaskMap.put(mFileName, this);
			// used to write file.
			writeToSDCard(isFirst, startPos, input, length);
			input.close();
			file = downloadedFile.getPath();

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return file;
	}

	/**
	 * write file to SDCard
	 * 
	 * @param isFirst
	 * @param startPos
	 * @param input
	 * @param length
	 */

	public void writeToSDCard(boolean isFirst, Long startPos,
			InputStream input, int length) {
		File localfile = new File(GApplication.mInstance
				.getDownLoadFileDirectory("app"), mFileName);
		if (!localfile.getParentFile().exists()) {
			localfile.getParentFile().mkdirs();
		}

		RandomAccessFile raFile = null;
		try {
			if (!localfile.exists()) {
				localfile.createNewFile();
			}
			// "rwd" makes each write reach storage synchronously, so the byte count saved on pause
			// matches what is on disk.
			raFile = new RandomAccessFile(localfile, "rwd");
			// Seeking to startPos keeps earlier bytes and writes new ones after them.
			raFile.seek(startPos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		long downloadCount = 0;
		int precent;
		try {
			byte[] b = new byte[8192];
			int len;
			while (((len = input.read(b)) != -1)) {
				raFile.write(b, 0, len);
				downloadCount += len;
				// Percent counts bytes from earlier runs: with startPos 400, length 600 and 300
				// bytes read now, (300 + 400) / (600 + 400) * 100 gives 70.
				precent = (int) ((downloadCount * 1.0 + startPos)
						/ (length + startPos) * 100);

				publishProgress(precent);
				// Checked after each 8192-byte chunk; the written bytes stay in the file and
				// doInBackground still returns the path, so onPostExecute sees a result with pause
				// set.
				if (pause) {
					GetDownloadInfos.getInstance(mActivity).updataInfos(
							startPos + downloadCount, urlString, mFileName);
					return;
				}
			}
		} catch (FileNotFoundException e) {
			GetDownloadInfos.getInstance(mActivity).updataInfos(
					startPos + downloadCount, urlString, mFileName);
			mDownloadInfo.isPause = true;
			// stop further attempts after a FileNotFoundException.
			pause = true;
		} catch (IOException e) {

			// Saves the byte count, then reruns doInBackground on this background thread with the
			// same URL and name, which opens a new connection; that call's return value is
			// discarded.
			pause = true;

			GetDownloadInfos.getInstance(mActivity).updataInfos(
					startPos + downloadCount, urlString, mFileName);
			pause = false;
			doInBackground(urlString, mFileName);
		} finally {
			if (raFile != null) {
				try {
					raFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		int precent = values[0];

		// The first value is always shown; later ones are dropped only when equal to that first
		// value.
		if (prePecent == -1) {
			prePecent = precent;
		} else {
			if (prePecent == precent) {
				return;
			}
		}

		RemoteViews contentView = new RemoteViews(mActivity.getPackageName(),
				R.layout.download_notification);
		contentView.setTextViewText(R.id.name, mFileName + "  正在下载中……");
		contentView.setImageViewResource(R.id.image, mActivity
				.getApplicationInfo().icon);
		mNotification.contentView = contentView;
		// A negative percent appears when the length is unknown: 100 bytes read against length -1
		// gives -10000, so the bar is hidden.
		if (precent < 0) {
			contentView.setViewVisibility(R.id.progressbar, View.INVISIBLE);
		}
		contentView.setTextViewText(R.id.tv_progress, precent + "%");
		contentView.setProgressBar(R.id.progressbar, 100, precent, false);

		mNotificationManager.notify(mNotificationId, mNotification);

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {

			mNotificationManager.cancel(mNotificationId);
			// A null result means doInBackground threw before setting the file path.
			if (result == null) {
				Toast.makeText(mActivity, "下载失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				// Only names containing "36g" record exec_succ as false on failure.
				if (mFileName.toLowerCase().contains("36g")) {
					SharedPreferencesUtils.setSharedPref(mActivity,
							"exec_succ", "false");
				}

			} else {
				// judge whether pause or not.
				if (!pause) {
					// download finish and delete the struct of download info.
					GetDownloadInfos.getInstance(mActivity).delete(urlString);
					// remove the current task from the task map.
					GApplication.DownloadAsyncTaskMap.remove(mFileName);
					// set the status of current download task is finished.
					mDownloadInfo.isFinish = true;

					// launch the package installer for the downloaded apk.

					if (mFileName.toLowerCase().contains("36g")
							|| mFileName.endsWith(".apk")) {
						// Names containing "36g" or ending in ".apk" record success and open the
						// installer through a file Uri; FLAG_ACTIVITY_NEW_TASK lets a non-activity
						// Context start it.
						SharedPreferencesUtils.setSharedPref(mActivity,
								"exec_succ", "true");
						File localfile = new File(
								GApplication.mInstance
										.getDownLoadFileDirectory("app"),
								mFileName);

						Uri uri = Uri.fromFile(localfile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						mActivity.startActivity(intent);

					}
				}

			}

			return;
		} catch (Exception e) {
		}

	}

	/**
	 * Opens the installer, then turns the notification into an auto-cancelling "done" notice whose
	 * tap opens the installer again.
	 */
	private void sendDownloadFinishNotification_apk(String filePath) {
		// open the downloaded apk.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File localfile = new File(GApplication.mInstance
				.getDownLoadFileDirectory("app"), mFileName);

		Uri uri = Uri.fromFile(localfile);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mActivity.startActivity(intent);

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = "下载完成";
		mNotification.contentView = null;

		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mActivity, "下载完成", "文件已下载完毕",
				contentIntent);
		mNotificationManager.notify(mNotificationId, mNotification);

	}

	/**
	 * Read by the copy loop after the next chunk, so some more bytes may be written before the
	 * loop stops.
	 */
	public void pause() {
		pause = true;
	}

	public boolean isPause() {
		return pause;
	}

	

	/**
	 * Replaces any earlier notification object. FLAG_ONGOING_EVENT keeps it from being swiped
	 * away, and tapping it opens WebViewActivity.
	 */
	private void sendNotification(int precent) {

		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();

		// use the application icon for the notification.
		mNotification = new Notification(mActivity.getApplicationInfo().icon,
				tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mActivity.getPackageName(),
				R.layout.download_notification);
		contentView.setTextViewText(R.id.name, "  正在下载中……");
		contentView.setImageViewResource(R.id.image, mActivity
				.getApplicationInfo().icon);
		mNotification.contentView = contentView;

		Intent intent = new Intent(mActivity, WebViewActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		contentView.setTextViewText(R.id.tv_progress, precent + "%");
		// Set pogressbar value.
		contentView.setProgressBar(R.id.progressbar, 100, precent, false);
		mNotificationManager.notify(mNotificationId, mNotification);

	}

}
