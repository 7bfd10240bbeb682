/*
 * Tests the Kolektif screens from start to finish under Robolectric. Each test logs in, opens the
 * list through the payment grid and the Kolektif choice, then drives it with taps and dialog
 * answers. The stub center records every command it takes, so the tests check both what the
 * screens show and the exact command string that was sent. The second test seeds the center with a
 * group and an earlier payment before the list opens. The static row and shows helpers are also
 * used by TerjadwalTest.
 */
package com.payment.android.javapay.payment.kolter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.payment.android.javapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Home → Payment → Kolektif: groups added and deleted; a group's rows checked, paid and deleted. */
@RunWith(RobolectricTestRunner.class)
public class KolektifTest {

	/**
	 * Grid index 4 opens a chooser, and picking Kolektif starts the list, which Host.next hands
	 * back after waiting up to ten seconds.
	 */
	private static Activity daftar(Activity home) {
		Host.tapItem(home, R.id.gv_payment, 4);
		Host.pick("Kolektif");
		return Host.next(10);
	}

	static View row(Activity a, String text) {
		TableLayout t = (TableLayout) a.findViewById(R.id.tb_status);
		// Rows are scanned in order and the first whose text contains the string wins, so a string
		// that also appears in an earlier row matches that row instead; a miss throws rather than
		// returning null, so callers can tap the result directly.
		for (int i = 0; i < t.getChildCount(); i++) if (Host.texts(t.getChildAt(i)).contains(text)) return t.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static boolean shows(Activity a, String text, int secs) {
		// Searches the text of the whole window rather than just the table, and keeps trying for
		// up to secs seconds.
		return Host.idle(() -> Host.texts(a.getWindow().getDecorView()).contains(text), secs);
	}

	@Test
	public void groupIsAddedListedAndDeleted() {
		Activity list = daftar(Host.login());
		// The GRUP header proves the list has loaded before TAMBAH is tapped.
		assertTrue(shows(list, "GRUP", 10));
		Host.tap(list.getWindow().getDecorView(), "TAMBAH");
		Activity add = Host.next(10);
		assertTrue(Host.idle(() -> ((Spinner) add.findViewById(R.id.s_produk)).getCount() > 0, 10));
		assertEquals("PLN PASCABAYAR", ((Spinner) add.findViewById(R.id.s_produk)).getSelectedItem());
		Host.type(add, R.id.et_idpel, "521012345678");
		Host.tap(add.getWindow().getDecorView(), "TAMBAH");
		// The first TAMBAH has a customer id but no name, so the form refuses it and nothing is
		// sent.
		Host.answer(Host.dialog("Semua Kolom Harus Diisi!!", 5), null, "OK");
		Host.type(add, R.id.et_nama, "ARISAN");
		Host.tap(add.getWindow().getDecorView(), "TAMBAH");
		Host.answer(Host.dialog("pada KOLEKTIF ARISAN?", 5), null, "TAMBAH");
		Activity list2 = Host.next(30);
		assertEquals(Daftar_kolektif.class, list2.getClass());
		// A confirmed add starts a fresh list and finishes the old one instead of refreshing it in
		// place.
		assertTrue(list.isFinishing());
		assertEquals("KOLEKTIF ARISAN PLN 521012345678 BERHASIL DIPROSES", ShadowToast.getTextOfLatestToast());
		// The spinner shows PLN PASCABAYAR, but the command carries only PLN, placed between the
		// group name and the customer id.
		assertTrue(Center.taken().contains("K0130 KOLEKTIF.ADD.ARISAN.PLN.521012345678.1234"));
		assertTrue(shows(list2, "ARISAN", 10));
		Host.tap(row(list2, "ARISAN"), "HAPUS");
		Host.answer(Host.dialog("Anda Yakin Hapus  KOLEKTIF ARISAN ?", 5), null, "HAPUS");
		// The delete runs after the dialog closes, so the toast is awaited rather than read at
		// once.
		assertTrue(Host.idle(() -> "HAPUS KOLEKTIF ARISAN BERHASIL DIPROSES".equals(ShadowToast.getTextOfLatestToast()), 30));
		assertTrue(shows(list2, "GRUP", 10));
		// This absence check only means something because the GRUP wait above has already seen the
		// list redrawn.
		assertFalse(Host.texts(list2.getWindow().getDecorView()).contains("ARISAN"));
		assertTrue(Center.taken().contains("K0130 KOLEKTIF.DEL.ARISAN.1234"));
	}

	@Test
	public void rowsAreCheckedPaidAndDeleted() {
		Activity home = Host.login();
		Data.Member m = Data.byKode("K0130");
		// Seeds group KANTOR with a PLN item and a TELKOM item, so the list already holds it when
		// it opens.
		Center.answer(m, "KOLEKTIF.ADD.KANTOR.PLN.521012345671.1234");
		Center.answer(m, "KOLEKTIF.ADD.KANTOR.TELKOM.0215551237.1234");
		Center.answer(m, "PASCA.BYRTELKOM.0215551237.1234");   // paid elsewhere: paying again fails
		Activity list = daftar(home);
		// Everything after this runs inside try so that the services are stopped even when an
		// assertion fails.
		Host.services();
		try {
			assertTrue(shows(list, "KANTOR", 10));
			Host.tap(row(list, "KANTOR"), "DETAIL");
			Activity detail = Host.next(10);
			assertTrue(shows(detail, "BELUM LUNAS", 10));
			Host.tap(detail.getWindow().getDecorView(), "CEK");
			Host.answer(Host.dialog("Anda Yakin Cek Kolektif KANTOR?", 5), null, "CEK");
			assertTrue(shows(detail, "ID PEL:521012345671/N:", 30));
			assertTrue(Center.taken().contains("K0130 PASCA.PLN.521012345671.1234"));
			assertTrue(Host.idle(() -> Center.taken().contains("K0130 PASCA.TELKOM.0215551237.1234")
					&& !Host.busy(detail), 30));   // the last reply ends the wait
			// Saldo is read just before BAYAR so that the drop checked below comes from this
			// payment.
			long saldo = m.saldo;
			Host.tap(detail.getWindow().getDecorView(), "BAYAR");
			Host.answer(Host.dialog("Anda Yakin Bayar Kolektif KANTOR?", 5), null, "BAYAR");
			// The seeded TELKOM payment makes that item fail while the PLN item goes through, so a
			// single BAYAR produces one success line and one failure line.
			assertTrue(shows(detail, "BAYAR TELKOM 0215551237 GAGAL", 40));
			assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("BAYAR PLN 521012345671 A/N"));
			assertTrue(Center.taken().contains("K0130 PASCA.BYRPLN.521012345671.1234"));
			assertTrue(m.saldo < saldo);
			Host.tap(row(detail, "521012345671"), "HAPUS");
			Host.answer(Host.dialog("Anda Yakin Hapus Produk PLN ID Pelanggan 521012345671 Dari KOLEKTIF KANTOR ?", 5), null, "HAPUS");
			assertTrue(Host.idle(() -> "HAPUS ITEM KOLEKTIF KANTOR PLN 521012345671 BERHASIL DIPROSES".equals(ShadowToast.getTextOfLatestToast()), 30));
			// Once the PLN row is deleted, the TELKOM row must still be shown.
			assertTrue(shows(detail, "0215551237", 10));
			assertFalse(Host.texts(detail.getWindow().getDecorView()).contains("521012345671"));
			assertTrue(Center.taken().contains("K0130 KOLEKTIF.DEL.KANTOR.PLN.521012345671.1234"));
		} finally {
			Host.stopServices();
		}
	}
}
