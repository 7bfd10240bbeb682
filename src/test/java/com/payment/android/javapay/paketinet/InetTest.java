/*
 * Drives the internet-package purchase end to end for six tiles, each pairing a package code with
 * a destination number, and asserts the confirm dialog, the toast, the command the center receives
 * and the drop in saldo. Each pass goes from the Home tile 2 to the tile's screen and then to the
 * package screen, so Home is reused while both screens above it must finish before the next pass
 * starts. The second test checks that a number typed with a +62 prefix and a space is rewritten to
 * a leading 0 before it is shown and sent.
 */
package com.payment.android.javapay.paketinet;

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

/** Home → Paket Internet → each of the six tiles: a package, a number, BELI, confirm; the center sells it. */
@RunWith(RobolectricTestRunner.class)
public class InetTest {

	@Test
	public void eachTileSellsItsPackage() {
		Activity home = Host.login();
		// tile, package (the list's second), a number of that provider
		String[][] jobs = {{"0", "BD17", "099812345678"}, {"1", "TD4", "081234500001"}, {"2", "XD3", "081712345678"},
				{"3", "AD2", "083112345678"}, {"4", "ID8", "085612345678"}, {"5", "3D5", "089612345678"}};
		for (String[] j : jobs) {
			Host.tapItem(home, R.id.gv_payment, 2);
			Activity inet = Host.next(10);
			Host.tapItem(inet, R.id.gv_payment, Integer.parseInt(j[0]));
			Activity paket = Host.next(10);
			Spinner s = (Spinner) paket.findViewById(R.id.s_provider);
			// The provider list fills in after the screen opens; index 1 can only be selected once
			// the count exceeds 1.
			assertTrue(Host.idle(() -> s.getCount() > 1, 20));
			if (j[1].equals("BD17")) {
				// a Telkomsel number on the Bolt screen
				Host.type(paket, R.id.et_nomortujuan, "081234567890");
				// Only the first job runs this check: the refused number must clear the field and
				// leave BELI off before the real number is typed.
				Host.answer(Host.dialog("Awalan 0812 tidak dapat diisi Paket Internet Bolt", 5), null, "OK");
				assertEquals("", ((EditText) paket.findViewById(R.id.et_nomortujuan)).getText().toString());
				assertFalse(paket.findViewById(R.id.b_beli).isEnabled());
			}
			s.setSelection(1);
			Host.type(paket, R.id.et_nomortujuan, j[2]);
			// The saldo is read per pass, just before BELI, so the final assertion compares
			// against this pass's starting balance rather than the first pass's.
			long saldo = Data.byKode("K0130").saldo;
			Host.tap(paket.getWindow().getDecorView(), "BELI");
			Host.answer(Host.dialog("Anda Yakin Membeli Paket Internet " + s.getSelectedItem() + " Ke " + j[2] + "?", 5), null, "BELI");
			assertTrue(Host.idle(() -> paket.isFinishing() && inet.isFinishing(), 10));
			assertEquals("Transaksi " + j[1] + " " + j[2] + " sedang diproses", ShadowToast.getTextOfLatestToast());
			// For example, tile 1 must yield K0130 TD4.1.081234500001.1234.
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + j[1] + ".1." + j[2] + ".1234"), 10));
			assertEquals(saldo - Data.price(j[1]), Data.byKode("K0130").saldo);
		}
		// After all six sales, the local history must hold each job's message, with .pin where the
		// sent command carried .1234.
		tbHistory th = new tbHistory(home);
		th.open();
		th.selectHistoryall();
		for (String[] j : jobs) assertTrue(th.getAlMessage().toString().contains(j[1] + ".1." + j[2] + ".pin"));
		th.close();
	}

	@Test
	public void aNumberWithCountryCodeAndSpaceGoesOutWithItsZero() {
		Activity home = Host.login();
		String[][] jobs = {{"0", "BD17", "099887654321"}, {"1", "TD4", "081287654321"}, {"2", "XD3", "081787654321"},
				{"3", "AD2", "083187654321"}, {"4", "ID8", "085687654321"}, {"5", "3D5", "089687654321"}};
		for (String[] j : jobs) {
			Host.tapItem(home, R.id.gv_payment, 2);
			Host.tapItem(Host.next(10), R.id.gv_payment, Integer.parseInt(j[0]));
			Activity paket = Host.next(10);
			Spinner s = (Spinner) paket.findViewById(R.id.s_provider);
			assertTrue(Host.idle(() -> s.getCount() > 1, 20));
			s.setSelection(1);
			// Job 1, for example, types +62 81287654321; the field must then read 081287654321,
			// and that is the form the dialog and the command carry.
			Host.type(paket, R.id.et_nomortujuan, "+62 " + j[2].substring(1));
			assertEquals(j[2], ((EditText) paket.findViewById(R.id.et_nomortujuan)).getText().toString());
			Host.tap(paket.getWindow().getDecorView(), "BELI");
			// Only the tail of the confirm text is matched, because its package name comes from
			// the spinner.
			Host.answer(Host.dialog(" Ke " + j[2] + "?", 5), null, "BELI");
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + j[1] + ".1." + j[2] + ".1234"), 10));
		}
	}
}
