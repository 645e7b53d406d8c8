/*
 * Starts other apps. launch turns an app-scheme link into an intent and reports whether it
 * started, while openUrl hands a URL to whichever app views it.
 */
package com.ixradex.hasrinijufri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentLauncher {
	/**
	 * Starts the intent that an andromo: link carries in the intent: link syntax. Any exception
	 * counts as failure.
	 */
	static boolean launch (Activity activity, Uri uri) {
		try {
			// Swaps the scheme for intent, the form parseUri reads: andromo:#Intent;action=…;end
			// becomes intent:#Intent;action=…;end.
			String link = "intent" + uri.toString ().substring (uri.getScheme ().length ());
			activity.startActivity (Intent.parseUri (link, Intent.URI_INTENT_SCHEME));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the URL in another app; an ActivityNotFoundException reaches the caller. */
	static void openUrl (Context context, String url) {
		context.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (url)));
	}
}
