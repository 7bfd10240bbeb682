/*
 * Tests the Isi Pulsa screens: each one checks the number's prefix against the selected provider,
 * normalises +62 numbers, and on BELI plus confirmation closes and sends one command to the
 * center. A refused prefix brings up an OK dialog, after which the test types a valid number into
 * the same field. Plain2 is started directly by intent. The price list test reads the whole table
 * as text, one cell per line. The helpers wait for each screen's list to load before any typing,
 * and wait for the screen to close before looking for the command.
 */
package com.payment.android.javapay.pulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.payment.android.javapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Host;

/** Home → "Isi Pulsa": GSM, CDMA, Pulsa Murah, Produk Lain (and Plain2 by its intent), Daftar Harga. */
@RunWith(RobolectricTestRunner.class)
public class PulsaTest {

	@Test
	public void gsmPicksOperatorByPrefixAndBuys() {
		// Both variables are set in one statement, left to right, so home exists before open uses
		// it.
		Activity home = Host.login(), gsm = open(home, "GSM");
		Host.type(gsm, R.id.et_nomortujuan, "08812345678");
		Host.answer(Host.dialog("0881 adalah CDMA, silahkan pilih menu CDMA", 5), null, "OK");
		// Starting with 62 but with no + or leading 0 is a format error, not a converted number.
		Host.type(gsm, R.id.et_nomortujuan, "62812345678");
		Host.answer(Host.dialog("62812345678, Format nomor salah", 5), null, "OK");
		Host.type(gsm, R.id.et_nomortujuan, "+62 812-9876-5432");
		assertEquals("081298765432", text(gsm, R.id.et_nomortujuan));
		assertEquals("S5.000 = Rp 5.800", nominal(gsm, R.id.s_nominal, 0));
		// The command is the code, 1, the normalised number and 1234, joined with dots.
		buy(gsm, "Anda Yakin Membeli TELKOMSEL S5.000 Untuk Nomor 081298765432?", "S5.1.081298765432.1234");
		assertEquals("Transaksi TELKOMSEL S5.000 081298765432 sedang diproses", ShadowToast.getTextOfLatestToast());
		Host.tapItem(home, R.id.gv_payment, 10);
		// Grid index 10 shows the history, which records the word pin where the center's command
		// has 1234.
		assertTrue(Host.texts(Host.next(10).getWindow().getDecorView()).contains("S5.1.081298765432.pin"));
	}

	@Test
	public void cdmaBuysFromTheProvidersList() {
		Activity cdma = open(Host.login(), "CDMA");
		Host.type(cdma, R.id.et_nomortujuan, "081234567890");
		Host.answer(Host.dialog("Awalan 0812 tidak bisa diisi SMARTFREN", 5), null, "OK");
		Host.type(cdma, R.id.et_nomortujuan, "08812345678");
		((Spinner) cdma.findViewById(R.id.s_nominal)).setSelection(1);
		buy(cdma, "Anda Yakin Membeli SMARTFREN 10.000 Untuk Nomor 08812345678?", "SM10.1.08812345678.1234");
	}

	@Test
	public void pulsaMurahAfterItsTerms() {
		Activity ket = open(Host.login(), "Pulsa Murah");
		assertTrue(text(ket, R.id.tv_judul).startsWith("Syarat dan ketentuan Pulsa Murah"));
		// NEXT stays off until the terms box is ticked.
		assertFalse(ket.findViewById(R.id.b_next).isEnabled());
		((CheckBox) ket.findViewById(R.id.cb_setuju)).performClick();
		ket.findViewById(R.id.b_next).performClick();
		Activity murah = loaded(Host.next(10));
		((Spinner) murah.findViewById(R.id.s_provider)).setSelection(1);
		// Gives the provider change a turn before the number is typed, so the prefix is checked
		// against INDOSAT.
		Host.idle(() -> true, 0);
		Host.type(murah, R.id.et_nomortujuan, "081234567890");
		Host.answer(Host.dialog("Awalan 0812 tidak dapat diisi INDOSAT", 5), null, "OK");
		Host.type(murah, R.id.et_nomortujuan, "085612345678");
		((Spinner) murah.findViewById(R.id.s_nominal)).setSelection(1);
		buy(murah, "Anda Yakin Membeli Pulsa Murah INDOSAT 10.000 Untuk Nomor 085612345678?", "IM10.1.085612345678.1234");
	}

	@Test
	public void produkLainAndPlain2() {
		Activity plain = open(Host.login(), "Produk Lain");
		Host.type(plain, R.id.et_nomortujuan, "0212345678");
		Host.answer(Host.dialog("Awalan 02 tidak dapat diisi SALDO GO-PAY", 5), null, "OK");
		Host.type(plain, R.id.et_nomortujuan, "081298765432");
		assertEquals("GO-PAY 50.000 = Rp 51.000", nominal(plain, R.id.s_nominal, 1));
		((Spinner) plain.findViewById(R.id.s_nominal)).setSelection(1);
		// For Produk Lain the confirmation repeats the spinner text in full after the provider
		// name.
		buy(plain, "Anda Yakin Membeli SALDO GO-PAY GO-PAY 50.000 = Rp 51.000 Ke 081298765432?", "GP50.1.081298765432.1234");
		Activity plain2 = loaded(Host.start(new Intent(RuntimeEnvironment.getApplication(), Plain2.class)));
		((Spinner) plain2.findViewById(R.id.s_provider)).setSelection(2);
		Host.type(plain2, R.id.et_nomortujuan, "0812987654");
		// Ten digits leave BELI off, and the eleven-digit number typed next turns it on.
		assertFalse(plain2.findViewById(R.id.b_beli).isEnabled());
		Host.type(plain2, R.id.et_nomortujuan, "08129876543");
		buy(plain2, "Anda Yakin Membeli Produk OVO 20.000 = Rp 21.200 Ke 08129876543?", "OV20.1.08129876543.1234");
	}

	@Test
	public void daftarHargaPerProvider() {
		Activity harga = open(Host.login(), "Daftar Harga");
		String table = Host.texts(harga.findViewById(R.id.tb_status));
		assertTrue(table, table.startsWith("KODE PRODUK\nNAMA\nHARGA\nx\nPULSA REGULER\nS5\nTELKOMSEL 5.000\n5.800\n"));
		((Spinner) harga.findViewById(R.id.s_provider)).setSelection(4);
		// The result is not asserted; the text checks that follow decide the outcome.
		Host.idle(() -> Host.texts(harga.findViewById(R.id.tb_status)).contains("TRI SPESIAL"), 5);
		table = Host.texts(harga.findViewById(R.id.tb_status));
		assertTrue(table, table.contains("PULSA REGULER\nT5\nTRI 5.000\n5.500\n") && table.contains("KPK6\nTRI KUOTA KHUSUS 6GB 30 HARI\n50.000"));
		// Switching provider replaces the table rather than adding to it.
		assertFalse(table.contains("TELKOMSEL"));
	}

	@Test
	public void produkLainNumberWithCountryCodeAndSpaceGoesOutWithItsZero() {
		Activity plain = open(Host.login(), "Produk Lain");
		Host.type(plain, R.id.et_nomortujuan, "+62 81287654321");
		assertEquals("081287654321", text(plain, R.id.et_nomortujuan));
		// Only the end of the confirmation is matched, because the point is the number it carries.
		buy(plain, " Ke 081287654321?", "GP20.1.081287654321.1234");
		Activity plain2 = loaded(Host.start(new Intent(RuntimeEnvironment.getApplication(), Plain2.class)));
		((Spinner) plain2.findViewById(R.id.s_provider)).setSelection(2);
		Host.type(plain2, R.id.et_nomortujuan, "+62 81287654321");
		assertEquals("081287654321", text(plain2, R.id.et_nomortujuan));
		buy(plain2, " Ke 081287654321?", "OV20.1.081287654321.1234");
	}

	/** Home's "Isi Pulsa" tile, then the choice; the screen once its list has loaded. */
	private static Activity open(Activity home, String choice) {
		Host.tapItem(home, R.id.gv_payment, 1);
		Host.pick(choice);
		return loaded(Host.next(10));
	}

	private static Activity loaded(Activity a) {
		// A screen counts as loaded once Host.busy turns false, checked for up to 15 seconds.
		assertTrue(Host.idle(() -> !Host.busy(a), 15));
		return a;
	}

	/** BELI, the confirmation, and the command the center took. */
	private static void buy(Activity a, String question, String command) {
		Host.tap(a.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog(question, 5), null, "BELI");
		// The screen closes before the command is awaited, so a purchase that never closes fails
		// here first.
		assertTrue(Host.idle(a::isFinishing, 10));
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + command), 10));
	}

	private static String text(Activity a, int id) {
		return Host.texts(a.findViewById(id)).trim();
	}

	private static String nominal(Activity a, int id, int i) {
		return String.valueOf(((Spinner) a.findViewById(id)).getItemAtPosition(i));
	}
}
