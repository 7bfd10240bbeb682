/*
 * Opens Info and Promo through the picker behind Home's tile 11 and waits for each list's adapter.
 * It then checks counts, newest-first order and text, and that a long press copies a row.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** Home → Info: the report notices (h=info) and the promos (h=info2), newest first; a row copied. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private static ListView open(Activity home, String item, Class<?> screen) {
		Host.tapItem(home, R.id.gv_payment, 11);
		Host.pick(item);
		Activity a = Host.next(10);
		assertEquals(screen, a.getClass());
		ListView lv = (ListView) a.findViewById(R.id.lv_history);
		// The adapter can be attached after the screen opens, so this polls until it is set before
		// reading rows.
		assertTrue(Host.idle(() -> lv.getAdapter() != null, 10));
		return lv;
	}

	private static String row(ListView lv, int i) {
		// Each row view is itself a TextView holding the date, a newline and the message.
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}

	@Test
	public void infoAndPromoListTheCentersNews() {
		Activity home = Host.login();
		ListView info = open(home, "Info", Info.class);
		assertEquals(2, info.getCount());
		assertEquals("08-01-2024\nRekap poin bulan Desember sudah dihitung", row(info, 0));
		assertEquals("03-01-2024\nLaporan transaksi bulan Desember sudah tersedia, cek menu Admin", row(info, 1));
		// Long-pressing row 1 must copy its whole text, date line included.
		info.getOnItemLongClickListener().onItemLongClick(info, info.getAdapter().getView(1, null, info), 1, 1);
		ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(row(info, 1), clip.getPrimaryClip().getItemAt(0).getText().toString());

		ListView promo = open(home, "Promo", Info2.class);
		// Of the three promos, only the newest and oldest texts are checked.
		assertEquals(3, promo.getCount());
		assertEquals("10-01-2024\nHarga paket internet XL turun mulai 10 Januari", row(promo, 0));
		assertEquals("02-01-2024\nPromo pulsa murah Telkomsel dan Indosat mulai hari ini", row(promo, 2));
	}
}
