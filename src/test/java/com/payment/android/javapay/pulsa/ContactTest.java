/*
 * Tests picking a destination number from the phone's contacts. One path is the GSM screen's CARI
 * button through the system picker; the other is the app's Contact activity, which shows contacts
 * as expandable groups, filters them by a SearchView and hands the chosen number to the screen
 * named by its class extra. Numbers arrive normalised to a leading 0 with no spaces, dashes or
 * +62. The last part of the first test hands numbers to screens whose lists are still loading, or
 * whose Tris parent was never opened.
 */
package com.payment.android.javapay.pulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.payment.android.javapay.R;
import com.payment.android.javapay.tris.Tris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Center;
import stubs.Host;

/** A number from the phone's contacts: the system picker on the GSM screen, and the app's own picker. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Test
	public void numbersComeFromThePhonesContacts() {
		Activity home = Host.login();
		// Budi has two numbers; the 0881 one is refused on GSM as CDMA, so the second pick must
		// work after an error.
		Host.contact("Budi Santoso", "+62 812-9876-5432", "0881 2345 678");
		Host.contact("Siti Lestari", "0857 1111 2222");
		Host.tapItem(home, R.id.gv_payment, 1);
		Host.pick("GSM");
		Activity gsm = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(gsm), 15));
		Host.tap(gsm.getWindow().getDecorView(), "CARI");
		Host.pickNumber(gsm, "0881 2345 678");
		Host.answer(Host.dialog("0881 adalah CDMA, silahkan pilih menu CDMA", 5), null, "OK");
		Host.tap(gsm.getWindow().getDecorView(), "CARI");
		Host.pickNumber(gsm, "+62 812-9876-5432");
		// "+62 812-9876-5432" becomes 081298765432: +62 is replaced by 0, and spaces and dashes
		// are dropped.
		assertEquals("081298765432", Host.texts(gsm.findViewById(R.id.et_nomortujuan)).trim());
		gsm.finish();

		Activity contact = Host.start(new Intent(RuntimeEnvironment.getApplication(), Contact.class).putExtra("class", "gsm"));
		ExpandableListView list = (ExpandableListView) contact.findViewById(R.id.elv_contact);
		// Three contacts exist by now, but only two groups are listed, one per named contact added
		// above, because the Bolt and Tri contacts come later.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		((SearchView) contact.findViewById(R.id.sv_nama)).setQuery("sit", false);
		// The view is fetched again after the query before its adapter is read.
		list = (ExpandableListView) contact.findViewById(R.id.elv_contact);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Position 0 is the group header and expands it; position 1 is then its first number, and
		// tapping that hands the number on.
		Host.tapItem(contact, R.id.elv_contact, 0);
		assertTrue(list.isGroupExpanded(0));
		Host.tapItem(contact, R.id.elv_contact, 1);
		Activity again = Host.next(10);
		assertEquals(Gsm.class, again.getClass());
		// Contact starts a new Gsm and finishes itself rather than returning a result.
		assertTrue(contact.isFinishing());
		assertTrue(Host.idle(() -> Host.texts(again.findViewById(R.id.et_nomortujuan)).trim().equals("085711112222"), 15));
		assertEquals("I5.000 = Rp 6.000", String.valueOf(((Spinner) again.findViewById(R.id.s_nominal)).getItemAtPosition(0)));
		again.finish();

		// a number handed on to Bolt (from Paket Internet) before its list loads, and to Tri KPK with Tris never opened
		Host.contact("Modem Bolt", "099812345678");
		Host.contact("Tri Rumah", "08961234567");
		Host.tapItem(home, R.id.gv_payment, 2);
		Activity inet = Host.next(10);
		// The Paket Internet screen that opened first must close once Contact hands the number to
		// the Bolt screen.
		buyFromContact("bolt", "Modem", "099812345678", "BD8");
		assertTrue(inet.isFinishing());
		Tris.tA = null;
		buyFromContact("trikpk", "Rumah", "08961234567", "KPK2");
	}

	@Test
	public void theScreenTakesThePlaceContactHandsOn() {
		Host.login();
		Host.contact("Rina Indosat", "085712345678");
		// For each class the same contact is handed on with pos and pos2 set to 1, and the opened
		// screen must show those positions selected, including the nominal for pmurah.
		for (String cls : new String[] {"plain", "pmurah", "isat"}) {
			Activity contact = Host.start(new Intent(RuntimeEnvironment.getApplication(), Contact.class).putExtra("class", cls)
					.putExtra("pos", 1).putExtra("pos2", 1));
			((SearchView) contact.findViewById(R.id.sv_nama)).setQuery("Rina", false);
			Host.tapItem(contact, R.id.elv_contact, 0);
			Host.tapItem(contact, R.id.elv_contact, 1);
			Activity a = Host.next(10);
			assertTrue(Host.idle(() -> !Host.busy(a) && Host.texts(a.findViewById(R.id.et_nomortujuan)).contains("085712345678"), 15));
			assertEquals(cls, 1, ((Spinner) a.findViewById(R.id.s_provider)).getSelectedItemPosition());
			if (cls.equals("pmurah")) assertEquals(1, ((Spinner) a.findViewById(R.id.s_nominal)).getSelectedItemPosition());
			a.finish();
		}
	}

	/** Contact, opened for the class, hands the contact's number on; its screen buys the first package and closes. */
	private static void buyFromContact(String cls, String name, String number, String kode) {
		Activity contact = Host.start(new Intent(RuntimeEnvironment.getApplication(), Contact.class).putExtra("class", cls));
		((SearchView) contact.findViewById(R.id.sv_nama)).setQuery(name, false);
		Host.tapItem(contact, R.id.elv_contact, 0);
		Host.tapItem(contact, R.id.elv_contact, 1);
		Activity paket = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(paket) && paket.findViewById(R.id.b_beli).isEnabled(), 15));
		Host.tap(paket.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog("Anda Yakin Membeli Paket Internet", 5), null, "BELI");
		assertTrue(Host.idle(() -> paket.isFinishing(), 10));
		// The command is the product code, 1, the number and 1234, joined with dots.
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 " + kode + ".1." + number + ".1234"), 10));
	}
}
