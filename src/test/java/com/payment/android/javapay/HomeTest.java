/*
 * Runs from a logged-in Home. It walks every menu tile to its screen and then logs out, and it
 * reads Profil's balance, name and downline after UPDATE. It also checks that Profil's update
 * stays disabled three minutes after an update made just before the hour.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.payment.android.javapay.lain.Lain;
import com.payment.android.javapay.paketbb.Bb;
import com.payment.android.javapay.paketinet.Inet;
import com.payment.android.javapay.payment.Payment;
import com.payment.android.javapay.poin.Produk;
import com.payment.android.javapay.pulsa.Gsm;
import com.payment.android.javapay.tris.Tris;
import com.payment.android.javapay.voucher.Voucher;

import java.util.Locale;
import java.util.TimeZone;

import library.sessionXMPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Data;
import stubs.Host;

/** Home after login: its tiles open their screens, Keluar logs out; Profil asks the center. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void tilesOpenTheirScreensAndKeluarLogsOut() {
		Activity home = Host.login();
		// Each row holds a tile position, a picker item or null, and the expected screen; tile 4,
		// for example, opens a picker whose "Produk" leads to Payment.
		Object[][] tiles = {{0, null, Profil.class}, {1, "GSM", Gsm.class}, {2, null, Inet.class}, {3, null, Bb.class},
				{4, "Produk", Payment.class}, {5, null, Voucher.class}, {6, null, Tris.class}, {7, null, Lain.class},
				{8, "Poin per Produk", Produk.class}, {9, null, Struk.class}, {10, null, History.class},
				{11, "Promo", Info2.class}};
		for (Object[] t : tiles) {
			Host.tapItem(home, R.id.gv_payment, (Integer) t[0]);
			if (t[1] != null) Host.pick((String) t[1]);
			assertEquals(t[2], Host.next(10).getClass());
		}
		// Tile 12 is Keluar, the last of the thirteen tiles.
		Host.tapItem(home, R.id.gv_payment, 12);
		Host.answer(Host.dialog("Anda ingin Logout?", 5), null, "LOGOUT");
		assertTrue(Host.idle(home::isFinishing, 5));
		// Logout must leave the static connection held by sessionXMPP disconnected.
		assertFalse(sessionXMPP.getConnection().isConnected());
	}

	@Test
	public void profilShowsBalanceAndDownlineFromTheCenter() {
		Activity home = Host.login();
		Host.tapItem(home, R.id.gv_payment, 0);
		Activity profil = Host.next(10);
		Host.tap(profil.getWindow().getDecorView(), "UPDATE");
		TextView saldo = (TextView) profil.findViewById(R.id.tv_isisaldo);
		assertTrue(Host.idle(() -> saldo.getText().length() > 0, 30));
		// Locale.GERMANY groups thousands with dots, so a saldo of 1500000 must read "RP
		// 1.500.000".
		assertEquals(String.format(Locale.GERMANY, "RP %,d", Data.byKode("K0130").saldo), saldo.getText().toString());
		assertEquals("BUDI SANTOSO", ((TextView) profil.findViewById(R.id.tv_isinama)).getText().toString());
		assertTrue(((TextView) profil.findViewById(R.id.tv_isitdownline)).getText().toString().startsWith("2 ("));
	}

	/** Profil's 15-minute wait between updates counts minutes across an hour: updated at 11:58, at 12:01 it waits. */
	@Test
	public void profilWaitsFifteenMinutesAcrossAnHour() {
		// The default zone is saved here and restored in finally, so clock changes stay inside
		// this test.
		TimeZone zone = TimeZone.getDefault();
		try {
			// clock takes minutes since midnight: 11*60+58 is 718, which is 11:58, and 12*60+1 is
			// 721, which is 12:01, three minutes later.
			SplashTest.clock(11 * 60 + 58);
			Activity home = Host.login();
			Host.tapItem(home, R.id.gv_payment, 0);
			Activity profil = Host.next(10);
			Host.tap(profil.getWindow().getDecorView(), "UPDATE");
			assertTrue(Host.idle(() -> ((TextView) profil.findViewById(R.id.tv_isisaldo)).getText().length() > 0, 30));
			SplashTest.clock(12 * 60 + 1);
			Host.tapItem(home, R.id.gv_payment, 0);
			// Only 3 of the 15 minutes have passed, so the reopened Profil must have UPDATE
			// disabled.
			assertFalse(Host.next(10).findViewById(R.id.b_update).isEnabled());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
