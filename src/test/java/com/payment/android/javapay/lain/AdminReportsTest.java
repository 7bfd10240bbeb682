/*
 * Covers Admin's report screens: the agent rating, the day's transaction status, recap and
 * mutation, and the deposit ticket, plus a recap drawn from a stored message. Its static helpers
 * are shared with AdminMembersTest. lain opens the Admin grid from Home, open taps a tile and may
 * pick a dialog item, buy sends a purchase straight through MyXMPP and waits for the center to
 * take it, and check goes from a status table to its UPDATE form. Most checks compare a screen's
 * text, flattened by Host.texts with one cell per line, against the expected layout.
 */
package com.payment.android.javapay.lain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.status.Tcekrekap;

import data.server;

import java.time.LocalDate;

import library.MyXMPP;
import library.Sharedpref;
import library.format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Center;
import stubs.Host;

/** Admin (Lain): the rating, the status checks of the day's transactions and the deposit ticket. */
@RunWith(RobolectricTestRunner.class)
public class AdminReportsTest {

	static View root(Activity a) {
		// The decor view is the root that Host.tap and Host.texts search for buttons and text.
		return a.getWindow().getDecorView();
	}

	/** Home → "Admin": the Lain grid. */
	static Activity lain(Activity home) {
		Host.tapItem(home, R.id.gv_payment, 7);
		return Host.next(10);
	}

	/** A tile of the Lain grid, then the item of its list dialog (if any). */
	static Activity open(Activity lain, int tile, String item) {
		Host.tapItem(lain, R.id.gv_payment, tile);
		// A null item means the tile opens its screen directly, with no list dialog.
		if (item != null) Host.pick(item);
		return Host.next(10);
	}

	/** A S5 purchase for dest, sent through the app's messenger as the pulsa screens send it. */
	static void buy(Activity a, String dest) {
		Sharedpref sp = new Sharedpref(a);
		// S5.1, then the number and the stored PIN, for example S5.1.081211110001.1234.
		String cmd = "S5.1." + dest + "." + sp.getPin();
		new MyXMPP().sendMessanges(server.getYmCenter(), cmd, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(),
				sp.getPin(), sp.getNama(), sp.getKode());
		// Returns only once the center holds the command, so the screens opened afterwards can see
		// the sale.
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + cmd), 10));
	}

	/** Lain tile → its table → UPDATE → the check form: dest typed, its button tapped. */
	private static void check(Activity lain, int tile, String dest, String button) {
		Host.tap(root(open(lain, tile, null)), "UPDATE");
		Activity cek = Host.next(10);
		// A null dest leaves the number field as it is, for the recap and mutation checks, which
		// need no number.
		if (dest != null) Host.type(cek, R.id.et_tujuan, dest);
		Host.tap(root(cek), button);
	}

	@Test
	public void ratingRanksTheAgentsBySales() {
		Activity home = Host.login();
		buy(home, "081211110001");
		TableLayout t = (TableLayout) open(lain(home), 0, null).findViewById(R.id.tb_status);
		// The table fills from the center's answer; child 0 is the header, so more than one child
		// means rows arrived.
		assertTrue(Host.idle(() -> t.getChildCount() > 1, 20));
		assertTrue(Host.texts(t.getChildAt(0)).startsWith("RANK\nKODE\nNAMA\nJML TRX"));
		int last = Integer.MAX_VALUE;
		for (int i = 1; i < t.getChildCount(); i++) {
			TableRow r = (TableRow) t.getChildAt(i);
			// JML TRX uses dots as thousand separators, which are stripped before parsing, so
			// 1.234 reads as 1234.
			int n = Integer.parseInt(((TextView) r.getChildAt(3)).getText().toString().replace(".", ""));
			// Counts must not rise down the table, so the rank follows sales.
			assertTrue(n <= last);
			last = n;
			boolean own = ((TextView) r.getChildAt(1)).getText().toString().equals("K0130");
			// The agent's own row is yellow and the others white; its count is at least one
			// because of the purchase above.
			assertEquals(own ? Color.YELLOW : Color.WHITE, ((ColorDrawable) r.getBackground()).getColor());
			if (own) assertTrue(n >= 1);
		}
	}

	@Test
	public void statusRekapAndMutasiShowTheDaysTransactions() {
		Activity home = Host.login();
		// Day of the month with no leading zero, joined to /MM/yyyy to match the date the screens
		// show.
		String dest = "081211110002", day = String.valueOf(LocalDate.now().getDayOfMonth()),
				today = day + new format().getToday("/MM/yyyy");
		buy(home, dest);
		Activity lain = lain(home);
		check(lain, 1, dest, "CEK");
		Activity trx = Host.next(30);
		String shown = Host.texts(root(trx));
		assertTrue(shown, shown.contains(today + "\nUPDATE\nPRODUK\nTUJUAN\nHARGA\nJAM\nSTATUS\nSN\nS5\n" + dest + "\n5.800\n"));
		assertTrue(shown.contains("SUKSES"));
		// The status query carries the day and the number, with no PIN.
		assertTrue(Center.taken().contains("K0130 STATTRXTGLTUJ." + day + "." + dest));
		// a number with no transaction that day: the center answers CEK GAGAL, the form shows why
		Host.tap(root(trx), "UPDATE");
		Activity cek = Host.next(10);
		Host.type(cek, R.id.et_tujuan, "081299990000");
		Host.tap(root(cek), "CEK");
		// A number with no sale comes back as a dialog rather than a new table.
		assertNotNull(Host.dialog("TIDAK ADA TRANSAKSI TGL", 30));

		check(lain, 2, null, "Cek Rekap");
		shown = Host.texts(root(Host.next(30)));
		assertTrue(shown, shown.contains(today + "\nUPDATE\nKETERANGAN\nTRX\nMUTASI\n"));
		// The PENJUALAN row must show a whole count, a dotted amount and the (-) marker.
		assertTrue(shown.matches("(?s).*\nPENJUALAN\n\\d+\n[\\d.]+\n\\(-\\)\n.*"));
		assertTrue(Center.taken().contains("K0130 REKTRXTGL." + day));

		check(lain, 3, null, "Cek Mutasi");
		shown = Host.texts(root(Host.next(30)));
		assertTrue(shown, shown.contains("TRX S5." + dest + "\n-5.800\n"));
		assertTrue(Center.taken().contains("K0130 STATMUTTGL." + day));
	}

	@Test
	public void depositTicketShowsTheBankAndOpensItsInternetBanking() {
		Activity tiket = open(lain(Host.login()), 6, null);
		Host.type(tiket, R.id.et_tiket, "5000");
		assertFalse(tiket.findViewById(R.id.b_pesan).isEnabled());   // "5.000": under the six characters it asks for
		Host.type(tiket, R.id.et_tiket, "1000000");
		((Spinner) tiket.findViewById(R.id.s_bank)).setSelection(1);
		Host.tap(root(tiket), "PESAN");
		Host.answer(Host.dialog("Anda Memesan Tiket Sejumlah 1.000.000?", 5), null, "PESAN");
		TextView jumlah = (TextView) tiket.findViewById(R.id.tv_jumlah);
		assertTrue(Host.idle(() -> jumlah.getText().length() > 0, 30));
		// The pattern leaves the last three digits of the amount open, and the bank's account line
		// must follow on a new line.
		assertTrue(jumlah.getText().toString(), jumlah.getText().toString()
				.matches("RP\\.1\\.000\\.\\d{3} \\(NOMINAL HRS SAMA\\)\nBNI 0456123789 A/N PUSAT DEPOSIT"));
		assertTrue(Center.taken().contains("K0130 TIKET.1000000.1234"));
		Host.tap(root(tiket), "INTERNET BANKING");
		// getNextStartedActivity reads the intent that the button fired.
		Intent ib = shadowOf(tiket).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ib.getAction());
		assertEquals("https://ibank.bni.co.id/", ib.getDataString());
	}

	@Test
	public void rekapMarksOnlyTheNegativeAmounts() {
		Host.phone();
		Sharedpref sp = new Sharedpref(RuntimeEnvironment.getApplication());
		// The stored message is a header line followed by one row per line, with fields split by a
		// bar: name, count, amount and mutation.
		sp.setMsg("REKAPSS 05/01/2026\nTRANSFER|2|-50.000|10.000");
		sp.setTemp("5/01/2026");
		// Committed before the activity is built, since Tcekrekap reads the message as it starts.
		sp.setCommit();
		String shown = Host.texts(root(Robolectric.buildActivity(Tcekrekap.class).setup().get()));
		// The negative -50.000 shows as 50.000 followed by (-), and the positive 10.000 gets no
		// marker.
		assertTrue(shown, shown.contains("\nTRANSFER\n2\n50.000\n(-)\n10.000\n"));
		assertFalse(shown, shown.contains("10.000\n(-)"));
	}
}
