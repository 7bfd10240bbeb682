package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** A kept login: Splash asks the PIN and opens Home, unless the PIN is wrong twice or the session expired. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void keptLoginAsksThePinThenOpensHome() {
		Host.login();
		Host.launch();
		Host.answer(Host.dialog("Masukkan Pin", 15), "1234", "OK");
		assertEquals(Home.class, Host.next(10).getClass());
	}

	@Test
	public void wrongPinTwiceSendsBackToLogin() {
		Host.login();
		Host.launch();
		Host.answer(Host.dialog("Masukkan Pin", 15), "9999", "OK");
		Host.answer(Host.dialog("silahkan masukkan pin yang benar", 10), "9999", "OK");
		Host.answer(Host.dialog("Pin salah, silahkan LOGIN ulang", 10), null, "OK");
		assertEquals(Loginr.class, Host.next(10).getClass());
	}

	@Test
	public void expiredSessionDoesNotOpenHome() {
		Host.login();
		// the app was last used yesterday
		int yesterday = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
		RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit()
				.putInt("logdate", yesterday).commit();
		Host.launch();
		assertFalse(Host.idle(() -> Host.dialog("Masukkan Pin", 0) != null, 8));
	}
}
