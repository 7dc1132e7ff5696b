/*
 * Hosts a WebView that starts on a bundled asset page and keeps its history across activity
 * recreation. onCreate enables scripts, DOM storage and database storage. It then installs a
 * client that blanks the view and offers Home or Exit when a load fails, and sends clicked links
 * to other apps. The back key walks the WebView history and asks before finishing once none is
 * left. The first page is loaded only on a fresh start; after recreation, onRestoreInstanceState
 * refills the view.
 */
package com.dorrizo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
	private WebView webView;

	/**
	 * Base URL for the blank error page, so that page is treated as coming from this origin.
	 */
	private static final String START_PAGE = "http://www.start-page.example/";

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Network keeps this activity's application context for connectivity checks.
		Network.setContext(this); 
		setContentView(R.layout.main);
		
		this.webView = findViewById(R.id.webView);

		// An empty subclass gives the WebView the default chrome behaviour.
		this.webView.setWebChromeClient(new WebChromeClient() { });
		
		final WebSettings webSettings = this.webView.getSettings();

		//activate scripts
		webSettings.setJavaScriptEnabled(true);
		//allow caching
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//allow html5's DOMStorage
		webSettings.setDomStorageEnabled(true);
		
		//activate html5's offline-caching of sqlite database
		webSettings.setDatabaseEnabled(true);
		//set folder for offline-caching
		webSettings.setDatabasePath("/data/data/" + this.webView.getContext().getPackageName() + "/databases/");
		
		//override webViewClient
		this.webView.setWebViewClient(new WebViewClient() {
		    
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				//error
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        
		        // The page is blanked before the dialog appears, so the WebView's own error
		        // content stays hidden behind it.
		        showErrorpage();
		        
		        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
		        alertDialog.setTitle(getString(R.string.error));
		        alertDialog.setMessage(getString(R.string.errorOccurred));
		        
		        // Home reloads the bundled index page into the same WebView and keeps the error
		        // history.
		        alertDialog.setPositiveButton(getString(R.string.home), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface di, int i) {
		        		loadHome();
		        	}
		        });
		        alertDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface di, int i) {
		        		finish();
		        	}
		        });
		        alertDialog.show();
		    }
			// Links followed inside a page never load here. ACTION_VIEW hands them to another app,
			// and returning true cancels the load in this WebView. A link no app may take is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
			    try {
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    } catch (ActivityNotFoundException | FileUriExposedException e) {
			        e.printStackTrace();
			    }

			    return true;
			}
		});

		// When a bundle exists, the page comes from restoreState, which runs after onCreate.
		if (savedInstanceState == null) {
			this.webView.loadUrl("file:///android_asset/index.html");
		}


	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the WebView's back/forward list into the bundle; onRestoreInstanceState reads it
		// back.
		this.webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.webView.restoreState(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface once the window exists.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the exit item is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.exit:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        // With no history left, the back key asks for confirmation instead of finishing at
	        // once.
	        if (!webView.canGoBack()) {
	        	
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				  alertDialog.setTitle(getString(R.string.backPressed));
				  alertDialog.setMessage(getString(R.string.reallyExit));
				  
				  alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface d, int i) {
				      finish();
				  }
			  });
			  alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface d, int i) {
				  }
			  });
			  
			  alertDialog.show();
			  // Returning true consumes the key, so the activity stays open until Yes is chosen.
			  return true;
	        } else {
	            // Steps back one entry in the WebView's history.
	            webView.goBack();
	        }
	    }
	    // Reached for every key other than back, and after goBack.
	    return false;
	}
	
	//load home-page
	private void loadHome(){
		try {
	  	  	this.webView.loadUrl("file:///android_asset/index.html");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	//show empty page
	private void showErrorpage(){
		try {
		    // Loads an empty document under START_PAGE with an empty history URL.
		    this.webView.loadDataWithBaseURL(START_PAGE, "<html></html>", "text/html", "UTF-8", "");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
}
