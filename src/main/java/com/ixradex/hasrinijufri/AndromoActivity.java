/*
 * Runs the setup shared by each screen. onCreate asks the subclass to set its layout. If the
 * subclass enables a toolbar, onCreate then installs the view with id toolbar as the action bar
 * and shows Up only when a parent is reachable. The parent comes from the subclass's list of class
 * names, and ParentChecker reads the same answer.
 */
package com.ixradex.hasrinijufri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the subclass's layout and makes its toolbar the action bar.
 * The analytics, window colour and detail-screen hooks are declared for the subclasses only.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	/** Tells whether a screen has a parent to go Up to. */
	public static class ParentChecker {
		public boolean isReachable (AndromoActivity activity, String navigationStyle) {
			// Reachable exactly when getSupportParentActivityIntent finds a class other than this
			// screen's own.
			return activity.getSupportParentActivityIntent () != null;
		}
	}

	protected abstract String getActivityTitleForAnalytics ();

	protected abstract String getActivityTypeForAnalytics ();

	protected abstract boolean getHandleCustomWindowColor ();

	public abstract String[] getParentClassNamesArray ();

	protected abstract boolean isDetailActivity ();

	protected abstract boolean isParentReachable ();

	protected abstract boolean isToolbarEnabled ();

	protected abstract void setContentView ();

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// Must run before the findViewById below, which looks the toolbar up in this layout.
		setContentView ();
		if (isToolbarEnabled ()) {
			setSupportActionBar (findViewById (R.id.toolbar));
			getSupportActionBar ().setDisplayHomeAsUpEnabled (isParentReachable ());
		}
	}

	protected void setToolbarTitle (int titleId) {
		// Needs an action bar, which onCreate sets up only when isToolbarEnabled is true.
		getSupportActionBar ().setTitle (titleId);
	}

	/** The parent is the first screen in getParentClassNamesArray other than this one. */
	@Override
	public Intent getSupportParentActivityIntent () {
		// With {"a.Main", "a.Detail"}, a.Main gets an intent for a.Detail and a.Detail gets one
		// for a.Main. An empty list, or one naming only this class, gives null and so no Up.
		for (String className : getParentClassNamesArray ()) {
			if (!className.equals (getClass ().getName ())) {
				return new Intent ().setClassName (this, className);
			}
		}
		return null;
	}
}
