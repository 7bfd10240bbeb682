/*
 * Tests the four voucher tiles under grid index 5. Each one picks a provider, then a voucher once
 * its list is in, then takes a number (TV also takes a phone); BELI plus confirmation closes the
 * screens and sends one command. Every purchase must lower the stub member's saldo by exactly the
 * price that Data gives for the code. The history table must end up holding each purchase with pin
 * in place of 1234.
 */
package com.payment.android.javapay.voucher;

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

/** Home → Voucher → Game, Pulsa, Tri, TV: provider, voucher, number (TV: customer id and phone), BELI, confirm. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	@Test
	public void eachTileSellsItsVoucher() {
		Activity home = Host.login();
		Activity game = open(home, 0);
		// Provider 0 and voucher 1 give GARENA 66 SHELL, code GR66.
		choose(game, 0, 1);
		Host.type(game, R.id.et_nomortujuan, "081212345678");
		buy(game, "Voucher Game GARENA GARENA 66 SHELL = Rp 20.000 Ke 081212345678?", "GR66", "GR66.1.081212345678.1234",
				"Transaksi GARENA GARENA 66 SHELL = Rp 20.000 081212345678");

		Activity pulsa = open(home, 1);
		// a CDMA number for a Telkomsel voucher
		Host.type(pulsa, R.id.et_nomortujuan, "088112345678");
		Host.answer(Host.dialog("Awalan 0881 tidak bisa dijadikan nomor penerima Kode Voucher TELKOMSEL", 5), null, "OK");
		// The refused number is cleared and BELI stays off until a valid one is typed.
		assertEquals("", ((EditText) pulsa.findViewById(R.id.et_nomortujuan)).getText().toString());
		assertFalse(pulsa.findViewById(R.id.b_beli).isEnabled());
		choose(pulsa, 2, 0);
		Host.type(pulsa, R.id.et_nomortujuan, "081912345678");
		buy(pulsa, "Voucher Visik XL 10.000 = Rp 10.650 Ke 081912345678?", "VX10", "VX10.1.081912345678.1234",
				"Transaksi XL VX10.000 081912345678");

		Activity tri = open(home, 2);
		((Spinner) tri.findViewById(R.id.s_provider)).setSelection(1);
		Host.type(tri, R.id.et_nomortujuan, "089812345678");
		buy(tri, "Voucher Tri VOUCHER TRI DATA 3GB = Rp 40.000 Ke 089812345678?", "VT3", "VT3.1.089812345678.1234",
				"Transaksi VT3 089812345678");

		Activity tv = open(home, 3);
		choose(tv, 1, 0);
		Host.type(tv, R.id.et_nomortujuan, "7012345678");
		Host.type(tv, R.id.et_nomortujuan2, "081234567890");
		// For TV the command appends the phone after 1234, as one more dotted field.
		buy(tv, "Voucher TV NEX PARABOLA NEX PARABOLA PAKET MAXI 30 HARI = Rp 75.000 Ke 7012345678?", "NX75",
				"NX75.1.7012345678.1234.081234567890", "Transaksi NEX PARABOLA NEX PARABOLA PAKET MAXI 30 HARI = Rp 75.000 7012345678");

		tbHistory th = new tbHistory(home);
		th.open();
		th.selectHistoryall();
		String h = th.getAlMessage().toString();
		// The history keeps the same order, with the TV phone still last.
		for (String c : new String[] {"GR66.1.081212345678.pin", "VX10.1.081912345678.pin", "VT3.1.089812345678.pin",
				"NX75.1.7012345678.pin.081234567890"}) assertTrue(c, h.contains(c));
		th.close();
	}

	@Test
	public void aNumberWithCountryCodeAndSpaceGoesOutWithItsZero() {
		Activity home = Host.login();
		// tile, provider, voucher, code, number: Game, Pulsa, Tri
		String[][] jobs = {{"0", "0", "1", "GR66", "081287654321"}, {"1", "2", "0", "VX10", "081987654321"},
				{"2", "1", "", "VT3", "089887654321"}};
		for (String[] j : jobs) {
			Activity v = open(home, Integer.parseInt(j[0]));
			// An empty voucher column means only the provider is set, as for the Tri tile.
			if (j[2].isEmpty()) ((Spinner) v.findViewById(R.id.s_provider)).setSelection(1);
			else choose(v, Integer.parseInt(j[1]), Integer.parseInt(j[2]));
			// Drops the leading 0 and prefixes "+62 ", so 081287654321 is typed as "+62
			// 81287654321" and must come back as the original.
			Host.type(v, R.id.et_nomortujuan, "+62 " + j[4].substring(1));
			assertEquals(j[4], ((EditText) v.findViewById(R.id.et_nomortujuan)).getText().toString());
			Host.tap(v.getWindow().getDecorView(), "BELI");
			Host.answer(Host.dialog(" Ke " + j[4] + "?", 5), null, "BELI");
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + j[3] + ".1." + j[4] + ".1234"), 10));
		}
	}

	// Home → Voucher → tile, once its list is in
	private static Activity open(Activity home, int tile) {
		Host.tapItem(home, R.id.gv_payment, 5);
		Activity voucher = Host.next(10);
		Host.tapItem(voucher, R.id.gv_payment, tile);
		Activity v = Host.next(10);
		Spinner p = (Spinner) v.findViewById(R.id.s_provider);
		// Providers come in after the screen opens, so the wait is up to 20 seconds.
		assertTrue(Host.idle(() -> p.getCount() > 0, 20));
		return v;
	}

	// picks the provider, then (once its vouchers are in) the voucher
	private static void choose(Activity v, int provider, int nominal) {
		((Spinner) v.findViewById(R.id.s_provider)).setSelection(provider);
		Host.idle(() -> true, 0);
		Spinner n = (Spinner) v.findViewById(R.id.s_nominal);
		// Waits until the list has more than nominal items, so the index passed to setSelection
		// exists.
		assertTrue(Host.idle(() -> n.getCount() > nominal, 5));
		n.setSelection(nominal);
	}

	private static void buy(Activity v, String question, String code, String command, String toast) {
		// Read before BELI so that the drop can be compared with the price of this one code.
		long saldo = Data.byKode("K0130").saldo;
		Host.tap(v.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog("Anda Yakin Membeli " + question, 5), null, "BELI");
		assertTrue(Host.idle(() -> v.isFinishing() && Voucher.vA.isFinishing(), 10));
		assertEquals(toast + " sedang diproses", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + command), 10));
		assertEquals(saldo - Data.price(code), Data.byKode("K0130").saldo);
	}
}
