/*
 * Walks Home's Setting menu. The first row holds the session timeout, and after a choice it must
 * both relabel itself and be stored in Sharedpref. Rows 1 to 4 each open a page whose tv_isi text
 * is checked for its opening words, and Syarat is started directly because no row leads to it.
 */
package com.payment.android.javapay.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** Home's menu → Setting: the timeout kept for the session rules; Versi, Syarat, Contact, About; Syarat by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void settingKeepsTheTimeoutAndOpensItsPages() {
		Activity home = Host.login();
		shadowOf(home).clickMenuItem(R.id.action_setting);
		Activity setting = Host.next(10);
		ListView lv = (ListView) setting.findViewById(R.id.lv_list);
		// Row 0 shows the ten-minute default before any choice is made.
		assertEquals("TIMEOUT\n- 10 menit", lv.getItemAtPosition(0));
		Host.tapItem(setting, R.id.lv_list, 0);
		Host.pick("30 menit");
		// The row is relabelled asynchronously, so the test waits for it rather than reading it at
		// once.
		assertTrue(Host.idle(() -> "TIMEOUT\n- 30 menit".equals(lv.getItemAtPosition(0)), 5));
		// kept where Splash and Services read the session timeout
		assertEquals(30, new Sharedpref(setting).getTimeoutJP());

		Object[][] pages = {{1, Version.class, "JPmobile versi 2.0.2"}, {2, Syarats.class, "Syarat dan Ketentuan\n1. Agen wajib"},
				{3, Contact.class, "Telepon: 0800-1234-567"}, {4, About.class, "JPmobile\nAplikasi transaksi pulsa"}};
		// Each entry holds the row to tap, the class it must open and text that the page's tv_isi
		// must come to contain; the text may arrive later, hence the wait.
		for (Object[] p : pages) {
			Host.tapItem(setting, R.id.lv_list, (Integer) p[0]);
			Activity a = Host.next(10);
			// Compares the Class object kept in the table with the class of the activity that
			// opened.
			assertEquals(p[1], a.getClass());
			TextView isi = (TextView) a.findViewById(R.id.tv_isi);
			assertTrue(isi.getText() + "", Host.idle(() -> isi.getText().toString().contains((String) p[2]), 10));
		}

		// nothing opens Syarat: by its intent it shows its own terms
		Activity syarat = Host.start(new Intent(setting, Syarat.class));
		assertEquals("Link download resmi aplikasi JPmobile adalah www.portal.example/android",
				((TextView) syarat.findViewById(R.id.tv_oneone)).getText().toString());
	}
}
