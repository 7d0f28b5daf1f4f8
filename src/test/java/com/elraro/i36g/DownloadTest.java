/*
 * Runs the download path end to end against a local HTTP server. A WebViewActivity's download
 * listener starts the task, and the tests check the written file, the notification, the exec_succ
 * flag, the toasts and the installer intent. Other tests call DatabaseHelper, GetDownloadInfos and
 * DownLoadHelper directly. serve starts a fresh server before each test and makes AsyncTask run
 * inline, and stop shuts the server down afterwards.
 */
package com.elraro.i36g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elraro.i36g.entity.DownloadInfo;
import com.elraro.i36g.ui.WebViewActivity;
import com.elraro.i36g.uitls.DatabaseHelper;
import com.elraro.i36g.uitls.DownLoadHelper;
import com.elraro.i36g.uitls.GetDownloadInfos;
import com.elraro.i36g.uitls.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Each byte is i*31 truncated to a byte, so a misplaced or dropped chunk changes the content
	 * and fails the array comparison.
	 */
	private final byte[] apk = new byte[20000];
	private HttpServer server;
	private String base;
	private String cookie;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/i36g.apk") ? apk
					: path.equals("/page.htm") ? "hello\nportal".getBytes(StandardCharsets.UTF_8) : null;
			// Keeps the Cookie header of the latest request so a test can check what the client
			// sent.
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// Unknown paths get 404 with length -1, which sends no body. Known paths get 200 with
			// their exact length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Downloads land on external storage, so storage must look mounted unless a test says
		// otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// doInBackground runs inside execute(); its results wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private WebViewActivity download(String url, String mimetype) {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webview);
		// Calls the listener as WebView would, with no Content-Disposition and an unknown length
		// of -1, so the file name must come from the URL and MIME type.
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "test", null, mimetype, -1);
		return page;
	}

	@Test
	public void pageDownloadArrivesAndOpensInstaller() throws Exception {
		String url = base + "/i36g.apk";
		CookieManager.getInstance().setCookie(url, "sid=7");
		WebViewActivity page = download(url, "application/vnd.android.package-archive");
		assertEquals("sid=7", cookie);
		NotificationManager notifications = page.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(notifications).size());

		// Idling the main looper delivers the task's result. After that the file, the record, the
		// flag and the installer intent are checked.
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(Environment.getExternalStorageDirectory(), "i36G/app/i36g.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The tests expect isHasInfors to be true once no record is stored, both here after a
		// finished download and after delete in the record test.
		assertTrue(GetDownloadInfos.getInstance(page).isHasInfors("i36g.apk"));
		assertEquals("true", SharedPreferencesUtils.getSharedPref(page, "exec_succ"));
		Intent installer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void failedDownloadShowsToast() {
		WebViewActivity page = download(base + "/i36g_old.apk", "application/vnd.android.package-archive");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("false", SharedPreferencesUtils.getSharedPref(page, "exec_succ"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void unmountedCardShowsToastAndFails() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download(base + "/card.apk", "application/vnd.android.package-archive");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("请插入SD卡"));
		// Both toasts are expected: the card message first, then the general failure message as
		// the latest.
		assertEquals("下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void raisedDatabaseVersionUpgrades() {
		Context app = RuntimeEnvironment.getApplication();
		// Opening at version 1 and then at 2 runs the upgrade path. Afterwards download_info must
		// exist and be empty.
		new DatabaseHelper(app, "upgrade_DB", 1).getWritableDatabase().close();
		SQLiteDatabase db = new DatabaseHelper(app, "upgrade_DB", 2).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "download_info"));
	}

	@Test
	public void downloadRecordIsSavedUpdatedAndDeleted() {
		GetDownloadInfos infos = GetDownloadInfos.getInstance(RuntimeEnvironment.getApplication());
		String url = "http://portal.example/a.apk";
		infos.saveInfos(new DownloadInfo(0, 99, 0, 100, url, "a.apk"));
		assertFalse(infos.isHasInfors("a.apk"));
		// This replaces the completed size, 0 becoming 40, while the stored totalSize of 100 and
		// the url stay as saved.
		infos.updataInfos(40, url, "a.apk");
		DownloadInfo info = infos.getInfo("a.apk");
		assertEquals(40, info.getCompeleteSize());
		assertEquals(100, info.getTotalSize());
		assertEquals(url, info.getUrl());

		// delete is keyed by url, while the other calls here use the app name.
		infos.delete(url);
		assertTrue(infos.isHasInfors("a.apk"));
		assertNull(infos.getInfo("a.apk"));
	}

	@Test
	public void helperReadsPageTextAndNothingFor404() {
		// The helper joins lines without the line break, so "hello\nportal" comes back as
		// "helloportal", and a 404 yields the empty string rather than null.
		assertEquals("helloportal", DownLoadHelper.downLoadServiceObject(base + "/page.htm"));
		assertEquals("", DownLoadHelper.downLoadServiceObject(base + "/missing.htm"));
	}
}
