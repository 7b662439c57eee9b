/*
 * Robolectric tests of the demo's wiring. The login and pay buttons open PayActivity on the
 * unpacked pages with the demo's order, and a failed update closes its progress dialog. bind keeps
 * a saved login only if its token fits this device and has not expired, and one pay-off bit turns
 * off one channel.
 */
package com.dorteno.mobile.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorteno.mobile.bolo.utils.Utils;
import com.dw.frzt.baidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoloTest extends SdkTest {

	@Test
	public void buttonsOpenTheLoginAndPayPages() {
		start();
		// start waits for the pages unpacked under files/bolosdk/files/UI, so both expected uris
		// are file URLs into that folder.
		String ui = "file://" + main.getFilesDir().getAbsolutePath() + "/bolosdk/files/UI/";

		main.findViewById(R.color.TextColorGray).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(ui + "login.html", login.getStringExtra("uri"));

		main.findViewById(R.color.ToastBgColor).performClick();
		assertEquals(ui + "pay.html", shadowOf(main).getNextStartedActivity().getStringExtra("uri"));
		assertEquals("test1122", Entry.getPayOrderId());
		assertEquals("test", Entry.getPayInfo().getString("title"));
		assertEquals(10, Entry.getPayMoney());
	}

	@Test
	public void aFailedUpdateHidesItsProgressBar() {
		// Nothing is expected to answer on port 1, so the update request fails. start() is not
		// called here, since it would set the working server again; later tests restore the
		// property through it.
		System.setProperty("bolo.server", "http://127.0.0.1:1");
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bindKeepsOnlyADeviceMatchedUnexpiredLogin() {
		// This is the token that createSTK("42") makes when the device id reads as empty. The
		// second case hashes another prefix, and the third case expired one second ago.
		String tk = Utils.MD5Hexdigest("" + 42);
		long future = System.currentTimeMillis() + 3600_000;
		storeLogin("player1", 42, tk, future);
		assertEquals("player1", Entry.getLoginedUC());
		assertEquals(tk, Entry.getLoginedTK());

		storeLogin("player1", 42, Utils.MD5Hexdigest("other-device" + 42), future);
		assertEquals("", Entry.getLoginedUC());

		storeLogin("player1", 42, tk, System.currentTimeMillis() - 1000);
		assertEquals("", Entry.getLoginedTK());
	}

	@Test
	public void aSetPayBitTurnsOnlyThatChannelOff() {
		Entry.bind(RuntimeEnvironment.getApplication(), 0x04);
		assertFalse(Entry.getAlipaySupported());
		assertTrue(Entry.getUNPaySupported() && Entry.getWXPaySupported() && Entry.getQQPaySupported());
	}

	private void storeLogin(String uc, long uv, String tk, long st) {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("BOLOSDK", Context.MODE_PRIVATE);
		sp.edit().putString("LOCAL_UC", uc).putLong("LOCAL_UV", uv).putString("LOCAL_TK", tk).putLong("LOCAL_ST", st).commit();
		start();
	}
}
