/*
 * Tests the Tri Spesial grid at index 6. Tri KPK checks a Tri number's prefix and buys the first
 * package; after the purchase both it and its grid close. Trims enables TUKAR only for a code of
 * the right length, upper-cases the code, and closes itself and its grid straight away. Each path
 * is checked by the exact command the center took.
 */
package com.payment.android.javapay.tris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.payment.android.javapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Host;

/** Home → "Tri Spesial": Tri KPK buys a package for a Tri number, Trims sends a TRIms code. */
@RunWith(RobolectricTestRunner.class)
public class TrisTest {

	@Test
	public void triKpkAndTrims() {
		Activity home = Host.login();
		Host.tapItem(home, R.id.gv_payment, 6);
		Activity grid = Host.next(10);
		// Item 0 of the Tri grid is KPK, and item 1, used further down, is Trims.
		Host.tapItem(grid, R.id.gv_payment, 0);
		Activity kpk = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(kpk), 15));
		Host.type(kpk, R.id.et_nomortujuan, "08123456789");
		// A 0812 number is refused before BELI can be used.
		Host.answer(Host.dialog("Awalan 0812 tidak dapat diisi Injek KPK 3", 5), null, "OK");
		Host.type(kpk, R.id.et_nomortujuan, "08961234567");
		Host.tap(kpk.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog("Anda Yakin Membeli Paket Internet TRI KUOTA KHUSUS 2GB 30 HARI = Rp 20.000 Ke 08961234567?", 5),
				null, "BELI");
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 KPK2.1.08961234567.1234"), 10));
		// A purchase closes the Tri grid along with KPK, so the grid is opened again from home for
		// Trims.
		assertTrue(Host.idle(() -> kpk.isFinishing() && grid.isFinishing(), 10));

		Host.tapItem(home, R.id.gv_payment, 6);
		Activity tris = Host.next(10);
		Host.tapItem(tris, R.id.gv_payment, 1);
		Activity trims = Host.next(10);
		Host.type(trims, R.id.et_kodetrims, "ab12cd34ef5");
		assertFalse(trims.findViewById(R.id.b_tukar).isEnabled());
		// Eleven characters keep TUKAR off; the twelfth character turns it on.
		Host.type(trims, R.id.et_kodetrims, "ab12cd34ef56");
		Host.tap(trims.getWindow().getDecorView(), "TUKAR");
		assertEquals("Tukar TRIms AB12CD34EF56 sedang diproses", ShadowToast.getTextOfLatestToast());
		// Checked without waiting: the toast and both closes have happened by the time the tap
		// returns.
		assertTrue(trims.isFinishing() && tris.isFinishing());
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 TUKAR.TRIMS.AB12CD34EF56.1234"), 10));
	}

	@Test
	public void kpkNumberWithCountryCodeAndSpaceGoesOutWithItsZero() {
		Activity home = Host.login();
		Host.tapItem(home, R.id.gv_payment, 6);
		Host.tapItem(Host.next(10), R.id.gv_payment, 0);
		Activity kpk = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(kpk), 15));
		Host.type(kpk, R.id.et_nomortujuan, "+62 8967654321");
		// "+62 8967654321" becomes 08967654321 before BELI is tapped.
		assertEquals("08967654321", Host.texts(kpk.findViewById(R.id.et_nomortujuan)).trim());
		Host.tap(kpk.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog(" Ke 08967654321?", 5), null, "BELI");
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 KPK2.1.08967654321.1234"), 10));
	}
}
