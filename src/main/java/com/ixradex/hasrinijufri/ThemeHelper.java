/*
 * Reads the app's theme resource id from its ApplicationInfo.
 */
package com.ixradex.hasrinijufri;

import android.content.Context;

final class ThemeHelper {
	/** The theme resource that the manifest gives the app. */
	static int getThemeStyle (Context context) {
		return context.getApplicationInfo ().theme;
	}
}
