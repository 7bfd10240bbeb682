/*
 * Redeems the same Trims code twice through the UI, once accepted and once refused. It then opens
 * History to check the four stored rows, their order and colours, and the long-press copy, and
 * starts History2 directly.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Center;
import stubs.Host;

/** Home → History: what the app stored (sent green, replies blue, GAGAL red), a row copied; History2 by its intent. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static void trims(Activity home, String kode) {
		// Home tile 6 is Spesial TRI, and tile 1 of that grid is Trims.
		Host.tapItem(home, R.id.gv_payment, 6);
		Activity tris = Host.next(10);
		Host.tapItem(tris, R.id.gv_payment, 1);
		Activity trims = Host.next(10);
		Host.type(trims, R.id.et_kodetrims, kode);
		Host.tap(trims.getWindow().getDecorView(), "TUKAR");
	}

	/** Row i as the list draws it. */
	private static TextView headline(ListView lv, int i) {
		return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_headline);
	}

	private static String row(ListView lv, int i) {
		// Trimmed so whitespace left by the HTML parsing does not affect comparisons.
		return headline(lv, i).getText().toString().trim();
	}

	private static int colour(ListView lv, int i) {
		Spanned s = (Spanned) headline(lv, i).getText();
		// Reads the first colour span only; a headline with no ForegroundColorSpan throws an index
		// exception here.
		return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void historyShowsSentRepliesAndFailures() {
		Activity home = Host.login();
		Application app = RuntimeEnvironment.getApplication();
		// the service Splash started stores the center's replies
		Host.services();
		try {
			// The timestamp makes the code new on each run, so the first exchange can succeed.
			String kode = "TRIMS" + System.currentTimeMillis();
			trims(home, kode);
			Host.answer(Host.dialog("TUKAR TRIMS " + kode + " SUKSES", 20), null, "OK");
			// the same code again: the center answers GAGAL
			trims(home, kode);
			Host.answer(Host.dialog("TUKAR TRIMS " + kode + " GAGAL, KODE SUDAH PERNAH DITUKAR", 20), null, "OK");
			// The center received the agent code before the command and 1234 after it, while
			// History's request rows end in ".pin" instead, as rows 1 and 3 show.
			assertTrue(Center.taken().contains("K0130 TUKAR.TRIMS." + kode + ".1234"));

			Host.tapItem(home, R.id.gv_payment, 10);
			Activity history = Host.next(10);
			ListView lv = (ListView) history.findViewById(R.id.lv_history);
			// newest first
			assertEquals("TUKAR TRIMS " + kode + " GAGAL, KODE SUDAH PERNAH DITUKAR", row(lv, 0));
			// Newest first, row 0 is the refusal, 1 the second request, 2 the first reply and 3
			// the first request; the stored reply carries more text than the dialog was matched
			// on.
			assertEquals("TUKAR.TRIMS." + kode + ".pin", row(lv, 1));
			assertEquals("TUKAR TRIMS " + kode + " SUKSES, KODE DITERIMA ATAS NAMA K0130", row(lv, 2));
			assertEquals("TUKAR.TRIMS." + kode + ".pin", row(lv, 3));
			assertEquals(Color.RED, colour(lv, 0));
			assertEquals(colour(lv, 1), colour(lv, 3));
			assertEquals(Color.BLUE, colour(lv, 2));
			// Sent rows share one colour that is neither the failure red nor the reply blue.
			assertTrue(colour(lv, 1) != Color.RED && colour(lv, 1) != Color.BLUE);

			// A long press on row 0, with no view passed, must put that row's text on the
			// clipboard.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(row(lv, 0), clip.getPrimaryClip().getItemAt(0).getText().toString());

			// nothing opens History2: by its intent it lists the same rows
			Activity history2 = Host.start(new Intent(app, History2.class));
			ListView lv2 = (ListView) history2.findViewById(R.id.lv_history);
			assertEquals(lv.getCount(), lv2.getCount());
			// History2's row view is itself a TextView whose text contains the History headline.
			assertTrue(((TextView) lv2.getAdapter().getView(0, null, lv2)).getText().toString().contains(row(lv, 0)));
		} finally {
			// Stopped in finally so a failed assertion does not leave the services running.
			Host.stopServices();
		}
	}
}
