/*
 * Shows fixed terms text. onCreate inflates activity_ketentuan, looks up nineteen text views and
 * fills each with a hard-coded sentence passed through Html.fromHtml. Unlike Syarats, it fetches
 * nothing and reads no stored state.
 */
package com.payment.android.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.payment.android.javapay.R;

public class Syarat extends Activity {
	
	/**
	 * One view per clause, named by section and item number. Section One has two items, Two five,
	 * Three five, Four three and Five four, and each view matches a tv_ id in the layout.
	 */
	private TextView tvOne_one, tvOne_two, tvTwo_one, tvTwo_two, tvTwo_three, tvTwo_four,
			tvTwo_five, tvThree_one, tvThree_two, tvThree_three, tvThree_four, tvThree_five,
			tvFour_one, tvFour_two, tvFour_three, tvFive_one, tvFive_two, tvFive_three, tvFive_four;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before the lookups, because findViewById searches this layout and would return
		// null for every view without it.
		setContentView(R.layout.activity_ketentuan);
		
		// The casts assume each id belongs to a TextView in activity_ketentuan, and any other view
		// type throws ClassCastException here.
		tvOne_one = (TextView)findViewById(R.id.tv_oneone);
		tvOne_two = (TextView)findViewById(R.id.tv_onetwo);
		tvTwo_one = (TextView)findViewById(R.id.tv_twoone);
		tvTwo_two = (TextView)findViewById(R.id.tv_twotwo);
		tvTwo_three = (TextView)findViewById(R.id.tv_twothree);
		tvTwo_four = (TextView)findViewById(R.id.tv_twofour);
		tvTwo_five = (TextView)findViewById(R.id.tv_twofive);
		tvThree_one = (TextView)findViewById(R.id.tv_threeone);
		tvThree_two = (TextView)findViewById(R.id.tv_threetwo);
		tvThree_three = (TextView)findViewById(R.id.tv_threethree);
		tvThree_four = (TextView)findViewById(R.id.tv_threefour);
		tvThree_five = (TextView)findViewById(R.id.tv_threefive);
		tvFour_one = (TextView)findViewById(R.id.tv_fourone);
		tvFour_two = (TextView)findViewById(R.id.tv_fourtwo);
		tvFour_three = (TextView)findViewById(R.id.tv_fourthree);
		tvFive_one = (TextView)findViewById(R.id.tv_fiveone);
		tvFive_two = (TextView)findViewById(R.id.tv_fivetwo);
		tvFive_three = (TextView)findViewById(R.id.tv_fivethree);
		tvFive_four = (TextView)findViewById(R.id.tv_fivefour);
		
		// Html.fromHtml renders the b tags as bold, so the marked text is emphasised, while
		// clauses without tags show as plain text.
		tvOne_one.setText(Html.fromHtml("Link download resmi aplikasi JPmobile adalah <b>www.portal.example/android</b>"));
		tvOne_two.setText(Html.fromHtml("Kami tidak bertanggung jawab jika member menggunakan aplikasi yg didownload atau didapat selain dari link <b>www.portal.example/android</b>"));
		// Every item but the last in Section Two ends in a comma and the last in a period, so the
		// five views read as one continuing list. Sections Three, Four and Five follow the same
		// pattern.
		tvTwo_one.setText(Html.fromHtml("Kami tidak bertanggung jawab dan tidak dapat dilakukan pengembalian saldo jika member salah melakukan pengisian nomor,"));
		tvTwo_two.setText(Html.fromHtml("Untuk pengisian Pulsa Murah, nomor tujuan harus dalam masa aktif,"));
		tvTwo_three.setText(Html.fromHtml("Komplain maksimal H+5 setelah transaksi,"));
		tvTwo_four.setText(Html.fromHtml("Komplain transaksi pending akan diproses maksimal 3 x 24 jam, sesuai dengan follow up dari Provider,"));
		tvTwo_five.setText(Html.fromHtml("Harga dapat berubah sewaktu-waktu tanpa adanya pemberitahuan."));
		// Amounts and time limits in these clauses are plain text, and nothing in this class
		// checks or enforces them.
		tvThree_one.setText(Html.fromHtml("Lakukan pemesanan tiket terlebih dahulu untuk melakukan deposit,"));
		tvThree_two.setText(Html.fromHtml("Pastikan lakukan transfer sesuai jumlah yang tertera saat pemesanan tiket,"));
		tvThree_three.setText(Html.fromHtml("Transfer dilakukan ke rekening atas nama ANDI PRATAMA,"));
		tvThree_four.setText(Html.fromHtml("Deposit akan diinput secara otomatis maksimal 15 menit,"));
		tvThree_five.setText(Html.fromHtml("Lakukan komplain jika salah transfer dan akan diproses maksimal 1 x 24 jam."));
		tvFour_one.setText(Html.fromHtml("Transfer saldo dapat dilakukan dari Upline ke Downline atau sebaliknya,"));
		tvFour_two.setText(Html.fromHtml("Minimal saldo yang dapat ditransfer adalah Rp 10.000,"));
		tvFour_three.setText(Html.fromHtml("Tarik saldo dapat dilakukan jika salah melakukan transfer, hanya bisa di hari yg sama dan nominal yg sama."));
		// Changing the wording means editing these literals, since no value comes from Sharedpref,
		// the server or string resources.
		tvFive_one.setText(Html.fromHtml("Jangan memberikan informasi nomor HP utama, id ym/gtlak dan pin anda kepada siapapun,"));
		tvFive_two.setText(Html.fromHtml("Harap dijaga dan disimpan baik2 nomor HP utama dan PIN anda,"));
		tvFive_three.setText(Html.fromHtml("Jika SIM CARD Nomor HP utama hilang atau rusak, silahkan lakukan pergantian SIM CARD baru dari Operator Service Center,"));
		tvFive_four.setText(Html.fromHtml("Kami tidak bertanggung jawab atas kehilangan kartu, lupa pin yg disebabkan kelalaian member."));
	}
}
