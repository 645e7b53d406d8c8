/*
 * Sorts links by scheme and turns them into readable text or asset paths.
 */
package com.ixradex.hasrinijufri;

import android.net.Uri;

final class UrlChecks {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	/** The app's own scheme, whose links carry an intent to start. */
	static boolean isIntentUrl (Uri uri) {
		return "andromo".equals (uri.getScheme ());
	}

	/** A page of the app's own. */
	static boolean isLocalUrl (Uri uri) {
		// Any file: link counts, not only those under the assets folder.
		return "file".equals (uri.getScheme ());
	}

	/** The link as a person reads it, with percent-escapes decoded. */
	static String displayName (Uri uri) {
		return Uri.decode (uri.toString ());
	}

	/** A local page's path within the app's assets. */
	static String formatUrl (String url) {
		return url.startsWith (ASSET_PREFIX) ? url.substring (ASSET_PREFIX.length ()) : url;
	}
}
