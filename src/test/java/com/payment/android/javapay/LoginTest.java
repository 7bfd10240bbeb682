package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Backend;
import stubs.Host;

/** First login: Splash → Loginr → ver.php → password → chat server → Home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Splash sends a new user to Loginr, where the agent types its id, number and pin. */
	static Activity loginForm(String kode, String hp, String pin) {
		Backend.start();
		Host.phone();
		Host.launch();
		Activity login = Host.next(15);
		assertEquals(Loginr.class, login.getClass());
		Host.type(login, R.id.et_idagen, kode);
		Host.type(login, R.id.et_nomorhp, hp);
		Host.type(login, R.id.et_pin, pin);
		Host.tap(login.getWindow().getDecorView(), "LOGIN");
		return login;
	}

	/** A full login as an agent of the stand-in data; returns Home. */
	static Activity login(String kode, String hp, String pin, String password) {
		loginForm(kode, hp, pin);
		Host.answer(Host.dialog("password", 20), password, "OK");
		Activity home = Host.next(30);
		assertEquals(Home.class, home.getClass());
		return home;
	}

	@Test
	public void agentLogsInAndReachesHome() {
		login("K0130", "081234567890", "1234", "rahasia130");
	}

	@Test
	public void emptyFieldIsRefused() {
		Activity login = loginForm("K0130", "", "1234");
		assertEquals("Nomor HP harus diisi..", ((EditText) login.findViewById(R.id.et_nomorhp)).getError().toString());
	}

	@Test
	public void wrongPasswordThenResetThenForcedChange() {
		loginForm("K0200", "081987654321", "5678");
		Host.answer(Host.dialog("password", 20), "salah", "OK");
		Host.answer(Host.dialog("Password yang Anda masukkan salah", 30), null, "RESET");
		// the reset password comes by SMS (the last 4 digits of the number + JM8) and must be changed
		Dialog sms = Host.dialog("sudah di kirim", 20);
		assertNotNull(sms);
		Host.answer(sms, "4321JM8", "OK");
		Host.answer(Host.dialog("Password harus diganti", 30), "baru4321", "OK");
		Host.answer(Host.dialog("ulangi password baru", 10), "baru4321", "OK");
		Host.answer(Host.dialog("Password Anda berhasil diubah", 20), null, "LANJUTKAN");
		assertEquals(Home.class, Host.next(30).getClass());
	}
}
