/*
 * Runs the app as its launcher would: starts the server, points bolo.server at it, starts the
 * launcher activity, waits until login.html is unpacked, and logs the activity and the package.
 */
package com.dorteno.mobile.bolo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorteno.mobile.bolo.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SdkServer;

/** Starts the server stand-in and the app as the launcher would, under Robolectric, its host here (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.setProperty("bolo.server", SdkServer.start());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the package's launch intent, so the test names no activity itself.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity act = Robolectric.buildActivity(main, launch).setup().get();
		SdkTest.await(() -> new File(act.getFilesDir(), "bolosdk/files/UI/login.html").exists());
		Utils.log("started " + act.getLocalClassName() + " of " + app.getPackageName());
	}
}
