/*
 * Lists where adverts may appear; CONTENT is the only place defined.
 */
package com.ixradex.hasrinijufri;

/** The app's advert settings. */
final class AdConfig {
	/** The places in the app where an advert can show. */
	enum AdUnits {
		CONTENT
	}
}
