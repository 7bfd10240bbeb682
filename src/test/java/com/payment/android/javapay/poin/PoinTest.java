/*
 * Tests the points screens reached from grid index 8. One screen is a per-product points table;
 * the other is a reward catalogue whose TUKAR buttons are enabled only when the agent has enough
 * points. The first test compares the shown balance with the stub member's points and checks that
 * an exchange takes the item's cost off. The second test writes MyXMPP's received-message field
 * directly to push the catalogue into its error dialog.
 */
package com.payment.android.javapay.poin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.MyXMPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Home → Poin: points per product (h=produk_poin), then the catalogue (h=katalog_poin) and an exchange. */
@RunWith(RobolectricTestRunner.class)
public class PoinTest {

	private static Activity open(Activity home, String item) {
		Host.tapItem(home, R.id.gv_payment, 8);
		Host.pick(item);
		return Host.next(10);
	}

	/** The TUKAR button of the catalogue row with this code. */
	private static Button tukar(TableLayout t, String kode) {
		// Starts at 1 to skip the header row; column 0 holds the code and column 3 the button.
		for (int i = 1; i < t.getChildCount(); i++) {
			TableRow r = (TableRow) t.getChildAt(i);
			if (((TextView) r.getChildAt(0)).getText().toString().equals(kode)) return (Button) r.getChildAt(3);
		}
		throw new AssertionError("no row " + kode);
	}

	@Test
	public void produkListsPointsAndKatalogExchangesThem() {
		Activity home = Host.login();
		Activity produk = open(home, "Poin per Produk");
		// Host.texts puts one cell per line, so a product row reads as its name followed by its
		// point values.
		assertTrue(Host.idle(() -> Host.texts(produk.getWindow().getDecorView()).contains("PAKET INTERNET\n2\n3\n"), 10));
		assertTrue(Host.texts(produk.getWindow().getDecorView()).startsWith("TRANSAKSI\nTG/SMS/GT\nJavaPay\nPULSA 5.000 - 20.000\n1\n2\n"));

		// Points are read before the catalogue opens so that the exchange can be checked as an
		// exact drop of 100.
		int poin = Data.byKode("K0130").poin;
		Activity katalog = open(home, "Katalog Hadiah");
		TextView tv = (TextView) katalog.findViewById(R.id.tv_cek);
		assertTrue(Host.idle(() -> tv.getText().length() > 0, 30));
		assertEquals("Poin Anda : " + poin, tv.getText().toString());
		// The balance is only shown after the screen has sent SALDO to the center.
		assertTrue(Center.taken().contains("K0130 SALDO"));
		TableLayout t = (TableLayout) katalog.findViewById(R.id.tb_status);
		// 240 points is more than the agent has: that TUKAR is off
		assertFalse(tukar(t, "PLS25").isEnabled());
		tukar(t, "PLS10").performClick();
		Host.answer(Host.dialog("Anda Yakin Tukar PULSA 10.000 Sejumlah 100 POIN?", 5), null, "TUKAR");
		// The screen finishes as soon as the exchange is confirmed, before the command has
		// necessarily reached the center, so the two are awaited separately.
		assertTrue(Host.idle(katalog::isFinishing, 5));
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 POIN.BELI.PLS10.1234"), 10));
		assertEquals(poin - 100, Data.byKode("K0130").poin);
	}

	@Test
	public void katalogShowsABalanceReplyWithoutPoints() {
		Activity home = Host.login();
		// A placeholder that cannot match the wait below, so that wait passes only once a fresh
		// reply from the center has been written.
		MyXMPP.setReceivedMsg("-");
		open(home, "Katalog Hadiah");
		// the center's balance is in: before the screen's next poll (1 s) the reply it reads is an error instead
		assertTrue(Host.idle(() -> MyXMPP.getReceivedMsg().startsWith("K0130 - "), 10));
		MyXMPP.setReceivedMsg("CEK GAGAL, SISTEM SEDANG SIBUK");
		assertNotNull(Host.dialog("CEK GAGAL, SISTEM SEDANG SIBUK", 10));
	}
}
