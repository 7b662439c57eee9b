/*
 * Robolectric tests of the pay page. It shows the demo's order, loads only the SDK's own pages,
 * and reports the Alipay and plug-in outcomes to the listener. It asks before closing, reports a
 * refused order, and offers the wireless settings when offline.
 */
package com.dorteno.mobile.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dw.frzt.baidu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTest {
	private PayActivity pay;

	@Before
	public void openPay() {
		start();
		pay = open(R.color.ToastBgColor);
	}

	@Test
	public void thePayPageReadsTheOrder() {
		assertEquals("pay.html", page(pay));
		assertEquals("test", fgsdk(pay).GetPayTitle());
		assertEquals("test", fgsdk(pay).GetPayDesc());
		// The demo's money 10 reads as 0.1 on the page, a hundredth of the amount.
		assertEquals(0.1f, fgsdk(pay).GetPayMoney(), 0);
	}

	@Test
	public void onlyTheSdksOwnPagesLoadBesideTheBridge() {
		WebView w = web(pay);
		// An outside URL is kept out of the WebView and goes to another app through ACTION_VIEW.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://elsewhere.example/");
		assertEquals("pay.html", page(pay));
		assertEquals(Intent.ACTION_VIEW, shadowOf(pay).getNextStartedActivity().getAction());

		String own = shadowOf(w).getLastLoadedUrl().replace("pay.html", "paysuscess.html");
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, own);
		assertEquals("paysuscess.html", page(pay));
	}

	@Test
	public void alipayAnswersUnpaidAndClosesThePayScreen() {
		fgsdk(pay).Pay(2);
		await(() -> !pays.isEmpty());
		// Because the activity is finishing, AlipayInterface took its non-9000 branch and passed
		// the status and memo on.
		assertNotEquals(0, pays.get(0)[0]);
		assertNotNull(pays.get(0)[5]);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void thePlugInsAnswerIsShownAndAPaidOrderCompletes() {
		fgsdk(pay).Pay(1);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// IpaynowPlugin here answers respCode 02, which a toast shows while the pay screen stays
		// open.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作码：02"));
		assertFalse(pay.isFinishing());

		// Feeds a paid answer, respCode 00, in the same way the plug-in answers, and this opens
		// the success page.
		shadowOf(pay).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
		assertEquals("paysuscess.html", page(pay));
		fgsdk(pay).CompletePay();
		Object[] payed = pays.get(0);
		assertEquals(0, payed[0]);
		assertEquals("test1122", payed[1]);
		// The SDK's order id comes from the server's create call, which names each order bolo
		// followed by a counter.
		assertTrue(((String) payed[2]).startsWith("bolo"));
		assertEquals(10, payed[3]);
		assertEquals("", payed[4]);
		assertNull(payed[5]);
	}

	@Test
	public void closingAsksFirst() {
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A neutral answer reports nothing; the positive answer below reports -998 and closes the
		// screen.
		button(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(pays.isEmpty());

		fgsdk(pay).ClosePay();
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-998, pays.get(0)[0]);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void refusedOrUnconnectedPaysReportOrAsk() {
		// Money 0 makes the server refuse the order with code -1, which is passed on to the
		// listener.
		Bolo.pay("o1", "t", "d", 0, "", "");
		fgsdk(pay).Pay(2);
		await(() -> !pays.isEmpty());
		assertEquals(-1, pays.get(0)[0]);

		ConnectivityManager cm = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, paying asks first, and the positive answer opens the wireless
		// settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		fgsdk(pay).Pay(2);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(pay).getNextStartedActivity().getAction());
	}

	@Test
	public void paySelectorOpensThePayPage() {
		Bolo.login(null);
		assertEquals("login.html", page(pay));
		fgsdk(pay).PaySelector();
		assertEquals("pay.html", page(pay));
	}
}
