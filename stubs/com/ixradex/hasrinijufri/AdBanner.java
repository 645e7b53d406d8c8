/*
 * Stand-in for the ad network's banner. The ad network is not rebuilt here: this shows no advert
 * and leaves the advert area hidden.
 */
package com.ixradex.hasrinijufri;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdBanner {
	static void load (Activity activity, LinearLayout adLayout, AdConfig.AdUnits adUnit) {
		adLayout.setVisibility (View.GONE);
	}
}
