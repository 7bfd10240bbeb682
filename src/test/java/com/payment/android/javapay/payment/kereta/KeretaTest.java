/*
 * Walks the train-ticket flow through the Histori, Stasiun, Kereta, Penumpang and Detail screens,
 * comparing what they show with the Kai stub's HTTP answers and the center's taken commands. The
 * static helpers at the bottom form a chain: histori() logs in, stasiun() opens the station form,
 * cari() fills it and searches, pilih() picks a train, and dewasa() books an adult. booked()
 * strings these into a Detail screen, and detail() reopens a booking from Histori. Outage tests
 * swap the default ProxySelector through down() and must restore it in finally. Seat tests walk a
 * wagon's view tree for its buttons and read their drawable resource to tell free seats from
 * booked ones.
 */
package com.payment.android.javapay.payment.kereta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.customlistview.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Data;
import stubs.Host;
import stubs.Kai;

/** Train tickets from Home: Payment → Produk → Kereta Api (Histori) → search, book, change seat, pay, history. */
@RunWith(RobolectricTestRunner.class)
public class KeretaTest {

	@Test
	public void searchListsTrainsSortsThemAndChoosesOne() {
		Activity stasiun = stasiun(histori());
		Host.type(stasiun, R.id.ac_berangkat, "GAMBIR");
		// BANDUNGG matches no station, so CARI stops at the station dialog and the form stays open
		// for cari to retype both fields.
		Host.type(stasiun, R.id.ac_tujuan, "BANDUNGG");
		Host.tap(root(stasiun), "CARI");
		Host.answer(Host.dialog("SILAHKAN PILIH STASIUN BERANGKAT DAN KEMBALI", 5), null, "OK");
		// date() asserts that this day is not out of the picker's range.
		LocalDate pergi = LocalDate.now().plusDays(3);
		Activity kereta = cari(stasiun, "GAMBIR", "BANDUNG", pergi, null, 2, 0);
		assertEquals("GAMBIR >> BANDUNG", text(kereta, R.id.l_label));
		String[] hari = {"Senin", "Selasa", "Rabu", "Kamis", "Jum'at", "Sabtu", "Minggu"}, bulan = {"Januari", "Februari", "Maret",
				"April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
		// getDayOfWeek().getValue() is 1 for Monday, so index 0 is Senin; a Wednesday on the 5th
		// of month 3 reads 'Rabu, 05 Maret <year> (PERGI)'.
		assertEquals(hari[pergi.getDayOfWeek().getValue() - 1] + String.format(", %02d ", pergi.getDayOfMonth())
				+ bulan[pergi.getMonthValue() - 1] + " " + pergi.getYear() + " (PERGI)", text(kereta, R.id.tv_jadwal));
		assertEquals("2 x Dewasa, 0 x Bayi", text(kereta, R.id.tv_penumpang));
		sort(kereta, 1, 0); // Berangkat, Naik
		List<Item> rows = rows(kereta);
		// The same query goes straight to the Kai stub. jk must equal the row count, and each row
		// name 'X 20' is rewritten to "ti":"20","tn":"X" to find its train in the JSON.
		String api = Kai.http("/tiketka/getKereta", "perjalanan=1&stasiun_keberangkatan=GMR&stasiun_tujuan=BD&tanggal_berangkat="
				+ pergi + "&tanggal_kembali=0&penumpang_dewasa=2&penumpang_bayi=0");
		assertTrue(api.contains("{\"jk\":\"" + rows.size() + "\","));
		for (Item r : rows) assertTrue(api.contains(r.getNama().replaceAll("(.*) (\\d+)", "\"ti\":\"$2\",\"tn\":\"$1\"")));
		// After sorting by departure ascending, the jadwal strings must never decrease in string
		// order.
		for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1).getJadwal().compareTo(rows.get(i).getJadwal()) <= 0);
		sort(kereta, 3, 1); // Harga, Turun
		long last = Long.MAX_VALUE;
		// Only rows priced in Rp take part. The left operand reads the previous price before the
		// assignment stores the new one, so 300000 followed by 250000 passes and the reverse
		// fails.
		for (Item r : rows(kereta)) if (r.getHarga().startsWith("Rp")) assertTrue(last >= (last = rupiah(r)));
		Activity penumpang = pilih(kereta);
		assertEquals(Penumpang.class, penumpang.getClass());
		assertEquals("DEWASA 1", text(penumpang, R.id.tv_label));
		assertEquals("DEWASA 2", text(penumpang, R.id.tv_label2));
		// Two adults fill two labels; the third name field stays hidden.
		assertFalse(penumpang.findViewById(R.id.et_nama3).isShown());
	}

	@Test
	public void bookOneWayThenReturnWithAnInfant() {
		Activity histori = histori();
		LocalDate pergi = LocalDate.now().plusDays(5);
		Activity penumpang = pilih(cari(stasiun(histori), "GAMBIR", "YOGYAKARTA", pergi, null, 1, 0));
		// PESAN with every field empty must be refused for the first adult before dewasa fills it
		// in.
		Host.tap(root(penumpang), "PESAN");
		Host.answer(Host.dialog("NAMA, TANGGAL LAHIR, NOMOR ID, DAN NOMOR HP DEWASA 1 TIDAK BOLEH KOSONG", 5), null, "OK");
		Activity detail = dewasa(penumpang, "ANI LESTARI", "3201010101900001", "081311112222", LocalDate.of(1990, 4, 12));
		String kp = kode(detail);
		assertTrue(text(detail, R.id.tv_penumpang).startsWith("1. ANI LESTARI / 3201010101900001 / "));
		// The total must equal the Kai stub's amount for this booking code, formatted by rp.
		assertEquals(rp(Kai.amount(kp)), text(detail, R.id.tv_total_bayar));
		assertFalse(detail.findViewById(R.id.tv_label3).isShown());

		// On a round trip, choosing the outbound train opens a second Kereta list for the return.
		// The trip leaves one day after pergi and returns four days after that, with one infant.
		Activity pulang = pilih(cari(stasiun(histori), "GAMBIR", "YOGYAKARTA", pergi.plusDays(1), pergi.plusDays(4), 1, 1));
		assertEquals(Kereta.class, pulang.getClass());
		assertTrue(text(pulang, R.id.tv_jadwal).endsWith(" (PULANG)"));
		assertEquals("YOGYAKARTA >> GAMBIR", text(pulang, R.id.l_label));
		Activity dua = pilih(pulang);
		assertEquals("BAYI 1", text(dua, R.id.tv_label2));
		Host.tap(root(dua), "PILIH"); // the adult from the agent's contacts (getKontak)
		// The pick text lists id, name, birth date as dd-MM-yyyy and phone, one per line, matching
		// the adult booked above.
		Host.pick("3201010101900001\nANI LESTARI\n12-04-1990\n081311112222");
		assertTrue(Host.idle(() -> text(dua, R.id.et_hp).equals("081311112222"), 5));
		Host.type(dua, R.id.et_nama2, "RARA LESTARI");
		// An infant eight months old; the detail shows its birth date as the ISO date with the
		// dashes removed.
		date(dua, R.id.et_tgllahir2, LocalDate.now().minusMonths(8));
		Host.tap(root(dua), "PESAN");
		// With the adult taken from contacts, PESAN opens Detail directly rather than through
		// dewasa().
		detail = Host.next(15);
		kp = kode(detail);
		assertTrue(text(detail, R.id.tv_label3).startsWith("PULANG ["));
		assertEquals("YOGYAKARTA", text(detail, R.id.tv_from2));
		assertTrue(text(detail, R.id.tv_penumpang2).contains("2. RARA LESTARI / "
				+ LocalDate.now().minusMonths(8).toString().replace("-", "")));
		assertEquals("1 X", text(detail, R.id.tv_jumlah_infant2));
		assertEquals(rp(Kai.amount(kp)), text(detail, R.id.tv_total_bayar));
	}

	@Test
	public void changeSeatToAFreeOneInTheWagon() {
		Activity detail = booked(histori());
		// Group 2 is the wagon number, used to pick the tab and the wagon view, and group 3 is the
		// seat label; the tab tag is group 1, a dash, then group 2.
		Matcher m = Pattern.compile(" / (\\w+) - (\\d+) (\\w+)\n").matcher(text(detail, R.id.tv_penumpang));
		assertTrue(m.find());
		Host.tap(root(detail), "GANTI KURSI");
		AlertDialog tabs = (AlertDialog) Host.dialog("Simpan", 5);
		TabHost th = (TabHost) tabs.findViewById(R.id.tabHost);
		assertEquals(m.group(1) + "-" + m.group(2), th.getCurrentTabTag());
		Button mine = null, free = null;
		// Wagons are the tabcontent children in order, so wagon n is child n - 1.
		View wagon = ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).getChildAt(Integer.parseInt(m.group(2)) - 1);
		// mine is the button labelled with the booked seat; free is the first other button drawn
		// with available_seat.
		for (Button b : seats(wagon, new ArrayList<>()))
			if (b.getText().toString().equals(m.group(3))) mine = b;
			else if (free == null && shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.available_seat) free = b;
		free.performClick();
		// Taking a second seat while the current one is still held must be refused.
		Host.answer(Host.dialog("SILAHKAN LEPAS KURSI TERPILIH TERLEBIH DAHULU", 5), null, "OK");
		mine.performClick();
		// Once the own seat is released, Simpan stays off until another seat is taken.
		assertFalse(tabs.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		free.performClick();
		assertTrue(tabs.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		Host.tap(tabs.getWindow().getDecorView(), "Simpan");
		Host.answer(Host.dialog("KURSI BERHASIL DIUBAH", 10), null, "OK");
		String seat = " / " + m.group(1) + " - " + m.group(2) + " " + free.getText() + "\n";
		assertTrue(text(detail, R.id.tv_penumpang).contains(seat));
		// After one change, GANTI KURSI is off.
		assertFalse(detail.findViewById(R.id.b_ganti_kursi).isEnabled());
		// The Kai stub's booking history must now carry the new seat label under s.
		assertTrue(Kai.http("/tiketka/getHistori_booking", "kr=K0130&kp=" + kode(detail)).contains("\"s\":\"" + free.getText() + "\""));
	}

	@Test
	public void payFromDetailThenItShowsLunas() {
		Activity histori = histori();
		Activity detail = booked(histori);
		String kp = kode(detail);
		// The saldo and the Kai amount are read before BAYAR, so the saldo must drop by exactly
		// the ticket amount.
		long saldo = Data.byKode("K0130").saldo, harga = Kai.amount(kp);
		Host.tap(root(detail), "BAYAR");
		Host.answer(Host.dialog("ANDA YAKIN MELAKUKAN PEMBAYARAN TIKET KERETA API INI?", 5), null, "BAYAR");
		assertTrue(Host.idle(detail::isFinishing, 10));
		assertEquals("Pembayaran Tiket Kereta Api " + kp + " sedang diproses", ShadowToast.getTextOfLatestToast());
		// The command carries the booking code, 1234 and the adult's phone number.
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 PASCA.BYRKAI." + kp + ".1234.081311112222"), 20));
		assertTrue(Host.idle(() -> Data.byKode("K0130").saldo == saldo - harga, 10));
		// paying it again: opened from Histori it shows LUNAS and BAYAR is off
		detail = detail(histori, kp, "LUNAS");
		Button bayar = (Button) detail.findViewById(R.id.b_bayar);
		assertTrue(Host.idle(() -> bayar.getText().toString().equals("LUNAS"), 5));
		assertFalse(bayar.isEnabled());
	}

	@Test
	public void historiListsTheDaysBookingsAndDetailOpensOne() {
		Activity histori = histori();
		Activity booked = booked(histori);
		String kp = kode(booked);
		Activity detail = detail(histori, kp, "BELUM LUNAS");
		// The parenthesised time in the label must lie between 02:40 and 02:59.
		assertTrue(Host.idle(() -> text(detail, R.id.tv_label).matches("KODE PEMESANAN : " + kp + " \\(02:[45]\\d\\)"), 5));
		// A Detail opened from Histori must show the same passengers and total as the one reached
		// by booking.
		assertEquals(text(booked, R.id.tv_penumpang), text(detail, R.id.tv_penumpang));
		assertEquals(text(booked, R.id.tv_total_bayar), text(detail, R.id.tv_total_bayar));
		assertTrue(detail.findViewById(R.id.b_bayar).isEnabled());
	}

	@Test
	public void aFreedSeatLeavesTheBookedOnesBooked() {
		Activity detail = booked(histori());
		Matcher m = Pattern.compile(" / (\\w+) - (\\d+) (\\w+)\n").matcher(text(detail, R.id.tv_penumpang));
		assertTrue(m.find());
		Host.tap(root(detail), "GANTI KURSI");
		AlertDialog tabs = (AlertDialog) Host.dialog("Simpan", 5);
		Button mine = null, free = null, taken = null; // taken: the wagon's last booked seat
		View wagon = ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).getChildAt(Integer.parseInt(m.group(2)) - 1);
		// The chain is else-if: once free is set, later free seats fall through to the booked
		// check, so taken ends up as the last booked_seat button in view order.
		for (Button b : seats(wagon, new ArrayList<>()))
			if (b.getText().toString().equals(m.group(3))) mine = b;
			else if (free == null && shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.available_seat) free = b;
			else if (shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.booked_seat) taken = b;
		// Releasing the own seat, then taking and releasing the free one, leaves nothing held, so
		// after the refused booked seat Simpan must still be off.
		mine.performClick();
		free.performClick();
		free.performClick();
		taken.performClick();
		Host.answer(Host.dialog("KURSI INI TELAH TERISI", 5), null, "OK");
		assertFalse(tabs.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void outagesOfHistoriAndStationsSaySoAndEndTheWait() {
		Activity histori = histori();
		// The '?' limits the first match to the histori query, so both the Histori search and the
		// Stasiun list load fail.
		ProxySelector net = down("/tiketka/getHistori?", "/tiketka/getStasiun");
		try {
			Host.tap(root(histori), "CARI");
			Host.answer(Host.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10), null, "OK");
			// Once the dialog is answered, the screen must no longer be busy.
			assertFalse(Host.busy(histori));
			Host.tap(root(histori), "PESAN TIKET");
			Activity s = Host.next(10);
			Host.answer(Host.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10), null, "OK");
			assertFalse(Host.busy(s));
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	@Test
	public void contactsOutageSaysSoAndEndsTheWait() {
		Activity kereta = cari(stasiun(histori()), "GAMBIR", "BANDUNG", LocalDate.now().plusDays(2), null, 1, 0);
		// Only the contacts request fails; it is cut after the search, so the Penumpang screen
		// still opens before its contact load fails.
		ProxySelector net = down("/tiketka/getKontak");
		try {
			Activity p = pilih(kereta);
			Host.answer(Host.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10), null, "OK");
			assertFalse(Host.busy(p));
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	@Test
	public void bookingOutageSaysSoAndEndsTheWait() {
		Activity p = pilih(cari(stasiun(histori()), "GAMBIR", "BANDUNG", LocalDate.now().plusDays(2), null, 1, 0));
		// Only the booking request fails, after the Penumpang screen has loaded.
		ProxySelector net = down("/tiketka/getBooking");
		try {
			Host.type(p, R.id.et_nama, "ANI LESTARI");
			date(p, R.id.et_tgllahir, LocalDate.of(1990, 4, 12));
			Host.type(p, R.id.et_id, "3201010101900001");
			Host.type(p, R.id.et_hp, "081311112222");
			Host.tap(root(p), "PESAN");
			Host.answer(Host.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10), null, "OK");
			assertFalse(Host.busy(p));
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	// ---- what the user does on the way ----

	/** The network fails for requests whose URL holds one of these texts (getURL then reads "xxx"); returns the old selector. */
	public static ProxySelector down(String... urls) {
		// The current selector handles every unmatched URI and is returned so the caller can
		// restore it.
		ProxySelector net = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI u) {
				for (String url : urls) if (u.toString().contains(url)) return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				return net.select(u);
			}

			// Does nothing, so a failed connect leaves the routing as it is.
			@Override
			public void connectFailed(URI u, SocketAddress a, IOException e) {
			}
		});
		return net;
	}

	/** Home → Payment → Produk → the "Kereta Api" tile: Histori. */
	static Activity histori() {
		Activity home = Host.login();
		// Home tile 4 with the Produk choice opens the Payment grid, where tile 15 leads to
		// Histori.
		Host.tapItem(home, R.id.gv_payment, 4);
		Host.pick("Produk");
		Activity payment = Host.next(10);
		Host.tapItem(payment, R.id.gv_payment, 15);
		Activity histori = Host.next(10);
		assertEquals(Histori.class, histori.getClass());
		return histori;
	}

	/** PESAN TIKET: Stasiun, once its station list has come. */
	static Activity stasiun(Activity histori) {
		Host.tap(root(histori), "PESAN TIKET");
		Activity s = Host.next(10);
		// A non-null adapter on the departure field shows the station list has been loaded.
		assertTrue(Host.idle(() -> ((AutoCompleteTextView) s.findViewById(R.id.ac_berangkat)).getAdapter() != null, 15));
		return s;
	}

	/** Fills Stasiun (dates through its pickers) and taps CARI: the first Kereta list. */
	static Activity cari(Activity s, String from, String to, LocalDate pergi, LocalDate pulang, int dewasa, int bayi) {
		Host.type(s, R.id.ac_berangkat, from);
		Host.type(s, R.id.ac_tujuan, to);
		date(s, R.id.et_berangkat, pergi);
		if (pulang != null) {
			// Only a round trip clicks the sw_perjalanan switch, before the return date is set.
			s.findViewById(R.id.sw_perjalanan).performClick();
			date(s, R.id.et_kembali, pulang);
		}
		((Spinner) s.findViewById(R.id.s_dewasa)).setSelection(dewasa - 1);
		((Spinner) s.findViewById(R.id.s_bayi)).setSelection(bayi);
		Host.tap(root(s), "CARI");
		Activity k = Host.next(15);
		assertEquals(Kereta.class, k.getClass());
		return k;
	}

	/** Taps the date field, then in the picker the year and the day, and OK. */
	static void date(Activity a, int field, LocalDate d) {
		a.findViewById(field).performClick();
		DatePickerDialog[] p = new DatePickerDialog[1];
		// The one-element array lets the lambda hand out the picker fragment found under the
		// Datepickerdialog tag.
		assertTrue(Host.idle(() -> (p[0] = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog")) != null
				&& p[0].getDialog() != null && p[0].getDialog().isShowing(), 5));
		// The picker's months are zero-based, so LocalDate month 4 is passed as 3.
		assertFalse(p[0].isOutOfRange(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()));
		p[0].onYearSelected(d.getYear());
		p[0].onDayOfMonthSelected(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		Host.tap(p[0].getDialog().getWindow().getDecorView(), "OK");
		// The field must then read dd-MM-yyyy, e.g. 12-04-1990 for LocalDate.of(1990, 4, 12).
		assertEquals(String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()), text(a, field));
	}

	/** Chooses the first train with seats for everyone and answers YA: the next screen. */
	static Activity pilih(Activity kereta) {
		List<Item> rows = rows(kereta);
		int i = 0;
		while (!rows.get(i).getHarga().startsWith("Rp")) i++;
		Host.tapItem(kereta, R.id.lv_kereta, i);
		Host.answer(Host.dialog("ANDA YAKIN MEMILIH KERETA INI?", 5), null, "YA");
		return Host.next(15);
	}

	/**
	 * by indexes s_sort and order indexes s_sortby; callers use 0 Kursi, 1 Berangkat, 3 Harga and
	 * 0 Naik, 1 Turun.
	 */
	static void sort(Activity kereta, int by, int order) {
		((Spinner) kereta.findViewById(R.id.s_sort)).setSelection(by);
		// Host.idle is called with a limit of 0 between the two selections, and its result is
		// ignored.
		Host.idle(() -> true, 0);
		((Spinner) kereta.findViewById(R.id.s_sortby)).setSelection(order);
		Host.idle(() -> true, 0);
	}

	static List<Item> rows(Activity kereta) {
		ListView lv = (ListView) kereta.findViewById(R.id.lv_kereta);
		List<Item> l = new ArrayList<>();
		// The items are the ListView's adapter entries, cast to Item.
		for (int i = 0; i < lv.getCount(); i++) l.add((Item) lv.getItemAtPosition(i));
		return l;
	}

	static long rupiah(Item i) {
		// Strips every non-digit, e.g. 'Rp 250.000' gives 250000.
		return Long.parseLong(i.getHarga().replaceAll("\\D", ""));
	}

	/** A one-way booking GAMBIR → BANDUNG for one adult on the train with most free seats: Detail. */
	static Activity booked(Activity histori) {
		Activity kereta = cari(stasiun(histori), "GAMBIR", "BANDUNG", LocalDate.now().plusDays(2), null, 1, 0);
		sort(kereta, 0, 1); // Kursi, Turun
		return dewasa(pilih(kereta), "ANI LESTARI", "3201010101900001", "081311112222", LocalDate.of(1990, 4, 12));
	}

	/** Fills the first adult (birth date through the picker) and taps PESAN: Detail. */
	static Activity dewasa(Activity p, String nama, String id, String hp, LocalDate lahir) {
		Host.type(p, R.id.et_nama, nama);
		date(p, R.id.et_tgllahir, lahir);
		Host.type(p, R.id.et_id, id);
		Host.type(p, R.id.et_hp, hp);
		Host.tap(root(p), "PESAN");
		Activity d = Host.next(15);
		assertEquals(Detail.class, d.getClass());
		return d;
	}

	/** Histori: CARI for today, the booking's row (with this status), DETAIL: its Detail. */
	static Activity detail(Activity histori, String kp, String status) {
		Host.tap(root(histori), "CARI");
		TableLayout t = (TableLayout) histori.findViewById(R.id.tb_histori);
		TableRow[] r = new TableRow[1];
		assertTrue(Host.idle(() -> {
			// Row 0 is skipped; column 1 holds the booking code, and the last matching row wins.
			for (int i = 1; i < t.getChildCount(); i++)
				if (((TextView) ((TableRow) t.getChildAt(i)).getChildAt(1)).getText().toString().equals(kp)) r[0] = (TableRow) t.getChildAt(i);
			return r[0] != null;
		}, 10));
		// Column 2 holds a six-character code, 3 the route, 4 the status, and 5 the DETAIL control
		// that is clicked.
		assertEquals("GAMBIR\nBANDUNG", ((TextView) r[0].getChildAt(3)).getText().toString());
		assertTrue(((TextView) r[0].getChildAt(2)).getText().toString().matches("[0-9A-Z]{6}"));
		assertEquals(status, ((TextView) r[0].getChildAt(4)).getText().toString());
		r[0].getChildAt(5).performClick();
		Activity d = Host.next(15);
		assertEquals(Detail.class, d.getClass());
		return d;
	}

	static String kode(Activity detail) {
		// The booking code is KA followed by ten digits, taken from anywhere in the label.
		Matcher m = Pattern.compile("KA\\d{10}").matcher(text(detail, R.id.tv_label));
		assertTrue(m.find());
		return m.group();
	}

	static List<Button> seats(View v, List<Button> l) {
		if (v instanceof Button) l.add((Button) v);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seats(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	static String rp(long n) {
		// Locale.GERMANY groups with dots, e.g. 1250000 becomes 1.250.000, which is the form the
		// detail totals are compared in.
		return String.format(Locale.GERMANY, "%,d", n);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View root(Activity a) {
		// The decor view lets Host.tap search the whole window for a button text.
		return a.getWindow().getDecorView();
	}
}
