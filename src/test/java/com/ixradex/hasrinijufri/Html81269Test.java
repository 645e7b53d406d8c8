/*
 * Drives Html81269 through Robolectric's ActivityController from the launcher intent, then
 * inspects its WebView through ShadowWebView. The checks cover the loaded URL, history, reload and
 * back calls, and the WebViewClient and WebChromeClient the activity installed. Most tests call
 * setup, which runs create, start and resume, before checking. pauseAndResumeReachTheWebView stops
 * short of resume to see when the WebView is resumed.
 */
package com.ixradex.hasrinijufri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** What Html81269 does, started from the manifest's launcher intent. */
@RunWith (RobolectricTestRunner.class)
public class Html81269Test {
	static final String START = "file:///android_asset/Html81269/index.html";
	static final String PAGE = "file:///android_asset/Html81269/page.html";

	// A field initialiser, so JUnit's fresh instance per test gives each test its own unstarted
	// activity.
	private final ActivityController<Html81269> controller = Robolectric.buildActivity (Html81269.class, launchIntent ());

	static Intent launchIntent () {
		// Resolves the launcher activity declared in the manifest; every test starts from this
		// intent.
		return RuntimeEnvironment.getApplication ().getPackageManager ().getLaunchIntentForPackage ("com.ixradex.hasrinijufri");
	}

	@Test
	public void startShowsTitleAndLoadsStartPage () throws Exception {
		assertEquals (Html81269.class.getName (), launchIntent ().getComponent ().getClassName ());
		Html81269 activity = controller.setup ().get ();
		assertEquals ("HTML Archive", ((Toolbar) activity.findViewById (R.id.toolbar)).getTitle ());
		assertEquals (START, shadowOf (activity.webView).getLastLoadedUrl ());
		// open throws IOException if the start page is missing from the assets, which fails the
		// test.
		activity.getAssets ().open ("Html81269/index.html").close ();
	}

	@Test
	public void onlyScreenShowsNoUp () {
		Html81269 activity = controller.setup ().get ();
		assertFalse (activity.isParentReachable ());
		// Up is one bit of the display options, so masking gives 0 when Up is hidden.
		assertEquals (0, activity.getSupportActionBar ().getDisplayOptions () & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void navigationPageExtraOpensThatPage () {
		// The extra names a page relative to the Html81269 asset folder, so /page.html loads PAGE.
		Intent intent = launchIntent ().putExtra ("com.ixradex.hasrinijufri.NAVIGATION_PAGE", "/page.html");
		Html81269 activity = Robolectric.buildActivity (Html81269.class, intent).setup ().get ();
		assertEquals (PAGE, shadowOf (activity.webView).getLastLoadedUrl ());
	}

	@Test
	public void recreationKeepsHistory () {
		Html81269 activity = controller.setup ().get ();
		// Two entries with PAGE current, as if a link had been followed from the start page.
		shadowOf (activity.webView).pushEntryToHistory (START);
		shadowOf (activity.webView).pushEntryToHistory (PAGE);
		Bundle state = new Bundle ();
		controller.saveInstanceState (state);
		assertTrue (state.containsKey ("android:viewHierarchyState"));
		// recreate saves, destroys and rebuilds the activity; the new WebView must come back with
		// both entries and PAGE still current.
		WebBackForwardList history = controller.recreate ().get ().webView.copyBackForwardList ();
		assertEquals (2, history.getSize ());
		assertEquals (PAGE, history.getCurrentItem ().getUrl ());
	}

	@Test
	public void refreshShowsLoadingWhilePageLoadsAndReloads () {
		Html81269 activity = controller.setup ().get ();
		WebViewClient client = shadowOf (activity.webView).getWebViewClient ();
		// The client's callbacks are called by hand, since the shadow loads no page.
		client.onPageStarted (activity.webView, START, null);
		// An expanded action view on the refresh item is how loading is shown.
		assertTrue (activity.refreshItem.isActionViewExpanded ());
		// A menu built while a page loads shows the indicator at once.
		activity.invalidateOptionsMenu ();
		ShadowLooper.idleMainLooper ();
		assertTrue (activity.refreshItem.isActionViewExpanded ());
		client.onPageFinished (activity.webView, START);
		// Finishing the load collapses it again, and a click on the refresh item then reloads the
		// view once.
		assertFalse (activity.refreshItem.isActionViewExpanded ());
		shadowOf (activity).clickMenuItem (R.id.refresh);
		assertEquals (1, shadowOf (activity.webView).getReloadInvocations ());
	}

	@Test
	public void backWalksHistoryThenLeaves () {
		Html81269 activity = controller.setup ().get ();
		ShadowWebView webView = shadowOf (activity.webView);
		webView.pushEntryToHistory (START);
		webView.pushEntryToHistory (PAGE);
		// With two entries, back goes back one page instead of closing the screen. The second
		// press has nothing left to go back to and finishes the activity.
		pressBack (activity);
		assertEquals (1, webView.getGoBackInvocations ());
		assertFalse (activity.isFinishing ());
		pressBack (activity);
		assertTrue (activity.isFinishing ());
	}

	private static void pressBack (Html81269 activity) {
		// A full key press is a down event followed by an up event.
		activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void locationRequestIsDenied () {
		List<String> answers = new ArrayList<> ();
		// The callback records the origin and the decision; the client must answer false for this
		// origin.
		chrome ().onGeolocationPermissionsShowPrompt ("https://maps.example.org", (origin, allow, retain) -> answers.add (origin + " " + allow));
		assertEquals ("[https://maps.example.org false]", answers.toString ());
	}

	@Test
	public void quotaIsTwiceTheEstimate () {
		long[] granted = { 0 };
		// With an estimated size of 5000, the client grants 10000; the other sizes are passed as
		// 0.
		chrome ().onExceededDatabaseQuota (START, "db", 0, 5000, 0, quota -> granted[0] = quota);
		assertEquals (10000, granted[0]);
	}

	private WebChromeClient chrome () {
		// setup runs here, so a test that calls chrome must not set up the controller itself.
		return shadowOf (controller.setup ().get ().webView).getWebChromeClient ();
	}

	@Test
	public void pauseAndResumeReachTheWebView () {
		// Runs create and start only, so the WebView has not been resumed when the first check
		// runs.
		ShadowWebView webView = shadowOf (controller.create ().start ().get ().webView);
		assertFalse (webView.wasOnResumeCalled ());
		controller.resume ();
		assertTrue (webView.wasOnResumeCalled ());
		controller.pause ();
		assertTrue (webView.wasOnPauseCalled ());
	}
}
