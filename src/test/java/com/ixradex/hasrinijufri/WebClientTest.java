/*
 * Feeds URLs to the WebViewClient that Html81269 installs and reads what the activity then started
 * or toasted. A true from shouldOverrideUrlLoading means the activity took the link itself; false
 * leaves it to the WebView. Robolectric records started intents without running other apps.
 * checkActivities(true) makes a start with no matching activity fail, which brings out the toast
 * paths.
 */
package com.ixradex.hasrinijufri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The links and downloads that Html81269's web client and download listener take. */
@RunWith (RobolectricTestRunner.class)
public class WebClientTest {
	// Built per test instance, so each test starts with a freshly set-up activity.
	private final Html81269 activity = Robolectric.buildActivity (Html81269.class, Html81269Test.launchIntent ()).setup ().get ();

	/** Each app link, the action it is started with and the URI that its flags keep. */
	private static final String[][] APP_LINKS = {
		{ "tel:555-0100#ext", Intent.ACTION_DIAL, "tel:555-0100#ext", "No dialer is available" },
		{ "mailto:a@example.org?subject=Hi#top", Intent.ACTION_VIEW, "mailto:a@example.org?subject=Hi", "No email client is configured" },
		{ "geo:1.5,2.5?q=park#top", Intent.ACTION_VIEW, "geo:1.5,2.5?q=park", "No app found to open the map location" },
		{ "market://details?id=a.b#top", Intent.ACTION_VIEW, "market://details?id=a.b#top", "No app found to open the market link" },
		{ "vnd.youtube:abc?t=1#top", Intent.ACTION_VIEW, "vnd.youtube:abc?t=1#top", "No app found to open the link" },
	};

	private boolean open (String url) {
		return shadowOf (activity.webView).getWebViewClient ().shouldOverrideUrlLoading (activity.webView, url);
	}

	// Takes the next recorded intent off the queue, or null when none is left, so each call sees a
	// different start.
	private Intent started () {
		return shadowOf (activity).getNextStartedActivity ();
	}

	@Test
	public void appLinksGoToOtherApps () {
		for (String[] link : APP_LINKS) {
			assertTrue (open (link[0]));
			Intent intent = started ();
			assertEquals (link[1], intent.getAction ());
			// The expected data shows which parts each link keeps: tel keeps its fragment, mailto
			// and geo drop theirs, and market and vnd.youtube keep the whole link.
			assertEquals (link[2], intent.getDataString ());
		}
	}

	@Test
	public void appLinksWithNoAppToastTheirOwnMessage () {
		// From here startActivity throws ActivityNotFoundException for intents that nothing
		// resolves, and the activity answers with the toast for that kind of link.
		shadowOf (activity.getApplication ()).checkActivities (true);
		for (String[] link : APP_LINKS) {
			assertTrue (open (link[0]));
			assertEquals (link[3], ShadowToast.getTextOfLatestToast ());
		}
		assertNull (started ());
	}

	@Test
	public void andromoLinkStartsItsIntent () {
		// Everything after the scheme is read as intent syntax: the SEND action and a target
		// package.
		assertTrue (open ("andromo:#Intent;action=android.intent.action.SEND;package=com.example.app;end"));
		Intent intent = started ();
		assertEquals (Intent.ACTION_SEND, intent.getAction ());
		assertEquals ("com.example.app", intent.getPackage ());
	}

	@Test
	public void brokenAndromoLinkToastsItsName () {
		// i.count=x asks for an int extra that x cannot supply, so the intent cannot be parsed;
		// the toast shows the link with %20 decoded.
		assertTrue (open ("andromo://open%20app#Intent;i.count=x;end"));
		assertEquals ("Failed to open andromo://open app#Intent;i.count=x;end", ShadowToast.getTextOfLatestToast ());
		assertNull (started ());
	}

	@Test
	public void ordinaryLinksLoadInTheView () {
		assertFalse (open ("https://www.example.org/"));
		assertFalse (open (Html81269Test.PAGE));
		// about:blank is kept from the view, and afterwards the last URL the view was told to load
		// is PAGE.
		assertTrue (open ("about:blank"));
		assertEquals (Html81269Test.PAGE, shadowOf (activity.webView).getLastLoadedUrl ());
		assertTrue (open (""));
		assertNull (started ());
	}

	@Test
	public void blankPageRelaunchesTheLastAppLink () {
		open ("tel:555-0100");
		// Clears the first start so the check below sees only the relaunch.
		started ();
		assertTrue (open ("about:blank"));
		assertEquals ("tel:555-0100", started ().getDataString ());
	}

	@Test
	public void downloadGoesToAnAppForItsType () {
		// The arguments are URL, user agent, content disposition, MIME type and length; the intent
		// carries the URL and the type together.
		shadowOf (activity.webView).getDownloadListener ().onDownloadStart ("https://example.org/a.pdf", "agent", "", "application/pdf", 10);
		Intent intent = started ();
		assertEquals ("application/pdf", intent.getType ());
		assertEquals ("https://example.org/a.pdf", intent.getDataString ());
	}

	@Test
	public void downloadWithNoAppForItsTypeOpensTheUrl () throws Exception {
		shadowOf (activity.getApplication ()).checkActivities (true);
		ComponentName browser = new ComponentName ("browser", "browser.Browser");
		IntentFilter links = new IntentFilter (Intent.ACTION_VIEW);
		links.addCategory (Intent.CATEGORY_DEFAULT);
		links.addDataScheme ("https");
		// A browser that takes https VIEW intents without a type, so the untyped fallback resolves
		// while a typed intent for application/x-unknown does not.
		shadowOf (activity.getPackageManager ()).addActivityIfNotPresent (browser);
		shadowOf (activity.getPackageManager ()).addIntentFilterForActivity (browser, links);
		shadowOf (activity.webView).getDownloadListener ().onDownloadStart ("https://example.org/a.bin", "agent", "", "application/x-unknown", 10);
		Intent intent = started ();
		// The fallback drops the type and keeps only the URL.
		assertNull (intent.getType ());
		assertEquals ("https://example.org/a.bin", intent.getDataString ());
	}
}
