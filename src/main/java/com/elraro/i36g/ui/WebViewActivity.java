/*
 * Loads DataPrepare.stringDataUrl in a WebView and keeps followed links in that same WebView. Each
 * download the page triggers goes to a new DownloadAsyncTask, which gets the URL's hash code, this
 * activity and the cookies the WebView holds for that URL.
 */
package com.elraro.i36g.ui;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elraro.i36g.R;
import com.elraro.i36g.uitls.DataPrepare;
import com.elraro.i36g.uitls.DownloadAsyncTask;

/**
 * 主页面：在应用内浏览门户，页面上的下载交给 DownloadAsyncTask
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView webView = findViewById(R.id.webview);
		// keep the links that the user follows inside the app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells WebView that the load was handled here, since loadUrl above
				// has already started it.
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// userAgent and contentLength are not passed on. The cookie string is passed so
				// the download request carries the page session, as DownloadTest checks with
				// sid=7.
				new DownloadAsyncTask(url.hashCode(), WebViewActivity.this,
						CookieManager.getInstance().getCookie(url)).execute(url,
						URLUtil.guessFileName(url, contentDisposition, mimetype));
			}
		});
		webView.loadUrl(DataPrepare.stringDataUrl);
	}
}
