/*
 * Robolectric tests of the screen flow. The GuideWelcome launcher sends the first run to
 * GuideActivity and later runs to WelcomeActivity, and the guide button opens WelcomeActivity. The
 * welcome screen moves on to WebViewActivity, and the main page loads the portal URL. open builds
 * a fully started activity, assertOpens compares an intent's target class by name, and RunApp.next
 * advances timers until an intent appears.
 */
package com.elraro.i36g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elraro.i36g.ui.GuideActivity;
import com.elraro.i36g.ui.GuideWelcome;
import com.elraro.i36g.ui.WebViewActivity;
import com.elraro.i36g.ui.WelcomeActivity;
import com.elraro.i36g.uitls.DataPrepare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private static <T extends Activity> T open(Class<T> type) {
		// setup() runs create, start and resume, so onCreate and its listeners are in place before
		// a test touches any view.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstLaunchOpensGuideAndLaterOnesWelcome() throws Exception {
		GuideWelcome splash = open(GuideWelcome.class);
		assertOpens(GuideActivity.class, RunApp.next(splash));
		assertTrue(splash.isFinishing());
		// The first launch must store isFirstRun=false in the "share" preferences. The read
		// defaults to true, so a missing key also fails the test.
		assertFalse(splash.getSharedPreferences("share", 0).getBoolean("isFirstRun", true));

		// A second GuideWelcome in the same test reads that stored flag, so it must open
		// WelcomeActivity instead of the guide.
		assertOpens(WelcomeActivity.class, RunApp.next(open(GuideWelcome.class)));
	}

	@Test
	public void guideButtonEntersApp() {
		GuideActivity guide = open(GuideActivity.class);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
		guide.findViewById(R.id.guide_btn).performClick();
		assertOpens(WelcomeActivity.class, shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void welcomeShowsLaunchIconThenMainPage() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		ImageView image = (ImageView) welcome.findViewById(R.id.hotEvent_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The welcome image must have been created from the launch_icon resource, not merely be
		// some visible drawable.
		assertEquals(R.drawable.launch_icon, shadowOf(image.getDrawable()).getCreatedFromResId());

		Intent main = RunApp.next(welcome);
		assertOpens(WebViewActivity.class, main);
		assertEquals("mainPage", main.getStringExtra("mainPage"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void mainPageLoadsPortalAndKeepsLinksInside() {
		WebView webView = (WebView) open(WebViewActivity.class).findViewById(R.id.webview);
		assertEquals(DataPrepare.stringDataUrl, shadowOf(webView).getLastLoadedUrl());

		String link = "http://portal.example/news.htm";
		// A followed link must be handled in place: the client returns true and the same WebView
		// loads it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}
}
