/*
 * Copies chosen parts of a link into a new Uri, each part gated by one flag bit, with hierarchical
 * and opaque links taking separate branches.
 */
package com.ixradex.hasrinijufri;

import android.net.Uri;

/**
 * Rebuilds a page's link for the app that takes it. Each bit of the flags keeps one part: 0x1 the
 * scheme, 0x2 the authority, 0x4 the path, 0x8 the query, 0x10 the fragment and 0x20 the
 * scheme-specific part of an opaque link such as tel:, mailto: or geo:.
 */
final class IntentBuilder {
	static final int STANDARD_FLAGS = 0x1;
	static final int MARKET_FLAGS = 0x7;

	static Uri buildUri (Uri request) {
		// 0x3f sets all six bits, so every part is kept.
		return buildUri (request, 0x3f);
	}

	static Uri buildUri (Uri request, int flags) {
		Uri.Builder builder = new Uri.Builder ();
		if ((flags & 0x1) != 0) {
			builder.scheme (request.getScheme ());
		}
		if (request.isOpaque ()) {
			if ((flags & 0x20) != 0) {
				builder.encodedOpaquePart (request.getEncodedSchemeSpecificPart ());
			}
		} else {
			if ((flags & 0x2) != 0) {
				builder.encodedAuthority (request.getEncodedAuthority ());
			}
			if ((flags & 0x4) != 0) {
				builder.encodedPath (request.getEncodedPath ());
			}
			if ((flags & 0x8) != 0) {
				builder.encodedQuery (request.getEncodedQuery ());
			}
		}
		if ((flags & 0x10) != 0) {
			builder.encodedFragment (request.getEncodedFragment ());
		}
		return builder.build ();
	}
}
