/*
 * Walks the app from its launcher intent to WebViewActivity, printing each screen's visible
 * content, and supplies next for AppTest. run opens the launch activity, taps guide_btn whenever
 * the guide shows, and opens whatever each screen starts next until the main page appears. open
 * builds the activity named by the intent's component and prints its view tree through describe.
 */
package com.elraro.i36g;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraro.i36g.ui.GuideActivity;
import com.elraro.i36g.ui.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a phone opens it, and prints each screen as it opens:
 * mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elraro.i36g");
		Activity activity = open(intent);
		// The loop ends only when a WebViewActivity opens. A screen that starts nothing makes next
		// throw, so the loop cannot spin forever.
		while (!(activity instanceof WebViewActivity)) {
			if (activity instanceof GuideActivity) {
				System.out.println("  tap guide_btn");
				activity.findViewById(R.id.guide_btn).performClick();
			}
			activity = open(next(activity));
		}
	}

	/** Lets the app's own timers run until the activity opens another one. */
	public static Intent next(Activity activity) throws InterruptedException {
		// Polls up to 100 times at 100 ms each, so a screen gets about ten seconds before the test
		// fails.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
			// The real sleep lets background threads progress, and idleFor advances the main
			// looper's clock so delayed posts fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError(activity + " opened nothing");
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// A short idle lets work posted during setup run before the screen is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		System.out.println(type.getSimpleName() + " shows:");
		describe(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		return activity;
	}

	private static void describe(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String shown = null;
		if (view instanceof WebView) {
			shown = shadowOf((WebView) view).getLastLoadedUrl();
		} else if (view instanceof TextView) {
			shown = ((TextView) view).getText().toString();
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Images and backgrounds are named by the resource they were created from, not by the
			// view id.
			shown = name(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
		} else if (view.getBackground() != null) {
			shown = name(shadowOf(view.getBackground()).getCreatedFromResId());
		}
		if (shown != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String name(int resId) {
		// getCreatedFromResId returns -1 when the drawable did not come from a resource, and that
		// case prints as "?".
		return resId == -1 ? "?" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
	}
}
