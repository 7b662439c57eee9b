/*
 * Base class for the Robolectric tests. start brings up the server while none is recorded, points
 * bolo.server at it, starts the demo, waits for its UI pages, and then installs a listener that
 * appends each login and pay result to this instance's lists. The static helpers reach
 * PayActivity's WebView and its fgsdk bridge, and they run the main looper, which answers from
 * background requests need before they are delivered.
 */
package com.dorteno.mobile.bolo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SdkServer;

/** Starts the demo against the server stand-in and records what reaches the app's listener. */
public abstract class SdkTest {
	static String server;

	/**
	 * Each entry holds the listener's arguments in order, for example {code, openid, token, param}
	 * for a login.
	 */
	final List<Object[]> logins = new ArrayList<>();
	final List<Object[]> pays = new ArrayList<>();
	MainActivity main;
	private ActivityController<PayActivity> shown;

	MainActivity start() {
		try {
			if (server == null) {
				server = SdkServer.start();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Set again on each start, so a test that pointed the property elsewhere does not break
		// the next start.
		System.setProperty("bolo.server", server);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> new File(main.getFilesDir(), "bolosdk/files/UI/login.html").exists());
		Bolo.setOnResultListener(new OnBoloResultListener() {
			public void onLogout() {
			}

			public void onLogined(int code, String openid, String token, String param) {
				logins.add(new Object[] { code, openid, token, param });
			}

			public void onPayed(int code, String orderid, String bolo_orderid, int money, String param, String reason) {
				pays.add(new Object[] { code, orderid, bolo_orderid, money, param, reason });
			}

			public void onPayChecked(int code) {
			}
		});
		return main;
	}

	/** Clicks a button of the demo and shows the PayActivity that it starts, once a finished one is destroyed. */
	PayActivity open(int button) {
		if (shown != null && shown.get().isFinishing()) {
			shown.destroy();
		}
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		shown = Robolectric.buildActivity(PayActivity.class, intent).setup();
		return shown.get();
	}

	static WebView web(PayActivity pa) {
		ViewGroup content = pa.findViewById(android.R.id.content);
		// This depends on the layout: the WebView is the first child of the first child of the
		// content view.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	static EntryJavascriptInterface fgsdk(PayActivity pa) {
		return (EntryJavascriptInterface) shadowOf(web(pa)).getJavascriptInterface("fgsdk");
	}

	static String page(PayActivity pa) {
		String url = shadowOf(web(pa)).getLastLoadedUrl();
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Clicks a button of the latest dialog. */
	static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Lets the work that the click posts run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the answers of background requests arrive. */
	static void await(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// At most 1000 rounds with a 10 ms sleep each, about ten seconds, before the test
			// fails with "timed out".
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
