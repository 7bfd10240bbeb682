/*
 * Buys one package on each of the three tiles of the grid behind Home's tile 3, then checks
 * History; a second test types the numbers in international form. Each job row gives the tile, the
 * package code, its spinner index and a destination number. Because the spinner fills from the
 * center, the test waits until that index exists before selecting it. A purchase must close both
 * screens, show a toast that it is in progress, reach the center as code.1.number.1234 and lower
 * the balance by Data.price of the code.
 */
package com.payment.android.javapay.paketbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;

import database.tbHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Home → Paket BlackBerry → Indosat, XL, Axis: a package, a number, BELI, confirm; the center sells it. */
@RunWith(RobolectricTestRunner.class)
public class BbTest {

	@Test
	public void eachTileSellsItsPackage() {
		Activity home = Host.login();
		// tile, package, its place in the list, a number of that provider
		String[][] jobs = {{"0", "IBB30", "0", "085712345678"}, {"1", "XBB7", "1", "087812345678"},
				{"2", "ABB30", "0", "083812345678"}};
		for (String[] j : jobs) {
			Host.tapItem(home, R.id.gv_payment, 3);
			Activity bb = Host.next(10);
			Host.tapItem(bb, R.id.gv_payment, Integer.parseInt(j[0]));
			Activity paket = Host.next(10);
			Spinner s = (Spinner) paket.findViewById(R.id.s_provider);
			// The spinner fills later, so the test waits until it holds more items than the index
			// it will select.
			assertTrue(Host.idle(() -> s.getCount() > Integer.parseInt(j[2]), 20));
			if (j[1].equals("XBB7")) {
				// an Indosat number on the XL screen
				Host.type(paket, R.id.et_nomortujuan, "085612345678");
				Host.answer(Host.dialog("Awalan 0856 tidak dapat diisi Paket BB XL", 5), null, "OK");
				// The rejected prefix clears the field and leaves BELI disabled until a valid
				// number is typed.
				assertEquals("", ((EditText) paket.findViewById(R.id.et_nomortujuan)).getText().toString());
				assertFalse(paket.findViewById(R.id.b_beli).isEnabled());
			}
			s.setSelection(Integer.parseInt(j[2]));
			Host.type(paket, R.id.et_nomortujuan, j[3]);
			// Read just before buying, so the drop can be matched to this package's price.
			long saldo = Data.byKode("K0130").saldo;
			Host.tap(paket.getWindow().getDecorView(), "BELI");
			// The confirm must name the selected package and the number.
			Host.answer(Host.dialog("Anda Yakin Membeli Paket BlackBerry " + s.getSelectedItem() + " Ke " + j[3] + "?", 5), null, "BELI");
			// Both the package screen and its grid must finish, which leaves Home ready for the
			// next job.
			assertTrue(Host.idle(() -> paket.isFinishing() && bb.isFinishing(), 10));
			assertEquals("Transaksi " + j[1] + " " + j[3] + " sedang diproses", ShadowToast.getTextOfLatestToast());
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + j[1] + ".1." + j[3] + ".1234"), 10));
			assertEquals(saldo - Data.price(j[1]), Data.byKode("K0130").saldo);
		}
		tbHistory th = new tbHistory(home);
		th.open();
		th.selectHistoryall();
		// History keeps each command with the literal pin in place of the PIN.
		for (String[] j : jobs) assertTrue(th.getAlMessage().toString().contains(j[1] + ".1." + j[3] + ".pin"));
		th.close();
	}

	@Test
	public void aNumberWithCountryCodeAndSpaceGoesOutWithItsZero() {
		Activity home = Host.login();
		String[][] jobs = {{"0", "IBB30", "0", "085787654321"}, {"1", "XBB7", "1", "087887654321"}, {"2", "ABB30", "0", "083887654321"}};
		for (String[] j : jobs) {
			Host.tapItem(home, R.id.gv_payment, 3);
			Host.tapItem(Host.next(10), R.id.gv_payment, Integer.parseInt(j[0]));
			Activity paket = Host.next(10);
			Spinner s = (Spinner) paket.findViewById(R.id.s_provider);
			assertTrue(Host.idle(() -> s.getCount() > Integer.parseInt(j[2]), 20));
			s.setSelection(Integer.parseInt(j[2]));
			// For example "+62 85787654321"; the field must rewrite it as 085787654321, the
			// country code and space replaced by a leading zero.
			Host.type(paket, R.id.et_nomortujuan, "+62 " + j[3].substring(1));
			assertEquals(j[3], ((EditText) paket.findViewById(R.id.et_nomortujuan)).getText().toString());
			Host.tap(paket.getWindow().getDecorView(), "BELI");
			// Only the tail of the confirm is matched, since the first test already checks the
			// package's name.
			Host.answer(Host.dialog(" Ke " + j[3] + "?", 5), null, "BELI");
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + j[1] + ".1." + j[3] + ".1234"), 10));
		}
	}
}
