/*
 * Pays postpaid bills and buys a PLN token through Payment → Produk, checking each screen's CEK
 * inquiry, the BAYAR confirmation, the commands the center receives and the agent's saldo
 * afterwards. Every test calls login() first, which sets home and agen. open() then sets menu,
 * which cekBayar and the token test expect to finish after a sale, so each open replaces the
 * screen those checks watch. cekBayar reads the bill amount out of the tv_tagihan text and
 * combines it with the fee to predict the new saldo. The outage and fee-table tests reuse the same
 * entry path.
 */
package com.payment.android.javapay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.payment.kereta.KeretaTest;

import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Bills from Home → Payment → Produk: token PLN, CEK → BAYAR on every bill screen, the admin fee table. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

	// an agent of its own: fifteen bills would empty K0130's saldo
	private Data.Member agen;
	/**
	 * home is set by login; menu is rewritten on every open call.
	 */
	private Activity home, menu;

	private void login() {
		home = Host.login("K0140", "081355556666", "1357", "rahasia140");
		agen = Data.byKode("K0140");
	}

	/**
	 * tile indexes the Produk grid; plnChoice is given only for tile 0, where a
	 * Prabayar/Pascabayar choice comes before the bill screen.
	 */
	private Activity open(int tile, String plnChoice) {
		Host.tapItem(home, R.id.gv_payment, 4);
		Host.pick("Produk");
		menu = Host.next(10);
		Host.tapItem(menu, R.id.gv_payment, tile);
		if (plnChoice != null) Host.pick(plnChoice);
		return Host.next(10);
	}

	/**
	 * Prepends K0140 and a space, the form in which Center.taken() lists this agent's commands
	 * here.
	 */
	private boolean took(String command) {
		return Host.idle(() -> Center.taken().contains("K0140 " + command), 10);
	}

	// CEK shows name/bill/period and the fee; BAYAR sends the pay command, the center takes the bill from the saldo
	private void cekBayar(Activity bill, String code, String id, String fee) {
		Host.type(bill, R.id.et_idpel, id);
		Host.tap(bill.getWindow().getDecorView(), "CEK");
		Host.answer(Host.dialog("Dengan ID Pelanggan " + id, 5), null, "CEK");
		assertTrue(code, Host.idle(() -> bill.findViewById(R.id.b_bayar).isEnabled(), 20));
		// Split on '/': part 0 is a two-word upper-case name, part 1 is the bill amount as plain
		// digits (parsed as a long below), and part 2 is the period.
		String[] tagihan = ((TextView) bill.findViewById(R.id.tv_tagihan)).getText().toString().split("/");
		assertTrue(code + " " + tagihan[0], tagihan[0].matches("[A-Z]+ [A-Z]+"));
		// HALO bills carry ' -' where the others carry PERIODE: followed by three letters and a
		// four-digit year.
		assertTrue(tagihan[2], code.equals("HALO") ? tagihan[2].equals(" -") : tagihan[2].matches("PERIODE:[A-Z]{3} \\d{4}"));
		assertEquals(fee, ((TextView) bill.findViewById(R.id.tv_fee)).getText().toString());
		// The saldo is read before BAYAR, so the expectation uses this bill's starting balance.
		long saldo = agen.saldo;
		Host.tap(bill.getWindow().getDecorView(), "BAYAR");
		Host.answer(Host.dialog("Anda Yakin Membayar", 5), null, "BAYAR");
		// The pay command is PASCA.BYR<code>.<id>.1357; the inquiry command PASCA.<code>.<id>.1357
		// from CEK is checked after it.
		assertTrue(code, took("PASCA.BYR" + code + "." + id + ".1357"));
		assertTrue(Host.idle(() -> bill.isFinishing() && menu.isFinishing(), 5));
		// The saldo falls by the bill and rises by the fee: 1,000,000 with a bill of 150,000 and a
		// fee of 1000 ends at 851,000.
		assertTrue(Host.idle(() -> agen.saldo == saldo - Long.parseLong(tagihan[1]) + Long.parseLong(fee), 10));
		assertTrue(Center.taken().contains("K0140 PASCA." + code + "." + id + ".1357"));
	}

	/**
	 * An id the center does not know must bring the failure dialog, clear the field and leave CEK
	 * off, so a following cekBayar on the same screen starts from an empty field.
	 */
	private void unknownId(Activity bill, String id) {
		Host.type(bill, R.id.et_idpel, id);
		Host.tap(bill.getWindow().getDecorView(), "CEK");
		Host.answer(Host.dialog("Dengan ID Pelanggan " + id, 5), null, "CEK");
		Host.answer(Host.dialog("CEK GAGAL, ID PELANGGAN TIDAK DITEMUKAN", 20), null, "OK");
		assertEquals("", ((TextView) bill.findViewById(R.id.et_idpel)).getText().toString());
		assertFalse(bill.findViewById(R.id.b_cek).isEnabled());
	}

	@Test
	public void plnPrabayarBuysAToken() {
		login();
		Activity tkn = open(0, "Prabayar");
		Spinner nominal = (Spinner) tkn.findViewById(R.id.s_nominal);
		assertTrue(Host.idle(() -> nominal.getAdapter() != null, 10));
		Host.type(tkn, R.id.et_idpel, "531100008");
		// Nine digits keep BELI off; the ten-digit id typed next is the one used.
		assertFalse(tkn.findViewById(R.id.b_beli).isEnabled());
		Host.type(tkn, R.id.et_idpel, "5311000081");
		// Index 1 is the 50.000 token, which the confirm text prices at Rp 50.500, the amount the
		// saldo must drop by.
		nominal.setSelection(1);
		long saldo = agen.saldo;
		Host.tap(tkn.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog("Anda Yakin Membeli TOKEN PLN 50.000 = Rp 50.500 Untuk ID Pelanggan 5311000081?", 5), null, "BELI");
		assertTrue(took("PLN50.5311000081.1357"));
		assertTrue(Host.idle(() -> tkn.isFinishing() && menu.isFinishing(), 5));
		assertEquals("Transaksi TOKEN PLN 50.000 = Rp 50.500 untuk ID Pelanggan 5311000081 sedang diproses", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.idle(() -> agen.saldo == saldo - 50500, 10));
	}

	@Test
	public void plnTelkomHaloPdamCheckThenPay() {
		login();
		Activity pln = open(0, "Pascabayar");
		// The unknown id is tried first on this same PLN screen, which cekBayar then reuses.
		unknownId(pln, "5311000090");
		cekBayar(pln, "PLN", "5311000091", "1000");
		cekBayar(open(1, null), "TELKOM", "0217000092", "1000");
		cekBayar(open(7, null), "HALO", "0811700093", "1000");
		Activity pdam = open(2, null);
		Spinner provider = (Spinner) pdam.findViewById(R.id.s_provider);
		assertTrue(Host.idle(() -> provider.getAdapter() != null, 10));
		// Index 1 must be PDAM BANDUNG, whose command code is PDAMBDG with a fee of 700.
		provider.setSelection(1);
		assertEquals("PDAM BANDUNG", provider.getSelectedItem());
		cekBayar(pdam, "PDAMBDG", "77000094", "700");
	}

	@Test
	public void elevenBillScreensCheckThenPay() {
		login();
		// tiles, codes and fees are parallel arrays. Ids are 880100 followed by 1001 + 2i, e.g.
		// 8801001001 for i = 0 and 8801001021 for i = 10.
		int[] tiles = {3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14};
		String[] codes = {"INDOVISION", "OKETV", "AORATV", "TOPTV", "XPLOR", "MATRIX", "WOM", "ADIRA", "BAF", "FIF", "BPJSKES"};
		String[] fees = {"800", "800", "800", "800", "800", "800", "1500", "1500", "1500", "1500", "700"};
		for (int i = 0; i < tiles.length; i++) {
			Activity bill = open(tiles[i], null);
			// Only the last screen, BPJSKES, goes through the unknown-id path first.
			if (i == 10) unknownId(bill, "8801000110");
			cekBayar(bill, codes[i], "880100" + (1001 + 2 * i), fees[i]);
		}
	}

	@Test
	public void anEditedIdTurnsPayOff() {
		login();
		int[] tiles = {0, 1, 7, 3};
		for (int i = 0; i < tiles.length; i++) {
			Activity bill = open(tiles[i], i == 0 ? "Pascabayar" : null);
			Host.type(bill, R.id.et_idpel, "5311000095");
			Host.tap(bill.getWindow().getDecorView(), "CEK");
			Host.answer(Host.dialog("Dengan ID Pelanggan 5311000095", 5), null, "CEK");
			assertTrue(Host.idle(() -> bill.findViewById(R.id.b_bayar).isEnabled(), 20));
			// Changing the id after a successful CEK must turn BAYAR off again, on the PLN
			// postpaid, TELKOM, HALO and INDOVISION screens.
			Host.type(bill, R.id.et_idpel, "5311000097");
			assertFalse(tiles[i] + "", bill.findViewById(R.id.b_bayar).isEnabled());
		}
	}

	@Test
	public void listOutageSaysSoAndLeaves() {
		login();
		// Requests whose URL holds h=tkn or h=pdam fail; the old selector is put back in finally
		// so later tests get the normal network.
		ProxySelector net = KeretaTest.down("h=tkn", "h=pdam");
		try {
			for (int tile : new int[] {0, 2}) {
				Activity bill = open(tile, tile == 0 ? "Prabayar" : null);
				// The screen must close itself and no longer be busy, with the connection toast as
				// the latest one.
				assertTrue(Host.idle(() -> bill.isFinishing() && !Host.busy(bill), 10));
				assertEquals("PERIKSA KONEKSI JARINGAN ANDA", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	@Test
	public void hargaShowsTheFeeTable() {
		login();
		Activity harga = open(16, null);
		TableLayout table = (TableLayout) harga.findViewById(R.id.tb_status);
		// More than one child means rows beyond the PRODUK/ADMIN/FEE heading have arrived.
		assertTrue(Host.idle(() -> table.getChildCount() > 1, 10));
		String t = Host.texts(table);
		// t holds every cell followed by a newline, row by row, as the expected prefix shows.
		assertTrue(t, t.startsWith("PRODUK\nADMIN\nFEE\nPLN PASCABAYAR\n2.500\n1.000\n"));
		assertTrue(t, t.contains("\nWOM FINANCE\n5.000\n1.500\n") && t.endsWith("\nPDAM PALEMBANG\n2.500\n700\n"));
		// 18 children: the heading row plus 17 product rows.
		assertEquals(18, table.getChildCount());
	}
}
