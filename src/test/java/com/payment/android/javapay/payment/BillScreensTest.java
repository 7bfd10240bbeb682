/*
 * Builds a fresh Payment activity for each of eleven tiles, after Host.phone(), and checks that
 * the tile starts the matching bill activity class, with CEK off until the id reaches ten
 * characters and BAYAR still off. A new Payment per tile keeps one screen's state from carrying
 * into the next.
 */
package com.payment.android.javapay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.payment.android.javapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** The eleven bill screens open from their Payment tiles; CEK waits for a 10-character id. */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {

	@Test
	public void eachTileOpensItsBillForm() {
		Host.phone();
		int[] tiles = {3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14};
		Class<?>[] screens = {Indovision.class, Oketv.class, Aoratv.class, Toptv.class, Xplor.class, Matrix.class,
				Wom.class, Adira.class, Baf.class, Fif.class, Bpjskes.class};
		for (int i = 0; i < tiles.length; i++) {
			Activity payment = Robolectric.buildActivity(Payment.class).setup().get();
			Host.tapItem(payment, R.id.gv_payment, tiles[i]);
			Activity bill = Host.next(5);
			assertEquals(screens[i], bill.getClass());
			assertFalse(bill.findViewById(R.id.b_cek).isEnabled());
			// Nine characters leave CEK off and ten enable it, so the threshold is exactly ten.
			Host.type(bill, R.id.et_idpel, "123456789");
			assertFalse(bill.findViewById(R.id.b_cek).isEnabled());
			Host.type(bill, R.id.et_idpel, "1234567890");
			assertTrue(bill.findViewById(R.id.b_cek).isEnabled());
			assertFalse(bill.findViewById(R.id.b_bayar).isEnabled());
		}
	}
}
