/*
 * Covers the login form's paths: a normal login, a phone reporting no device id, an empty phone
 * number, a wrong password followed by an SMS reset and forced change, and a forced change to a
 * password containing "&".
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Data;
import stubs.Host;

/** First login: Splash → Loginr → ver.php → password → chat server → Home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void agentLogsInAndReachesHome() {
		assertEquals(Home.class, Host.login().getClass());
	}

	@Test
	public void phoneWithoutDeviceIdLogsIn() {
		// Host.deviceId is static and shared, so it is put back in finally.
		Host.deviceId = null;
		try {
			assertEquals(Home.class, Host.login().getClass());
		} finally {
			Host.deviceId = Host.IMEI;
		}
	}

	@Test
	public void emptyFieldIsRefused() {
		// The arguments are agent code, phone number and password; the empty phone field must
		// carry the error text.
		Activity login = Host.loginForm("K0130", "", "1234");
		assertEquals("Nomor HP harus diisi..", ((EditText) login.findViewById(R.id.et_nomorhp)).getError().toString());
	}

	@Test
	public void wrongPasswordThenResetThenForcedChange() {
		Host.loginForm("K0200", "081987654321", "5678");
		Host.answer(Host.dialog("password", 20), "salah", "OK");
		Host.answer(Host.dialog("Password yang Anda masukkan salah", 30), null, "RESET");
		// the reset password comes by SMS (the last 4 digits of the number + JM8), the app reads it into the
		// field, and it must be changed
		Dialog sms = Host.dialog("sudah di kirim", 20);
		EditText field = (EditText) Host.find(sms.getWindow().getDecorView(), v -> v instanceof EditText);
		// Polls because the SMS fills the field some time after the dialog opens.
		assertTrue(Host.idle(() -> field.getText().toString().equals("4321JM8"), 10));
		Host.answer(sms, null, "OK");
		// The same new password goes into both the change dialog and the repeat dialog.
		Host.answer(Host.dialog("Password harus diganti", 30), "baru4321", "OK");
		Host.answer(Host.dialog("ulangi password baru", 10), "baru4321", "OK");
		Host.answer(Host.dialog("Password Anda berhasil diubah", 20), null, "LANJUTKAN");
		assertEquals(Home.class, Host.next(30).getClass());
	}

	/** A new password with "&" in it reaches vero.php whole: the chat login with it opens Home. */
	@Test
	public void newPasswordWithAmpersandIsSentWhole() {
		Host.loginForm("K0131", "085712345678", "4321");
		// K0131 answers the password prompt with "ganti131JM8" and is then made to change it.
		Host.answer(Host.dialog("password", 20), "ganti131JM8", "OK");
		Host.answer(Host.dialog("Password harus diganti", 30), "baru&131", "OK");
		Host.answer(Host.dialog("ulangi password baru", 10), "baru&131", "OK");
		Host.answer(Host.dialog("Password Anda berhasil diubah", 20), null, "LANJUTKAN");
		assertEquals(Home.class, Host.next(30).getClass());
		// In a form-encoded request an unescaped "&" starts a new parameter, so a split value
		// would be stored as "baru"; the stored password must be the whole string.
		assertEquals("baru&131", Data.byKode("K0131").password);
	}
}
