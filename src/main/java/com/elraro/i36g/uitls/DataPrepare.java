/*
 * Drives a launch screen that waits briefly and then opens WebViewActivity. On construction it
 * reads a stored image URL from shared preferences. When none is stored, or it holds a fixed
 * sentinel value, it posts a message to its own Handler. That handler shows the launch icon in the
 * hot-event ImageView, and 50 ms later a second Handler posts the nav-data message. The nav-data
 * message schedules a runnable 600 ms later that starts WebViewActivity with a "mainPage" extra
 * and finishes the activity. The activity must already have its layout set, because the
 * constructor looks up the image view immediately.
 */
package com.elraro.i36g.uitls;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elraro.i36g.R;
import com.elraro.i36g.ui.BaseActivity;
import com.elraro.i36g.ui.WebViewActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataPrepare {
	private static final int WHAT_GET_NAV_DATA_VERSION_SUCCESS = 1111;
	public static final int WHAT_GET_WEBDATA_SUCCESS = 1112;
	private static final int WHAT_GET_NAV_DATA_SUCCESS = 1113;
	private static final long ALL_DELAY_TIME = 1000;
	public static final String DEVICE_ID = "device_id_get";
	public static final String stringDataUrl = "http://portal.example/nav.htm";
	public static String hotImageInfoUrl = "http://support.example/focus_img.rob?dpi=#&f=3e";
	public static final String PREF_CHECK_UPDATE_TIME = "check_update_time";
	ExecutorService executorService = Executors.newCachedThreadPool();
	private Handler mHandler;
	private BaseActivity activity;
	private ImageView hotEvent_image;
	/**
	 * Checked before scheduling the switch to WebViewActivity; while true, the nav-data message
	 * schedules nothing and the launch screen stays.
	 */
	private boolean mIsHotImageClick = false;

	public DataPrepare(BaseActivity _context) {

		activity = _context;

		hotEvent_image = activity.findViewById(R.id.hotEvent_image);
		final Runnable afterGetNavDataRunnable = new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(activity, WebViewActivity.class);
				mIntent.putExtra("mainPage", "mainPage");
				activity.startActivity(mIntent);
				activity.finish();
			}
		};
		// A Handler built without a Looper binds to the constructing thread's looper, so the
		// constructor must run on a thread that has one (normally the UI thread, which the
		// image-view updates also need).
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				long startTime = System.currentTimeMillis();
				switch (msg.what) {
				case WHAT_GET_WEBDATA_SUCCESS:
					// getLocalWebData sends an empty message, so obj is null there and the else
					// branch shows the icon; a non-null obj skips straight to the nav-data step.
					if (msg.obj != null) {
						Log.e("focusImgPath", "focusImgPath");
						mHandler.sendEmptyMessage(WHAT_GET_NAV_DATA_SUCCESS);
					} else {
						hotEvent_image.setVisibility(View.VISIBLE);
						hotEvent_image.setImageResource(R.drawable.launch_icon);
						Log.e("hotEvent_image", "hotEvent_image");
						// From this post to the activity switch takes about 650 ms: 50 ms here
						// plus the 600 ms delay on the nav-data step.
						handler_welcomeView.postDelayed(runnable_welcomeView, 50);
					}
					break;
				case WHAT_GET_NAV_DATA_SUCCESS:

					if (!mIsHotImageClick) {
						mHandler.postDelayed(afterGetNavDataRunnable, 600L);
					}
					break;
				}
			}
		};
		// Called last so mHandler already exists when the message is sent.
		getLocalWebData();
	}

	/**
	 * Field initializers run before the constructor body, so this Handler and its runnable exist
	 * by the time mHandler can use them.
	 */
	Handler handler_welcomeView = new Handler();
	Runnable runnable_welcomeView = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(WHAT_GET_NAV_DATA_SUCCESS);
		}
	};

	/***
	 * show the launch image when no stored image url is available.
	 */
	private void getLocalWebData() {
		String localImageUrl = SharedPreferencesUtils.getSharedPref(activity, "imageUrl");
		// If a usable URL is stored, nothing is posted and no navigation is scheduled from this
		// class.
		if (localImageUrl == null || "jdoe".equals(localImageUrl)) {
			mHandler.sendEmptyMessage(WHAT_GET_WEBDATA_SUCCESS);
			executorService.execute(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

}
