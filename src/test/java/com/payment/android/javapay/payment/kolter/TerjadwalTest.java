/*
 * Tests a scheduled payment being added, listed, switched off and deleted. The add form takes a
 * product, a customer id, and a date and time entered through material picker dialogs. The day is
 * always three days after today, so every expected dialog, toast and command string is built from
 * LocalDate at run time. A number the center does not know is tried first, so the error dialog
 * appears before the accepted add. The entry's numeric id is read back from the status command and
 * reused to check the delete command.
 */
package com.payment.android.javapay.payment.kolter;

import static com.payment.android.javapay.payment.kolter.KolektifTest.row;
import static com.payment.android.javapay.payment.kolter.KolektifTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;

import com.payment.android.javapay.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Host;

/** Home → Payment → Terjadwal: a payment scheduled through the pickers, listed, switched off and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TerjadwalTest {

	// taps the field that opens the picker; returns the picker once it shows
	private static DialogFragment picker(Activity a, int field, String tag) {
		// The picker opens only after the click is handled, so its fragment is looked up by tag
		// and awaited until its dialog is actually showing.
		a.findViewById(field).performClick();
		// A one-element array lets the lambda hand back the fragment it found.
		DialogFragment[] f = new DialogFragment[1];
		assertTrue(Host.idle(() -> (f[0] = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag)) != null
				&& f[0].getDialog() != null && f[0].getDialog().isShowing(), 5));
		return f[0];
	}

	@Test
	public void paymentIsScheduledSwitchedOffAndDeleted() {
		Host.tapItem(Host.login(), R.id.gv_payment, 4);
		Host.pick("Terjadwal");
		Activity list = Host.next(10);
		assertTrue(shows(list, "STATUS", 10));
		Host.tap(list.getWindow().getDecorView(), "TAMBAH");
		Activity add = Host.next(10);
		Spinner produk = (Spinner) add.findViewById(R.id.s_produk);
		assertTrue(Host.idle(() -> produk.getCount() > 0, 10));
		// Index 1 is the product that the toast and command below name TELKOM.
		produk.setSelection(1);
		Host.type(add, R.id.et_idpel, "0215551230");   // unknown to the center
		LocalDate day = LocalDate.now().plusDays(3);
		DatePickerDialog date = (DatePickerDialog) picker(add, R.id.et_tanggal, "Datepickerdialog");
		// The picker's month is zero-based, so a LocalDate month value of 3 is passed as 2.
		date.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		Host.tap(date.getDialog().getWindow().getDecorView(), "OK");
		TimePickerDialog time = (TimePickerDialog) picker(add, R.id.et_waktu, "Timepickerdialog");
		((RadialPickerLayout) time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(7, 30));
		// Both the dial and the dialog's selected value are set to 07:30 before OK, so the value
		// the dialog returns matches what is shown.
		time.onValueSelected(new Timepoint(7, 30));
		Host.tap(time.getDialog().getWindow().getDecorView(), "OK");
		// Built in the same day-month-year-with-dashes form that the screen writes into its
		// dialogs and list.
		String when = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 07:30";
		Host.tap(add.getWindow().getDecorView(), "TAMBAH");
		Host.answer(Host.dialog("Dengan ID Pelanggan 0215551230 pada " + when + "?", 5), null, "TAMBAH");
		// The center's refusal arrives as a second dialog after the confirmation, so the wait is
		// longer, and the add screen stays open for another try.
		Host.answer(Host.dialog("ID PELANGGAN TIDAK DITEMUKAN", 30), null, "OK");
		Host.type(add, R.id.et_idpel, "0215551238");
		Host.tap(add.getWindow().getDecorView(), "TAMBAH");
		Host.answer(Host.dialog("Dengan ID Pelanggan 0215551238 pada " + when + "?", 5), null, "TAMBAH");
		Activity list2 = Host.next(30);
		assertTrue(list.isFinishing());
		assertEquals("TERJADWAL TELKOM 0215551238 " + when + " BERHASIL DIPROSES", ShadowToast.getTextOfLatestToast());
		// BASIC_ISO_DATE writes the day as yyyyMMdd with no separators, and the time follows as
		// 0730 with no colon.
		String cmd = "K0130 TERJADWAL.ADD.TELKOM.0215551238." + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "0730.1234";
		assertTrue(Center.taken().contains(cmd));
		assertTrue(shows(list2, when, 10));
		assertTrue(Host.texts(row(list2, "0215551238")).contains("AKTIF"));
		Host.tap(row(list2, "0215551238"), "UBAH");
		Host.pick("STATUS");
		Host.answer(Host.dialog("Anda Yakin NONAKTIFKAN Status Produk TELKOM ID Pelanggan 0215551238?", 5), null, "NONAKTIFKAN");
		assertTrue(Host.idle(() -> Host.texts(list2.getWindow().getDecorView()).contains("NONAKTIF"), 30));
		// The status change is the most recent command the center took, and its third field is the
		// entry id that the test has no other way to learn.
		String taken = Center.taken().get(Center.taken().size() - 1);
		assertTrue(taken, taken.matches("K0130 TERJADWAL\\.STATUS\\.\\d+\\.2\\.1234"));
		Host.tap(row(list2, "0215551238"), "UBAH");
		Host.pick("HAPUS");
		Host.answer(Host.dialog("Anda Yakin Hapus Produk TELKOM ID Pelanggan 0215551238?", 5), null, "HAPUS");
		assertTrue(Host.idle(() -> "HAPUS TERJADWAL TELKOM 0215551238 BERHASIL DIPROSES".equals(ShadowToast.getTextOfLatestToast()), 30));
		assertTrue(shows(list2, "STATUS", 10));
		assertFalse(Host.texts(list2.getWindow().getDecorView()).contains("0215551238"));
		// Splitting on dots gives "K0130 TERJADWAL", "STATUS", the id, so index 2 is the id that
		// the delete command must repeat.
		assertTrue(Center.taken().contains("K0130 TERJADWAL.DEL." + taken.split("\\.")[2] + ".1234"));
	}
}
