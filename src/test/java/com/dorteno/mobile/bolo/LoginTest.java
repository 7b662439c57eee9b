/*
 * Robolectric tests of the login page against SdkServer: registering, guest login, the error page
 * for each failure, a restart that logs in again by the saved token until the server refuses it,
 * and Tencent login checks. Each test starts a fresh demo and login PayActivity, and reads results
 * from the lists filled by SdkTest's listener.
 */
package com.dorteno.mobile.bolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dw.frzt.baidu.R;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTest {
	/**
	 * Each test gets a random name, because the server in SdkTest's static field keeps accounts
	 * across tests and answers -5 to a name that was registered before.
	 */
	private final String uc = "u" + UUID.randomUUID().toString().substring(0, 8);
	private PayActivity login;

	@Before
	public void openLogin() {
		start();
		login = open(R.color.TextColorGray);
	}

	@Test
	public void registerLogsInAndSaves() {
		assertTrue(new File(URI.create(web(login).getUrl())).exists());
		fgsdk(login).Login(2, uc, "secret1", "");
		await(() -> !logins.isEmpty());
		assertEquals(0, logins.get(0)[0]);
		assertTrue(((String) logins.get(0)[1]).length() > 0);
		assertEquals(uc, Entry.getLoginedUC());
		assertTrue(login.isFinishing());
	}

	@Test
	public void guestIsSavedUnderItsSeed() {
		fgsdk(login).Login(3, "guest12345", "guest12345", "");
		button(DialogInterface.BUTTON_POSITIVE);
		await(() -> !logins.isEmpty());
		assertEquals(0, logins.get(0)[0]);
		// The saved name is 游客 followed by the server's seed, which counts up from 1, so the regex
		// allows no leading zero.
		assertTrue(Entry.getLoginedUC(), Entry.getLoginedUC().matches("游客[1-9][0-9]*"));
	}

	@Test
	public void failedLoginsShowTheirErrorPage() {
		fgsdk(login).Login(0, "short", "secret1", "");
		assertEquals("logininputerr.html", page(login));
		// The short name is refused before any request is sent, so no progress dialog is showing.
		assertFalse("no request", ShadowDialog.getLatestDialog().isShowing());

		fgsdk(login).Login(2, uc, "secret1", "");
		await(() -> !logins.isEmpty());
		// The successful registration finished the earlier PayActivity, so a new one is opened.
		login = open(R.color.TextColorGray);
		fgsdk(login).Login(2, uc, "secret1", "");
		await(() -> page(login).equals("regexistserr.html"));
		fgsdk(login).Login(0, uc, "wrong-password", "");
		await(() -> page(login).equals("logininputerr.html"));

		System.setProperty("bolo.server", "http://127.0.0.1:1");
		fgsdk(login).Login(0, uc, "secret1", "");
		await(() -> page(login).equals("systemerr.html"));
		assertEquals(1, logins.size());
	}

	@Test
	public void aNewStartKeepsTheLoginUntilTheServerRefusesItsToken() {
		fgsdk(login).Login(2, uc, "secret1", "");
		await(() -> !logins.isEmpty());

		start();
		login = open(R.color.TextColorGray);
		assertEquals("login_token.html", page(login));
		assertEquals(uc, fgsdk(login).GetLoginUC());
		fgsdk(login).LoginByTK();
		await(() -> logins.size() == 2);
		assertEquals(0, logins.get(1)[0]);

		// createSTK makes this token for this device, so bind keeps it, but the server holds no
		// record of it, so the token login fails.
		main.getSharedPreferences("BOLOSDK", 0).edit().putString("LOCAL_TK", Bolo.createSTK("99")).putLong("LOCAL_UV", 99).commit();
		start();
		login = open(R.color.TextColorGray);
		fgsdk(login).LoginByTK();
		await(() -> page(login).equals("logintokenerr.html"));
	}

	@Test
	public void tencentLoginIsVerified() {
		Entry.verifyTencentLogin(1, "qq-openid", "token", "refresh");
		await(() -> !logins.isEmpty());
		assertEquals(0, logins.get(0)[0]);
		assertEquals("qq-openid", logins.get(0)[1]);
		assertTrue(login.isFinishing());
		assertFalse(main.isFinishing());
	}
}
