/*
 * Runs WebViewActivity under Robolectric and checks the browser behaviour the user sees. Each test
 * first starts the activity through the package's launcher intent. The tests then cover the home
 * page and WebSettings, links handed to other apps, the load-error dialog, back navigation and its
 * exit prompt, the menu exit, state restore after recreation, and Network.checkInternetConnection.
 * The helpers at the end use the shared controller, activity and webView fields set in launch.
 * They fake history, errors, key presses and dialog clicks through Robolectric shadows.
 */
package com.dorrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private static final String HOME = "file:///android_asset/index.html";
	private static final String PAGE = "https://www.example.com/";

	private ActivityController<WebViewActivity> controller;
	private WebViewActivity activity;
	private WebView webView;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.dorrizo");
		// Proves the manifest makes WebViewActivity the launcher entry before any behaviour is
		// tested.
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// setup() drives the activity through create, start and resume, so onCreate has already
		// loaded the home page.
		controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
	}

	@Test
	public void launchLoadsHomePage() throws Exception {
		assertEquals(HOME, webView.getUrl());
		// Opening the asset throws if index.html is not packaged, so this checks the home URL
		// points at a real file.
		activity.getAssets().open("index.html").close();
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.getDatabaseEnabled());
		assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
		assertEquals(activity.getString(R.string.app_name), activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		assertEquals(R.drawable.ic_launcher, activity.getApplicationInfo().icon);
	}

	@Test
	public void linkIsHandedToAnotherApp() {
		// A true result means the WebView does not load the link itself. Instead the activity
		// starts an ACTION_VIEW intent, and the page shown stays HOME.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(PAGE, started.getDataString());
		assertEquals(HOME, webView.getUrl());
		// From here Robolectric fails startActivity for intents no activity resolves. The next
		// call shows an unhandled link still returns true and leaves the home page without
		// crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/about.html"));
		assertEquals(HOME, webView.getUrl());
	}

	@Test
	public void loadErrorOffersHomeAndExit() {
		AlertDialog dialog = loadError();
		// The failed page is replaced by an empty HTML document.
		assertEquals("<html></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals(activity.getString(R.string.error), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.errorOccurred), shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE, R.string.home);
		assertEquals(HOME, webView.getUrl());
		assertFalse(activity.isFinishing());
		// A second error raises a fresh dialog, because the first was dismissed by its click.
		click(loadError(), DialogInterface.BUTTON_NEGATIVE, R.string.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWalksHistoryThenAsksToExit() {
		browse();
		// With HOME and PAGE in history, the first back goes back one page and shows no dialog.
		pressBack();
		assertEquals(HOME, webView.getUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// At the start of history, back asks to exit instead.
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.backPressed), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.reallyExit), shadowOf(dialog).getMessage());
		// Answering no leaves the activity running; the later yes finishes it.
		click(dialog, DialogInterface.BUTTON_NEGATIVE, R.string.no);
		assertFalse(activity.isFinishing());
		pressBack();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, R.string.yes);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuExitClosesApp() {
		MenuItem exit = shadowOf(activity).getOptionsMenu().findItem(R.id.exit);
		assertEquals(activity.getString(R.string.exit), exit.getTitle());
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationRestoresHistoryWithoutLoadingHome() {
		browse();
		Bundle state = new Bundle();
		// State is saved before teardown, as the system does before recreating.
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = Robolectric.buildActivity(WebViewActivity.class, activity.getIntent()).create(state);
		webView = controller.get().findViewById(R.id.webView);
		// When saved state is given, onCreate must not load the home page over it.
		assertNull(shadowOf(webView).getLastLoadedUrl());
		// Restoring state brings back both history entries, so PAGE is current and back is
		// possible.
		controller.start().restoreInstanceState(state);
		assertEquals(PAGE, webView.getUrl());
		assertTrue(webView.canGoBack());
	}

	@Test
	public void networkCheckNeedsConnectedNetwork() {
		// Robolectric's default active network counts as connected.
		assertTrue(Network.checkInternetConnection());
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Network.checkInternetConnection());
		shadowOf(manager).setActiveNetworkInfo(null);
		// No active network at all is also treated as offline.
		assertFalse(Network.checkInternetConnection());
	}

	private void browse() {
		// Adds two entries so getUrl reports PAGE and canGoBack is true.
		shadowOf(webView).pushEntryToHistory(HOME);
		shadowOf(webView).pushEntryToHistory(PAGE);
	}

	private AlertDialog loadError() {
		// Simulates a DNS failure for PAGE; the activity's client is expected to show an
		// AlertDialog.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", PAGE);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which, int label) {
		// Checks the button label before clicking, so a swapped positive and negative button fails
		// the test.
		assertEquals(activity.getString(label), dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Runs work posted by the click, such as dismissing or finishing, before the test asserts.
		shadowMainLooper().idle();
	}

	private void pressBack() {
		// Sends a full press, down then up, so back handling on either event is exercised.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
