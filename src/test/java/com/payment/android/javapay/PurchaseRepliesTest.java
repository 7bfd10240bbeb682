/*
 * Drives a logged-in Home through two identical purchases for one number and two redemptions of
 * one code, then reads the History list. Each purchase goes through gsm, which fills the number
 * and confirms, and then reply, which checks the center's answer dialog against the agent's
 * balance. Services must be running (Host.services) for those answers to reach the screen. stop
 * shuts Services down after each test, waits for the loop threads this test started, and restores
 * the default time zone that the test changes.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import library.MyXMPP;
import library.customlistview.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** The center's replies to purchases reach the foreground dialog and History through Services. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRepliesTest {

	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * JUnit builds a new instance for each test, so this snapshot holds the threads alive before
	 * this test; stop uses it to pick out only the threads this test added.
	 */
	private final Set<Thread> before = Thread.getAllStackTraces().keySet();

	@After
	public void stop() throws InterruptedException {
		Host.stopServices();
		// a destroyed Services ends its loop within a turn (3 s)
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matching by class-name prefix catches Services' own thread classes, nested ones such
			// as Services$1 included, and leaves threads that existed before untouched.
			if (!before.contains(t) && t.getClass().getName().startsWith(Services.class.getName())) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
		// Undoes the Asia/Jakarta default set by the test, so later tests in the same JVM see the
		// zone they started with.
		TimeZone.setDefault(zone);
	}

	@Test
	public void repliesReachTheDialogAndHistory() {
		// the phone is in Indonesia: the app counts a repeat among replies dated within its zone's offset from UTC
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
		Activity home = Host.login();
		Host.services();
		// its first turn shows what came before (earlier tests' replies) in dialogs of their own
		assertTrue(Host.idle(() -> MyXMPP.getAlFrom().isEmpty(), 10));
		gsm(home, "Anda Yakin Membeli TELKOMSEL S5.000 Untuk Nomor 081311112222?");
		reply("S5.081311112222 TELKOMSEL 5.000 SUKSES SN:");
		// Buying the same product for the same number again brings up the repeat question instead
		// of the plain one; answering BELI sends the command with 2 where a first purchase carries
		// 1, as the next line checks.
		gsm(home, "Transaksi TELKOMSEL S5.000 Untuk Nomor 081311112222 Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?");
		// The center receives the agent code and the real PIN 1234, while History later shows the
		// same command with the literal pin in place of the PIN.
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 S5.2.081311112222.1234"), 10));
		reply("S5.081311112222 TELKOMSEL 5.000 SUKSES SN:");
		// The same code is redeemed twice: the first answer accepts it and the second refuses it,
		// and each must arrive as a dialog headed by the code and its result before OK closes it.
		for (String r : new String[] {"SUKSES, KODE DITERIMA", "GAGAL, KODE SUDAH PERNAH DITUKAR"}) {
			// Tile 6 of Home, then item 1 of the grid it opens, leads to the redeem screen.
			Host.tapItem(home, R.id.gv_payment, 6);
			Host.tapItem(Host.next(10), R.id.gv_payment, 1);
			Activity trims = Host.next(10);
			Host.type(trims, R.id.et_kodetrims, "ZX98CV76BN54");
			Host.tap(trims.getWindow().getDecorView(), "TUKAR");
			Host.answer(Host.dialog("TUKAR TRIMS ZX98CV76BN54 " + r, 15), null, "OK");
		}
		Host.tapItem(home, R.id.gv_payment, 10);
		ListView list = (ListView) Host.next(10).findViewById(R.id.lv_history);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) rows.append(((Item) list.getItemAtPosition(i)).getHeadline()).append('\n');
		// Both checks need History ordered newest first: the refused redemption, then the repeat
		// purchase, then the first purchase's reply, found near the end by lastIndexOf.
		assertTrue(rows.toString(), rows.indexOf("TUKAR TRIMS ZX98CV76BN54 GAGAL") < rows.indexOf("S5.2.081311112222.pin"));
		assertTrue(rows.toString(), rows.indexOf("S5.2.081311112222.pin") < rows.lastIndexOf("S5.081311112222 TELKOMSEL 5.000 SUKSES"));
	}

	private static void gsm(Activity home, String question) {
		Host.tapItem(home, R.id.gv_payment, 1);
		Host.pick("GSM");
		Activity gsm = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(gsm), 15));
		Host.type(gsm, R.id.et_nomortujuan, "081311112222");
		Host.tap(gsm.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog(question, 5), null, "BELI");
		assertTrue(Host.idle(gsm::isFinishing, 10));
	}

	/** The reply shows in the app's dialog with the serial and the new balance; OK closes it. */
	private static void reply(String head) {
		Dialog d = Host.dialog(head, 15);
		assertNotNull(d);
		// Locale.GERMANY groups thousands with dots, as the app's amounts do, so a balance of
		// 1234567 becomes "SALDO RP 1.234.567".
		String saldo = String.format(Locale.GERMANY, "SALDO RP %,d", Data.byKode("K0130").saldo);
		// (?s) lets .* span the dialog's lines; the serial must be ten digits, and the balance
		// must be followed directly by a line break, so a stale balance fails the match.
		assertTrue(Host.texts(d.getWindow().getDecorView()).matches("(?s).*SN:\\d{10} HARGA RP 5.800 " + saldo + "\\n.*"));
		Host.answer(d, null, "OK");
	}
}
