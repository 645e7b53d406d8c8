/*
 * Hosts a WebView page screen that loads bundled or configured content and routes each link either
 * into the view or out to another app. WebClient inspects every navigation: intent URLs and the
 * tel, mailto, geo, market and vnd.youtube schemes become Android intents, while other addresses
 * load in place. It records the last address in lastUrl so that a later about:blank load can
 * replay it. ChromeClient answers page geolocation prompts, parking the WebView callback in
 * pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult or the
 * rationale dialog settles it. The activity lifecycle methods forward pause and resume to the
 * WebView, toggle cookie syncing, and save or restore the page history.
 */
package com.ixradex.hasrinijufri;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html81269 extends AndromoActivity {
	/** Last URL seen by the web client; replayed when about:blank is loaded
	 * after an intent has been launched. */
	private String lastUrl;
	
	/**
	 * Decides for each navigation whether the WebView loads it (handler returns false) or whether
	 * the app handles it (returns true). It also drives the loading flag and the refresh menu
	 * item.
	 */
	private final class WebClient extends WebViewClient {
		WebClient () {
			super ();
			// Each new client clears lastUrl, so a replay never reuses an address recorded by an
			// earlier client.
			lastUrl = "";
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest wrRequest) {
			// Newer platforms pass the request as a Uri, so it goes straight to the shared
			// handler.
			return handleUrl (view, wrRequest.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and then blocked by returning true, so the view
			// loads nothing for it.
			if (url != null && !url.equals("")) {
				return handleUrl (view, Uri.parse(url));
			} else {
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Branch order matters: intent URLs are tested first, then the fixed schemes, then the
		 * external-open mode, then the two special addresses, and finally the default. A URL that
		 * matches an earlier branch never reaches a later one.
		 */
		private boolean handleUrl (WebView view, Uri request)
		{				
			boolean alreadyHandled = true;
			
			String scheme = request.getScheme ();
			String newUrl = null;
			String storedUrl = request.toString ();
			
			// A launch failure only shows a toast. Either way lastUrl keeps the request, so an
			// about:blank load that follows can dispatch it again.
			if (UrlChecks.isIntentUrl (request)) {
				if (IntentLauncher.launch (Html81269.this, request)) {
					// Do nothing
				} else {
					Toast.makeText (getApplicationContext(), 
							getString (R.string.failed_to_open_url, UrlChecks.displayName (request)), 
							Toast.LENGTH_SHORT).show ();
				}
				lastUrl = request.toString ();
			} else if ("tel".equals (scheme)) {
				// A link such as tel:5551234 opens the dial action, not a direct call. The
				// combined flags go to IntentBuilder.buildUri, and launchIntent updates lastUrl
				// itself.
				int flags = IntentBuilder.STANDARD_FLAGS |
						0x38;
				launchIntent(Intent.ACTION_DIAL, 
						IntentBuilder.buildUri (request, flags), 
						R.string.dialer_not_available);
			} else if ("mailto".equals (scheme)) {
				int flags = IntentBuilder.STANDARD_FLAGS | 
						8 |
						0x20;
				launchIntent(Intent.ACTION_VIEW,
						IntentBuilder.buildUri (request, flags), 
						R.string.no_email_clients_configured);
			} else if ("geo".equals (scheme)) {
				int flags = IntentBuilder.STANDARD_FLAGS | 
						8 |
						0x20;
				launchIntent(Intent.ACTION_VIEW,
						IntentBuilder.buildUri (request, flags), 
						R.string.no_app_found_to_open_map_location);
			} else if ("market".equals (scheme)) {
				int flags = IntentBuilder.MARKET_FLAGS | 
						0x38;
				launchIntent(Intent.ACTION_VIEW,
						IntentBuilder.buildUri (request, flags), 
						R.string.no_app_found_to_open_market_link);
			} else if ("vnd.youtube".equals (scheme)) {
				// Unlike the other schemes, YouTube links are built without extra flags.
				launchIntent(Intent.ACTION_VIEW,
						IntentBuilder.buildUri (request),
						R.string.no_app_found_to_open_url);
			} else if (openExternally) {
				// Non-local addresses are sent to another app, and local ones fall through to the
				// WebView. result stays null until buildUri succeeds, which lets the catch block
				// tell how far the attempt got.
				Uri result = null;
				try {
					if (!UrlChecks.isLocalUrl (request)) {
						result = IntentBuilder.buildUri (request);
						newUrl = result.toString ();
						try {
							// Only a missing handler app is caught here. Any other exception
							// reaches the outer catch, which reports a failure.
							IntentLauncher.openUrl (view.getContext (), newUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText (getApplicationContext(), 
									R.string.no_app_found_to_open_url, 
									Toast.LENGTH_SHORT).show ();
						}
						lastUrl = newUrl;
					} else {
						// Local pages stay in the web view
						lastUrl = storedUrl;
						alreadyHandled = false;
					}
				} catch (Exception e) {
					if (UrlChecks.isLocalUrl (request)) {
						Toast.makeText (getApplicationContext(), 
								getString (R.string.failed_to_open_url, UrlChecks.formatUrl (UrlChecks.displayName (request))), 
								Toast.LENGTH_SHORT).show ();
						lastUrl = storedUrl;
					} 
					else if (result != null) {
						Toast.makeText (getApplicationContext(), 
								getString (R.string.failed_to_open_url, UrlChecks.displayName (result)), 
								Toast.LENGTH_SHORT).show ();
						lastUrl = newUrl;
					}
					else {
						Toast.makeText (getApplicationContext(), 
								getString (R.string.failed_to_open_url, UrlChecks.displayName (request)), 
								Toast.LENGTH_SHORT).show ();
						lastUrl = storedUrl;
					}
				}
			} else if ("file:///android_asset/webkit/".equals (storedUrl)) {
				alreadyHandled = false;
			} else if ("about:blank".equalsIgnoreCase(storedUrl)) {
				Uri lastUri = Uri.parse (lastUrl);
				boolean intentHandled = (lastUri != null && ("andromo".equals (lastUri.getScheme ()) ||
						"tel".equals (lastUri.getScheme ()) ||
						"mailto".equals (lastUri.getScheme ()) ||
						"geo".equals (lastUri.getScheme ()) ||
						"market".equals (lastUri.getScheme ()) ||
						"vnd.youtube".equals (lastUri.getScheme ())));
				if (intentHandled) {
					// The recursive call's return value is ignored, because about:blank itself is
					// always reported as handled below.
					handleUrl (view, lastUri);
				} else {
					view.loadUrl (lastUrl);
				}
				alreadyHandled = true;
			} else {
				// Default case: remember the address and let the WebView load it.
				lastUrl = storedUrl;
				alreadyHandled = false;
			}
			
			return alreadyHandled;
		}
		
		/**
		 * The URI is recorded before launching, so even a failed launch is remembered for replay.
		 * Any exception shows the given toast unless the id is 0. The method returns true only
		 * when startActivity succeeds, though the callers shown ignore the result.
		 */
		private boolean launchIntent (String action, Uri uri, int errorMessageId)
		{
			lastUrl = uri.toString ();
			boolean result = false;
			
			try {
				Intent intent = new Intent (action, uri);
				startActivity (intent);
				result = true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText (getApplicationContext (), errorMessageId, Toast.LENGTH_SHORT).show ();
				}
			}
			
			return result;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		}
		
		@Override
		public void onLoadResource (WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing loading here matters for onCreateOptionsMenu, which checks this flag to
			// decide whether to show the indicator on a menu created after the load began.
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView (refreshItem);
			}
			
			// Syncing after each finished page writes the session's cookies to storage.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks the start of a load. If the menu does not exist yet, onCreateOptionsMenu
			// re-applies the indicator later.
			loading = true;
			showLoadingIndicator ();
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	
	/**
	 * Handles storage quota requests and geolocation permission prompts raised by page scripts.
	 */
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota (String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota is granted at twice the page's estimate. For example, an estimate of 5 MB
			// is granted a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt (final String origin,
				GeolocationPermissions.Callback callback) {
			// When geolocation is off, the page is refused at once. Otherwise, if both location
			// permissions are already held, it is granted.
			if (geolocationEnabled) {
				boolean mustRequestPermission = false;
				
				// Check whether both location permissions are already granted
				if (ContextCompat.checkSelfPermission(Html81269.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || 
						ContextCompat.checkSelfPermission(Html81269.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					mustRequestPermission = true;
				}
				
				if (mustRequestPermission) {
					// The callback and origin are kept in fields because the answer comes later,
					// from the dialog or from onRequestPermissionsResult.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					
					// If the system suggests a rationale for either permission, a dialog explains
					// the request first. Cancel or back-out denies, and OK moves on to the system
					// request.
					if (ActivityCompat.shouldShowRequestPermissionRationale (Html81269.this, 
							Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale (Html81269.this, 
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
						
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int button) {
								switch (button) {
								case DialogInterface.BUTTON_NEGATIVE:
									pendingLocationCallback.invoke (pendingLocationOrigin, false, false);
									break;
									
								case DialogInterface.BUTTON_POSITIVE:
									// Request code 1 must match case 1 in
									// onRequestPermissionsResult, or the pending callback is never
									// answered.
									ActivityCompat.requestPermissions(Html81269.this, locationPermissions, 1);
									break;
								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener () {
							public void onCancel (DialogInterface dialog) {
								pendingLocationCallback.invoke (pendingLocationOrigin, false, false);
							}
						};
						
						new AlertDialog.Builder (Html81269.this)
							.setMessage (R.string.location_permission_request)
							.setPositiveButton (android.R.string.ok, listener)
							.setNegativeButton (android.R.string.cancel, listener)
							.setOnCancelListener (cancelListener)
							.create ().show ();
					} else {
						ActivityCompat.requestPermissions(Html81269.this, locationPermissions, 1);
					}
				} else {
					// You've already given permission - no need to ask again.
					callback.invoke (origin, true, false);
				}
			} else {
				// Geolocation disabled - respond according to spec by denying permission
				callback.invoke(origin, false, false);
			}
		}
	}

	MenuItem refreshItem;
	/**
	 * -1 means no theme has been chosen yet, so onCreate fetches one from ThemeHelper.
	 */
	int themeStyle = -1;
	WebView webView;
	
	private int pendingRequestCode = -1;
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	
	private boolean openExternally = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	/**
	 * These two fields stay set from the permission prompt until onRequestPermissionsResult
	 * answers and clears them.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker ();
	
	/**
	 * Invokes a no-argument WebView method by name through reflection. If the method is missing or
	 * cannot be called, the exception is swallowed and nothing happens.
	 */
	private void callWebViewMethod (final String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod (methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/**
	 * Expanding the refresh item marks a load in progress, and onPageFinished collapses it again.
	 */
	protected final void showLoadingIndicator () {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView (refreshItem);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics ()
	{
		return getString (R.string.Html81269_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics ()
	{
		return "HTML Archive";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable (this, "material");
	}



	@Override
	protected boolean isToolbarEnabled () {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	if (themeStyle == -1) {
    		themeStyle = ThemeHelper.getThemeStyle (this);
    	}
    	
        setToolbarTitle (R.string.Html81269_activity_title);
    	
    	// Turn on cookies
    	CookieSyncManager.createInstance(this);
        
    	// Get a reference to the web view we'll be using
    	webView = findViewById(R.id.webView1);
    	
    	// Chrome client handles database quota and geolocation prompts
    	webView.setWebChromeClient(new ChromeClient ());
    	// The WebView setting is only turned on with the flag, and ChromeClient checks the same
    	// flag before answering prompts.
    	if (geolocationEnabled) {
    		webView.getSettings().setGeolocationEnabled(true);
    	}
    	
    	// Handle URL loading and page progress
    	webView.setWebViewClient(new WebClient ());
    	
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
    	webView.getSettings().setDatabaseEnabled(true);
    	// The database folder path is built under the app's own package data directory.
    	webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    	webView.getSettings().setDomStorageEnabled(true);
    	// Mixed-content compatibility mode and third-party cookies are only set on Lollipop and
    	// later, where these calls exist.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		webView.getSettings().setMixedContentMode (WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    	}
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
    	{
    		webView.getSettings().setPluginState (WebSettings.PluginState.ON);
    	}
    	// All zoom-related settings follow zoomEnabled. The on-screen zoom buttons stay hidden
    	// while pinch zoom still works.
    	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.getSettings().setSupportZoom(zoomEnabled);
    	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);
    	// A download is first offered to any app that can view its MIME type. If no such app
    	// exists, the raw URL is handed to IntentLauncher.
    	webView.setDownloadListener(new DownloadListener () {
    		public void onDownloadStart (final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength)
    		{
    			Intent i = new Intent (Intent.ACTION_VIEW);
    			i.setDataAndType(Uri.parse(url), mimeType);
    			try 
    			{
    				startActivity (i);
    			} 
    			catch (ActivityNotFoundException e) 
    			{
    				// Couldn't open with intent, fall back to opening the URL directly
    				IntentLauncher.openUrl (webView.getContext(), url);
    			}
    		}
    	});
    	
    	String navigationPage = "";
    	Intent intent = getIntent ();
    	if (intent != null)
    	{
    		navigationPage = intent.getStringExtra("com.ixradex.hasrinijufri.NAVIGATION_PAGE");
    	}
    	if (navigationPage != null && !navigationPage.equals(""))
    	{
    		webView.loadUrl("file:///android_asset/Html81269" + navigationPage);
    	}
    	else if (savedInstanceState != null)
    	{
    		webView.restoreState(savedInstanceState);
    	}
    	else
    	{
    		webView.loadUrl(getString(R.string.Html81269_webview_content));
    	}
    	
        // Load advert
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.webview_options_menu, menu);
    	refreshItem = menu.findItem (R.id.refresh);
    	// A page may start loading before the menu exists, so the indicator is re-applied once
    	// refreshItem is known.
    	if (loading) {
    		showLoadingIndicator ();
    	}
    	
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	// Back first walks the WebView's own history, and leaves the activity only when there is
    	// nothing left to go back to.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack ()) {
    		webView.goBack();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
            	if (webView != null) {
            		webView.reload ();
            	}
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    	
    	// Pauses the WebView through reflection and stops cookie syncing until onResume starts it
    	// again.
    	callWebViewMethod("onPause");

    	CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    	case 1:
    		// Permission is granted only if every result is granted. For example, results of
    		// [GRANTED, DENIED] give false, and an empty array also gives false.
    		if (pendingLocationCallback != null && pendingLocationOrigin != null) {
	    		boolean permissionGranted = false;
	    		if (grantResults.length > 0) {
					permissionGranted = true;
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
							break;
						}
					}
				}
	    		
	    		pendingLocationCallback.invoke(pendingLocationOrigin, permissionGranted, false);
	
	    		pendingLocationCallback = null;
	    		pendingLocationOrigin = null;
	    		return;
    		}
    		
    	// Code 1 with no pending callback falls through to here, as does any other request code.
    	default:
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
    	
    	callWebViewMethod("onResume");
    	
    	CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The saved WebView history is what onCreate's restoreState reads back when no navigation
    	// page extra is present.
    	webView.saveState(outState);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
}
