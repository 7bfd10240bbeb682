/*
 * Covers what Splash does at launch after a stored login: ask for the PIN and go to Home, or send
 * the user back to Loginr. Two wrong PINs, a last-use day of yesterday, or more than the
 * ten-minute timeout since the last use each end at Loginr or with no PIN prompt. A missing
 * overlay permission is requested before anything else. clock fakes the time of day by moving the
 * default time zone, and relaunchAt1201 uses it to place the login and the relaunch a set number
 * of minutes apart.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import stubs.Backend;
import stubs.Host;

/** A kept login: Splash asks the PIN and opens Home, unless the PIN is wrong twice or the session expired. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void keptLoginAsksThePinThenOpensHome() {
		Host.login();
		Host.launch();
		// 1234 is the PIN of the stored login, the same one the center receives in the other
		// tests.
		Host.answer(Host.dialog("Masukkan Pin", 15), "1234", "OK");
		assertEquals(Home.class, Host.next(10).getClass());
	}

	@Test
	public void wrongPinTwiceSendsBackToLogin() {
		Host.login();
		Host.launch();
		Host.answer(Host.dialog("Masukkan Pin", 15), "9999", "OK");
		// The first wrong PIN only asks again; the second leads to a dialog that sends the user to
		// log in again.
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
		// No PIN dialog may appear within 8 seconds, because the expired session skips straight to
		// Loginr.
		assertFalse(Host.idle(() -> Host.dialog("Masukkan Pin", 0) != null, 8));
		assertEquals(Loginr.class, Host.next(10).getClass());
	}

	/** The overlay is not allowed yet: Splash asks for it and goes on once the user allows it. */
	@Test
	public void overlayAllowedInSettingsGoesOn() {
		Backend.start();
		Host.phone();
		ShadowSettings.setCanDrawOverlays(false);
		Activity splash = Host.launch();
		// Splash opens the overlay-permission settings page; the test takes that intent and hands
		// it back as a result once the permission is granted.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals(Loginr.class, Host.next(10).getClass());
	}

	/** Agent K0130 logs in (its last use) at the given minute of the day and opens the app again at 12:01. */
	private static Dialog relaunchAt1201(int lastUse, int seconds) {
		// Saved so that the zone set by clock is undone even when login or launch throws.
		TimeZone zone = TimeZone.getDefault();
		try {
			clock(lastUse);
			Host.login();
			clock(12 * 60 + 1);
			Host.launch();
			return Host.dialog("Masukkan Pin", seconds);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The phone's clock reads the given minute of the day (its time zone moves). */
	static void clock(int minuteOfDay) {
		// The current UTC minute of the day; the zone offset is its difference from the wanted
		// minute. For example, at 10:00 UTC (600) asking for 11:57 (717) gives 117 minutes, a
		// UTC+01:57 zone, so local time reads 11:57.
		long utc = System.currentTimeMillis() / 60000 % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (minuteOfDay - utc) * 60)));
	}

	/** The 10-minute timeout counts minutes across an hour: 11:57 to 12:01 asks the PIN, 11:45 to 12:01 does not. */
	@Test
	public void idleTimeAcrossAnHourCountsMinutes() {
		// From minute 717 to 721 is four minutes, under the timeout, so the PIN is asked;
		// comparing only the minute-of-hour fields would give 1 − 57.
		Dialog pin = relaunchAt1201(11 * 60 + 57, 15);
		assertNotNull(pin);
		Host.answer(pin, "1234", "OK");
	}

	@Test
	public void idleOverTheTimeoutAcrossAnHourAsksNoPin() {
		// From minute 705 to 721 is sixteen minutes, past the ten-minute timeout, so no PIN dialog
		// may appear within 8 seconds.
		assertNull(relaunchAt1201(11 * 60 + 45, 8));
	}
}
