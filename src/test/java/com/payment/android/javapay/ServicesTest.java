/*
 * Checks that a boot broadcast starts Services and that the running service turns the center's
 * messages into something the user sees. buy sends commands straight through MyXMPP with the
 * stored credentials, bypassing the purchase screens, and titles flattens the posted notification
 * titles so that the waits can search them. While the app is in the foreground a reply shows as a
 * dialog and is written to History. Once it is in the background, the next reply becomes a
 * notification instead.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import data.server;
import database.tbHistory;
import library.MyXMPP;
import library.Sharedpref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** BOOT_COMPLETED starts Services; it stores and shows the center's replies and the news. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private static void buy(Sharedpref sp, String command) {
		new MyXMPP().sendMessanges(server.getYmCenter(), command, sp.getImei(), sp.getTipe(), sp.getUsername(),
				sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
	}

	private static String titles(NotificationManager nm) {
		StringBuilder s = new StringBuilder();
		// All titles go into one string, so a single contains check finds a title wherever it was
		// posted.
		for (Notification n : shadowOf(nm).getAllNotifications()) s.append(n.extras.getString(Notification.EXTRA_TITLE)).append('|');
		return s.toString();
	}

	@Test
	public void bootStartsServicesWhichShowsRepliesAndNews() {
		Host.login();
		Host.foreground(true);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The condition is already true and the limit is zero, so this call is made only for
		// Host.idle's own work before the started service is inspected.
		Host.idle(() -> true, 0);
		// peekNextStartedService reads the service the receiver asked for without removing it;
		// Host.services then runs it.
		assertEquals(Services.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
		Host.services();
		try {
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The news shows as an Info Diterima notification even while the app is in the
			// foreground.
			assertTrue(Host.idle(() -> titles(nm).contains("Info Diterima"), 15));

			Sharedpref sp = new Sharedpref(app);
			buy(sp, "S5.1.081211112222." + sp.getPin());
			assertNotNull(Host.dialog("081211112222", 20));
			tbHistory th = new tbHistory(app);
			th.open();
			th.selectHistoryall();
			String rows = th.getAlMessage().toString();
			th.close();
			assertTrue(rows, rows.contains("SUKSES"));

			// With the app in the background, the second reply must become a notification counting
			// one message, not a dialog.
			Host.foreground(false);
			buy(sp, "S10.1.081211113333." + sp.getPin());
			assertTrue(Host.idle(() -> titles(nm).contains("1 Pesan Diterima"), 20));
		} finally {
			// In finally, so the service's loop stops even when an assertion above fails.
			Host.stopServices();
		}
	}
}
