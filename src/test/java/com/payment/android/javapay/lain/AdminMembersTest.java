/*
 * Exercises the member, ad and complaint screens under Home's Admin grid, reusing open, lain, root
 * and buy from AdminReportsTest. Each form is filled in, confirmed and then expected to close, and
 * its outcome is read from a toast made of the command, a bar and the center's result.
 * Center.taken is checked for the exact command the form built, with the agent code first and the
 * PIN 1234 last. Balances are read from Data before and after transfers, so the moved amount is
 * checked on both sides.
 */
package com.payment.android.javapay.lain;

import static com.payment.android.javapay.lain.AdminReportsTest.buy;
import static com.payment.android.javapay.lain.AdminReportsTest.lain;
import static com.payment.android.javapay.lain.AdminReportsTest.open;
import static com.payment.android.javapay.lain.AdminReportsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.agen.Aktifasimember;

import library.MyXMPP;
import library.format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Admin (Lain): members (Mitra), the agent's ad (Iklan) and complaints (Komplain). */
@RunWith(RobolectricTestRunner.class)
public class AdminMembersTest {

	/** Taps the form's button, then the confirm dialog's; the toast of the center's reply. */
	private static String send(Activity a, String button, String confirm, String yes) {
		// Waits for the form to finish before taking the latest toast, so the result read belongs
		// to this send.
		Host.tap(root(a), button);
		Host.answer(Host.dialog(confirm, 5), null, yes);
		assertTrue(Host.idle(a::isFinishing, 30));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void mitraRegistersActivatesListsAndMovesSaldo() {
		Activity home = Host.login();
		Activity daftar = open(lain(home), 4, "Registrasi Member Baru");
		Host.type(daftar, R.id.et_nama, "Eko Prasetyo");
		Host.type(daftar, R.id.et_nomorhp, "081311110011");
		// The center assigns the new member's code, so only K and four digits are matched; the
		// reply upper-cases the name.
		assertTrue(send(daftar, "DAFTAR", "Anda Mendaftarkan Member Eko Prasetyo Nomor 081311110011?", "DAFTAR")
				.matches("DAFTAR MEMBER EKO PRASETYO 081311110011\\|SUKSES, KODE K\\d{4}"));
		assertTrue(Center.taken().contains("K0130 MEMBER.DAFTAR.Eko Prasetyo.081311110011.1234"));
		// no dialog offers "Aktifasi Member": it opens by its intent
		Activity aktif = Host.start(new Intent(RuntimeEnvironment.getApplication(), Aktifasimember.class));
		Host.type(aktif, R.id.et_nomorhp, "081311110011");
		assertEquals("AKTIFASI MEMBER 081311110011|SUKSES", send(aktif, "AKTIFKAN", "Anda Mengaktifkan Member Nomor 081311110011?", "AKTIFKAN"));

		Activity list = open(lain(home), 4, "List Member");
		// The list loads from the center, and its cells read in the order name, phone and balance;
		// the new member shows a zero balance.
		assertTrue(Host.idle(() -> Host.texts(root(list)).contains("EKO PRASETYO\n081311110011\n0\n"), 30));
		assertTrue(Host.texts(root(list)).contains("KODE\nNAMA\nNOMOR HP\nSALDO\nK0131\nANI LESTARI\n085712345678\n"));

		// The later assertions read agen.saldo and member.saldo again, so they need these objects
		// to follow the balances as the center changes them.
		Data.Member agen = Data.byKode("K0130"), member = Data.byKode("K0200");
		long saldo = agen.saldo, saldoMember = member.saldo;
		Activity tt = open(lain(home), 4, "Transfer/Tarik Saldo");
		// Typed with dashes; the confirm below must show the number with them removed.
		Host.type(tt, R.id.et_nomortujuan, "0819-8765-4321");
		Host.type(tt, R.id.et_nominal, "5000");
		Host.tap(root(tt), "KIRIM");
		Dialog minimal = Host.dialog("Minimal Transfer saldo Rp 10.000", 5);   // refused before sending
		assertNotNull(minimal);
		Host.answer(minimal, null, "OK");
		Host.type(tt, R.id.et_nominal, "50000");
		assertTrue(send(tt, "KIRIM", "Anda Yakin Transfer Saldo Rp 50.000 Ke Nomor 081987654321?", "TRANSFER").startsWith("TRANSFER SALDO RP 50.000 KE 081987654321|SUKSES"));
		assertEquals(saldo - 50000, agen.saldo);
		assertEquals(saldoMember + 50000, member.saldo);
		// The first form closed after sending, so the withdrawal needs a new one; spinner index 1
		// switches it from transfer to withdrawal.
		tt = open(lain(home), 4, "Transfer/Tarik Saldo");
		((Spinner) tt.findViewById(R.id.s_jenis)).setSelection(1);
		Host.type(tt, R.id.et_nomortujuan, "081987654321");
		Host.type(tt, R.id.et_nominal, "50000");
		assertTrue(send(tt, "KIRIM", "Anda Yakin Tarik Saldo Rp 50.000 Dari Nomor 081987654321?", "TARIK").startsWith("TARIK SALDO RP 50.000"));
		// Withdrawing the same 50000 puts both balances back to their starting values.
		assertEquals(saldo, agen.saldo);
		assertEquals(saldoMember, member.saldo);
		assertTrue(Center.taken().contains("K0130 TARIK.081987654321.50000.1234"));
		// The refused 5000 transfer was stopped in the app: no command for it reached the center.
		assertFalse(Center.taken().contains("K0130 TRANSFER.081987654321.5000.1234"));
	}

	@Test
	public void iklanIsWrittenReadBackAndSwitchedOn() {
		Activity home = Host.login();
		Activity edit = open(lain(home), 5, "Edit Iklan");
		Host.answer(Host.dialog("CEK GAGAL, BELUM ADA IKLAN", 30), null, "OK");   // the center holds no ad yet
		Host.tap(root(edit), "SIMPAN");
		Host.answer(Host.dialog("Isi iklan masih kosong", 5), null, "OK");   // refused before sending
		String ad = "Jual pulsa murah, hubungi 0812-3456-7890";
		Host.type(edit, R.id.et_iklan, ad);
		Host.tap(root(edit), "SIMPAN");
		assertTrue(Host.idle(edit::isFinishing, 30));
		assertEquals("EDIT IKLAN|SUKSES", ShadowToast.getTextOfLatestToast());
		// The ad text goes out unchanged between IKLAN.EDIT. and the PIN, commas and spaces
		// included.
		assertTrue(Center.taken().contains("K0130 IKLAN.EDIT." + ad + ".1234"));
		EditText read = (EditText) open(lain(home), 5, "Edit Iklan").findViewById(R.id.et_iklan);
		// Reopening Edit Iklan fetches the saved ad from the center and puts it in the field.
		assertTrue(Host.idle(() -> read.getText().toString().equals(ad), 30));
		TextView isi = (TextView) open(lain(home), 5, "Aktifkan/Non Aktifkan").findViewById(R.id.tv_isi);
		// The activation screen opens with its own question, and the result shows in tv_isi rather
		// than in a toast.
		Host.answer(Host.dialog("Aktifkan atau Non Aktifkan Iklan Anda?", 5), null, "AKTIFKAN");
		assertTrue(Host.idle(() -> isi.getText().toString().equals("IKLAN AKTIF|SUKSES"), 30));
		assertTrue(Center.taken().contains("K0130 IKLAN.AKTIF.1234"));
	}

	@Test
	public void komplainGoesToTheCenterWhichAnswers() {
		Activity home = Host.login();
		// Today in d/MM/yyyy form, with no leading zero on the day, as the complaints write it.
		String dest = "081211110003", today = new format().getToday("d/MM/yyyy");
		// A real purchase to dest gives the transaction complaint a sale for the center to find.
		buy(home, dest);
		Activity info = open(lain(home), 7, "Info");
		Host.type(info, R.id.et_komplain, "Saldo");
		assertFalse(info.findViewById(R.id.b_komplain).isEnabled());   // 7 characters or fewer: not sent
		Host.type(info, R.id.et_komplain, "Saldo belum bertambah");
		Host.tap(root(info), "KOMPLAIN");
		Activity trx = open(lain(home), 7, "Transaksi");
		Host.type(trx, R.id.et_nomortujuan, dest);
		Host.type(trx, R.id.et_nominal, "5000");
		Host.type(trx, R.id.et_keterangan, "belum masuk");
		Host.tap(root(trx), "KOMPLAIN");
		Activity dep = open(lain(home), 7, "Deposit");
		Host.type(dep, R.id.et_nama, "Budi");
		Host.type(dep, R.id.et_jumlah, "1000000");
		Host.type(dep, R.id.et_waktu, "9");
		Host.type(dep, R.id.et_menit, "5");
		Host.type(dep, R.id.et_keterangan, "belum masuk");
		Host.tap(root(dep), "KOMPLAIN");
		// Each complaint form closes itself as soon as KOMPLAIN is tapped, before the center
		// answers.
		assertTrue(info.isFinishing() && trx.isFinishing() && dep.isFinishing());
		// The transaction's nominal 5000 goes out as 5, the deposit's hour 9 and minute 5 become
		// 09:05, and its amount 1000000 becomes 1.000.000.
		for (String s : new String[] {"ADR.Saldo belum bertambah", "ADR.Trx 5." + dest + " tgl " + today + " belum masuk",
				"ADR.Deposit BCA a/n Budi sejumlah 1.000.000 pada " + today + " 09:05 belum masuk"})
			assertTrue(s, Host.idle(() -> Center.taken().contains("K0130 " + s), 10));
		// the center's answer reaches the app's inbox, which Services shows
		assertTrue(Host.idle(() -> String.valueOf(MyXMPP.getAlMsg()).matches("(?s).*DITERIMA, TRX S5 KE " + dest + " .*STATUS SUKSES.*"), 10));
	}

	@Test
	public void komplainTransaksiUnderOneThousandWithTheNumberTypedLast() {
		// Typing the number last must still enable the button, so the check runs on every field; a
		// nominal of 500 goes out as 500, unlike 5000, which goes out as 5.
		Activity trx = open(lain(Host.login()), 7, "Transaksi");
		Host.type(trx, R.id.et_nominal, "500");
		Host.type(trx, R.id.et_keterangan, "belum masuk");
		Host.type(trx, R.id.et_nomortujuan, "081211110004");
		assertTrue(trx.findViewById(R.id.b_komplain).isEnabled());
		Host.tap(root(trx), "KOMPLAIN");
		String s = "ADR.Trx 500.081211110004 tgl " + new format().getToday("d/MM/yyyy") + " belum masuk";
		assertTrue(s, Host.idle(() -> Center.taken().contains("K0130 " + s), 10));
	}
}
