/*
 * Opens each member and ad screen from the Admin grid's list dialogs without logging in, only
 * setting up the phone, and checks which class starts. Aktifasimember has no menu entry, so it is
 * started by its intent. Setting's Version row is checked after the agent's database has been
 * chosen by hand.
 */
package com.payment.android.javapay.lain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.payment.android.javapay.R;
import com.payment.android.javapay.Setting.Setting;
import com.payment.android.javapay.Setting.Version;
import com.payment.android.javapay.lain.agen.Aktifasimember;
import com.payment.android.javapay.lain.agen.Daftarmember;
import com.payment.android.javapay.lain.agen.Listmember;
import com.payment.android.javapay.lain.agen.Transfertarik;
import com.payment.android.javapay.lain.iklan.Aktifasiiklan;
import com.payment.android.javapay.lain.iklan.Editiklan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** The member, ad and version screens open from their menu items. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private static Activity fromLain(int tile, String item) {
		// A new Lain is built and set up on every call, so each pick starts from its grid rather
		// than from the screen the previous pick left open.
		Activity lain = Robolectric.buildActivity(Lain.class).setup().get();
		Host.tapItem(lain, R.id.gv_payment, tile);
		Host.pick(item);
		return Host.next(5);
	}

	@Test
	public void eachScreenOpensFromItsMenu() {
		Host.phone();
		assertEquals(Listmember.class, fromLain(4, "List Member").getClass());
		Activity daftar = fromLain(4, "Registrasi Member Baru");
		assertEquals(Daftarmember.class, daftar.getClass());
		// isShown checks that the form was laid out visibly, not only that the class started.
		assertTrue(daftar.findViewById(R.id.et_nama).isShown());
		assertEquals(Transfertarik.class, fromLain(4, "Transfer/Tarik Saldo").getClass());
		assertEquals(Aktifasiiklan.class, fromLain(5, "Aktifkan/Non Aktifkan").getClass());
		assertEquals(Editiklan.class, fromLain(5, "Edit Iklan").getClass());
		// no dialog offers "Aktifasi Member": it opens by its intent
		Activity aktif = Host.start(new Intent(RuntimeEnvironment.getApplication(), Aktifasimember.class));
		assertTrue(aktif.findViewById(R.id.et_nomorhp).isShown());
		database.dbHelper.setDb_name("K0130"); // the agent's database, chosen at login
		// Built only after the database name is set, because no login sets it in this test.
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Row 1 of Setting's list opens Version.
		Host.tapItem(setting, R.id.lv_list, 1);
		assertEquals(Version.class, Host.next(5).getClass());
	}
}
