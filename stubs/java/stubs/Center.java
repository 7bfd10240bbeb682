// Stand-in for the center (center1@reports.example, server.getYmCenter()): a bot logged in to the chat
// server with Smack that answers every command the screens send, computed from its own state (the
// agents' saldo and poin in Data, prices from stubs/data, and the transactions, kolektif groups,
// terjadwal schedules, complaints, deposit tickets, ads and downline registrations it took since start).
// It also answers the web pages built from that state: pulsa.php?h=kolektif, kolektif_detail,
// terjadwal, rating and /sfor_mobile (see http()).
// Bills (PASCA.<CODE>.<id>) are computed from the id alone: an id is unknown when it is not 6-20 letters
// or digits or when its last character is 0; otherwise the amount, the customer's name and the period
// (last month) follow from the id, admin and agent fee from the product in stubs/data. A bill once paid
// checks as paid for that period.
package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public final class Center {

	private static final String[] DEPAN = {"BUDI", "SITI", "AGUS", "DEWI", "RUDI", "WATI", "JOKO", "RINA"};
	private static final String[] BELAKANG = {"SANTOSO", "LESTARI", "WIJAYA", "HASTUTI", "SETIAWAN", "PUTRI", "HIDAYAT", "SAPUTRA"};
	private static final String[] BULAN = {"JAN", "FEB", "MAR", "APR", "MEI", "JUN", "JUL", "AGU", "SEP", "OKT", "NOV", "DES"};
	private static final String[] BANK = {"BCA 1230045678", "BNI 0456123789", "BRI 0021330045", "MANDIRI 1370012345"};
	private static final String REKENING = " A/N PUSAT DEPOSIT";
	private static final int ROWS_PER_CHUNK = 10;
	private static final long CHUNK_GAP_MS = 1500;   // the screens poll one slot once a second
	private static final DateTimeFormatter JAM = DateTimeFormatter.ofPattern("HH:mm"),
			TGL = DateTimeFormatter.ofPattern("dd/MM/yyyy"), JADWAL = DateTimeFormatter.ofPattern("yyyyMMddHHmm"),
			JADWAL_TAMPIL = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

	/** One change the center made: a sale, a bill paid, a transfer; jumlah is the change of the agent's saldo. */
	private static final class Trx {
		String kode, jenis, produk, tujuan, status, sn, ket;
		long harga, jumlah, fee;
		boolean ditarik;
		LocalDateTime waktu = LocalDateTime.now();
	}

	private static final class Grup {
		int id;
		String kode, nama;
		List<String[]> item = new ArrayList<>();   // {produk, idpel}
	}

	private static final class Jadwal {
		int id;
		String kode, produk, idpel, status = "1";   // "1" aktif, "2" nonaktif
		LocalDateTime waktu;
	}

	private record Bill(String nama, String periode, long tagihan, long modal, long fee) {}

	private static final List<Trx> trx = new ArrayList<>();
	private static final List<Grup> grup = new ArrayList<>();
	private static final List<Jadwal> jadwal = new ArrayList<>();
	private static final List<String> komplain = new ArrayList<>();
	private static final List<String[]> tiket = new ArrayList<>();   // {kode, tanggal, jumlah}
	private static final Map<String, String> iklan = new LinkedHashMap<>();
	private static final Set<String> iklanAktif = new HashSet<>(), lunas = new HashSet<>(), trims = new HashSet<>(),
			aktif = new HashSet<>();
	private static final List<Data.Member> daftar = new ArrayList<>();   // downlines registered by MEMBER.DAFTAR
	private static final List<String> taken = new ArrayList<>();   // "<kode> <command>", every command taken
	private static int nextId = 1, serial;
	private static String lastKode;
	private static XMPPTCPConnection connection;
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "center-sender");
		t.setDaemon(true);
		return t;
	});

	private Center() {}

	public static synchronized void start() {
		if (connection != null) return;
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(ChatServer.DOMAIN).setHost("127.0.0.1").setPort(ChatServer.PORT)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		try {
			c.connect();
			c.login(ChatServer.CENTER, ChatServer.CENTER_PASSWORD);
		} catch (Exception e) {
			throw new IllegalStateException("center did not log in: " + e, e);
		}
		ChatManager.getInstanceFor(c).addChatListener((chat, local) -> chat.addMessageListener(Center::receive));
		connection = c;
	}

	private static void receive(Chat chat, Message message) {
		String from = message.getFrom(), body = message.getBody();
		if (body == null || from == null || !from.contains("@")) return;
		Data.Member m = Data.byUser(from.substring(0, from.indexOf('@')));
		if (m == null) return;
		List<String> replies = answer(m, body);
		sender.execute(() -> {
			for (int i = 0; i < replies.size(); i++) {
				try {
					if (i > 0) Thread.sleep(CHUNK_GAP_MS);
					chat.sendMessage(replies.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Every command the center took, as "<kode> <command>", oldest first. */
	public static synchronized List<String> taken() {
		return new ArrayList<>(taken);
	}

	/** The replies to one command of agent m, in order. */
	public static synchronized List<String> answer(Data.Member m, String command) {
		taken.add(m.kode + " " + command);
		String c = command.trim(), u = c.toUpperCase(Locale.ROOT);
		String[] p = c.split("\\.", -1);
		if (u.equals("SALDO")) return one(saldo(m));
		if (u.equals("DLINE")) return one(dline(m));
		if (u.startsWith("PASCA.BYRKAI.")) return one(bayarKai(m, p));
		if (u.startsWith("PASCA.BYR")) return one(bayar(m, p));
		if (u.startsWith("PASCA.")) return one(cek(m, p));
		if (u.startsWith("KOLEKTIF.ADD.")) return one(kolektifAdd(m, p));
		if (u.startsWith("KOLEKTIF.DEL.")) return one(kolektifDel(m, p));
		if (u.startsWith("TERJADWAL.")) return one(terjadwal(m, p));
		if (u.startsWith("TIKET.")) return one(tiket(m, p));
		if (u.startsWith("ADR.")) return one(komplain(m, c.substring(4)));
		if (u.startsWith("STATTRXTGLTUJ.") || u.startsWith("STATMUTTGL.") || u.startsWith("REKTRXTGL.")) return laporan(m, p);
		if (u.startsWith("TUKAR.TRIMS.")) return one(trims(m, p));
		if (u.startsWith("POIN.BELI.")) return one(poin(m, p));
		if (u.startsWith("MEMBER.")) return one(member(m, p));
		if (u.startsWith("TRANSFER.") || u.startsWith("TARIK.")) return one(transfer(m, p));
		if (u.startsWith("CEK.IKLAN.") || u.startsWith("IKLAN.")) return one(iklan(m, c, p));
		return one(beli(m, p));
	}

	private static List<String> one(String reply) {
		return Collections.singletonList(reply);
	}

	// ---- saldo, downline ---------------------------------------------------------------------

	private static String saldo(Data.Member m) {
		long pakai = 0, komisi = 0;
		for (Trx t : hari(m, LocalDate.now())) {
			if (jual(t) && t.status.equals("SUKSES")) pakai -= t.jumlah;
			if (t.status.equals("SUKSES")) komisi += t.fee;
		}
		// every transaction completes at once, so nothing is ever in process
		return m.kode + " - " + m.nama + "\nSALDO: RP " + rp(m.saldo) + "\nPROSES: RP 0\nPAKAI HARI INI: RP " + rp(pakai)
				+ "\nPOIN: " + rp(m.poin * 100L) + " (" + rp(m.poin) + "), BERLAKU S/D 31-12-" + LocalDate.now().getYear()
				+ "\nKOMISI: RP " + rp(komisi) + "\n- SELAMAT BERTRANSAKSI";
	}

	private static String dline(Data.Member m) {
		List<Data.Member> d = downline(m);
		int n = 0;
		for (Trx t : trx) {
			for (Data.Member x : d) {
				if (t.kode.equals(x.kode) && jual(t) && t.waktu.getMonth() == LocalDate.now().getMonth()
						&& t.waktu.getYear() == LocalDate.now().getYear()) n++;
			}
		}
		return "TOTAL DOWNLINE: " + d.size() + ". JUMLAH TRANSAKSI DOWNLINE BULAN INI: " + n;
	}

	private static List<Data.Member> downline(Data.Member m) {
		List<Data.Member> d = new ArrayList<>();
		for (Data.Member x : semua()) if (m.kode.equalsIgnoreCase(x.upline)) d.add(x);
		return d;
	}

	private static List<Data.Member> semua() {
		List<Data.Member> all = new ArrayList<>(Data.members());
		all.addAll(daftar);
		return all;
	}

	// ---- purchases: <code>.<c>.<dest>.<pin>[.<hp>] and token <code>.<idpel>.<pin>[.<hp>] --------------

	private static String beli(Data.Member m, String[] p) {
		if (p.length < 3) return "GAGAL, FORMAT SALAH";
		boolean counter = p.length >= 4 && p[1].matches("\\d{1,3}");
		String code = p[0].toUpperCase(Locale.ROOT), dest = counter ? p[2] : p[1], head = code + "." + dest;
		if (!(counter ? p[3] : p[2]).equals(m.pin)) return head + " GAGAL, PIN SALAH";
		Data.Product pr = Data.product(code);
		if (pr == null || pr.list.equals("pasca") || pr.list.equals("pdam")) return head + " GAGAL, KODE PRODUK TIDAK DIKENAL";
		Trx t = catat(m, "PENJUALAN", code, dest, -pr.harga, 0, "TRX " + head);
		if (m.saldo < pr.harga) {
			t.status = "GAGAL";
			return head + " " + pr.nama + " GAGAL, SALDO TIDAK CUKUP. SALDO RP " + rp(m.saldo);
		}
		t.sn = counter ? sn(head, 10) : sn(head, 20).replaceAll("(\\d{4})(?!$)", "$1-");
		sukses(m, t);
		return head + " " + pr.nama + " SUKSES SN:" + t.sn + " HARGA RP " + rp(pr.harga) + " SALDO RP " + rp(m.saldo);
	}

	// ---- bills: PASCA.<CODE>.<id>.<pin>[.<hp>], PASCA.BYR<CODE>.<id>.<pin>[.<hp>], PASCA.BYRKAI.<kp>.<pin>.<hp> --

	private static Bill bill(String code, String id) {
		Data.Product pr = Data.product(code);
		if (pr == null || !id.matches("[A-Za-z0-9]{6,20}") || id.endsWith("0")) return null;
		int h = id.toUpperCase(Locale.ROOT).hashCode();
		long tagihan = 50000 + Math.floorMod(h, 451) * 1000L + pr.harga;
		LocalDate bulan = LocalDate.now().minusMonths(1);
		return new Bill(DEPAN[Math.floorMod(h, 8)] + " " + BELAKANG[Math.floorMod(h / 8, 8)],
				BULAN[bulan.getMonthValue() - 1] + " " + bulan.getYear(), tagihan, tagihan - pr.fee, pr.fee);
	}

	private static String cek(Data.Member m, String[] p) {
		if (p.length < 4) return "CEK GAGAL, FORMAT SALAH";
		String code = p[1].toUpperCase(Locale.ROOT), id = p[2];
		if (!p[3].equals(m.pin)) return "CEK GAGAL, PIN SALAH";
		Bill b = bill(code, id);
		if (b == null) return "CEK GAGAL, ID PELANGGAN TIDAK DITEMUKAN";
		if (lunas.contains(code + "." + id + "." + b.periode())) return "CEK GAGAL, TAGIHAN " + b.periode() + " SUDAH LUNAS";
		String angka = "TAGIHAN RP:" + b.tagihan() + ", MODAL:" + b.modal() + ", FEE:" + b.fee()
				+ ", FORMAT BAYAR:PASCA.BYR" + code + "." + id + ".PIN";
		// Halo reads name and amount from the second "/" part; the others read four parts
		if (code.equals("HALO")) return "ID PEL:" + id + "/N:" + b.nama() + ". " + angka;
		return "ID PEL:" + id + "/N:" + b.nama() + "/PERIODE:" + b.periode() + "/" + angka;
	}

	private static String bayar(Data.Member m, String[] p) {
		if (p.length < 4) return "BAYAR GAGAL> FORMAT SALAH";
		String code = p[1].substring(3).toUpperCase(Locale.ROOT), id = p[2], head = "BAYAR " + code + " " + id;
		if (!p[3].equals(m.pin)) return head + " GAGAL> PIN SALAH";
		Bill b = bill(code, id);
		if (b == null) return head + " GAGAL> ID PELANGGAN TIDAK DITEMUKAN";
		String key = code + "." + id + "." + b.periode();
		if (lunas.contains(key)) return head + " GAGAL> TAGIHAN " + b.periode() + " SUDAH LUNAS";
		Trx t = catat(m, "PEMBAYARAN", code, id, -b.modal(), b.fee(), "BAYAR " + code + "." + id);
		if (m.saldo < b.modal()) {
			t.status = "GAGAL";
			return head + " GAGAL> SALDO TIDAK CUKUP. SALDO RP " + rp(m.saldo);
		}
		t.sn = sn(key, 16);
		sukses(m, t);
		lunas.add(key);
		return head + " A/N " + b.nama() + " PERIODE " + b.periode() + " RP " + rp(b.tagihan()) + " SUKSES> SN:" + t.sn
				+ " SALDO RP " + rp(m.saldo);
	}

	private static String bayarKai(Data.Member m, String[] p) {
		if (p.length < 4) return "BAYAR KAI GAGAL> FORMAT SALAH";
		String kp = p[2], head = "BAYAR KAI " + kp;
		if (!p[3].equals(m.pin)) return head + " GAGAL> PIN SALAH";
		Long jumlah = Kai.amount(kp);
		if (jumlah == null) return head + " GAGAL> KODE PESANAN TIDAK DITEMUKAN";
		if (m.saldo < jumlah) return head + " GAGAL> SALDO TIDAK CUKUP. SALDO RP " + rp(m.saldo);
		if (!Kai.pay(kp)) return head + " GAGAL> PESANAN SUDAH LUNAS ATAU KADALUARSA";
		Trx t = catat(m, "PEMBAYARAN", "KAI", kp, -jumlah, 0, "BAYAR KAI." + kp);
		t.sn = sn(kp, 16);
		sukses(m, t);
		return head + " RP " + rp(jumlah) + " SUKSES> SN:" + t.sn + " SALDO RP " + rp(m.saldo);
	}

	// ---- kolektif: ADD.<grup>.<kode>.<idpel>.<pin>, DEL.<grup>.<pin>, DEL.<grup>.<kode>.<idpel>.<pin> ----

	private static String kolektifAdd(Data.Member m, String[] p) {
		if (p.length < 6) return "KOLEKTIF GAGAL DIPROSES, FORMAT SALAH";
		int n = p.length;
		String nama = String.join(".", Arrays.copyOfRange(p, 2, n - 3)), code = p[n - 3].toUpperCase(Locale.ROOT), id = p[n - 2];
		String head = "KOLEKTIF " + nama + " " + code + " " + id;
		if (!p[n - 1].equals(m.pin)) return head + " GAGAL DIPROSES, PIN SALAH";
		if (bill(code, id) == null) return head + " GAGAL DIPROSES, ID PELANGGAN TIDAK DITEMUKAN";
		Grup g = grup(m, nama);
		if (g == null) {
			g = new Grup();
			g.id = nextId++;
			g.kode = m.kode;
			g.nama = nama;
			grup.add(g);
		}
		if (item(g, code, id) != null) return head + " GAGAL DIPROSES, SUDAH ADA";
		g.item.add(new String[] {code, id});
		return head + " BERHASIL DIPROSES";
	}

	private static String kolektifDel(Data.Member m, String[] p) {
		int n = p.length;
		if (n < 4) return "HAPUS KOLEKTIF GAGAL DIPROSES, FORMAT SALAH";
		if (!p[n - 1].equals(m.pin)) return "HAPUS KOLEKTIF GAGAL DIPROSES, PIN SALAH";
		if (n >= 6) {
			Grup g = grup(m, String.join(".", Arrays.copyOfRange(p, 2, n - 3)));
			String[] it = g == null ? null : item(g, p[n - 3], p[n - 2]);
			if (it != null) {
				g.item.remove(it);
				return "HAPUS ITEM KOLEKTIF " + g.nama + " " + it[0] + " " + it[1] + " BERHASIL DIPROSES";
			}
		}
		String nama = String.join(".", Arrays.copyOfRange(p, 2, n - 1));
		Grup g = grup(m, nama);
		if (g == null) return "HAPUS KOLEKTIF " + nama + " GAGAL DIPROSES, TIDAK DITEMUKAN";
		grup.remove(g);
		return "HAPUS KOLEKTIF " + g.nama + " BERHASIL DIPROSES";
	}

	private static Grup grup(Data.Member m, String nama) {
		for (Grup g : grup) if (g.kode.equals(m.kode) && g.nama.equalsIgnoreCase(nama)) return g;
		return null;
	}

	private static String[] item(Grup g, String code, String id) {
		for (String[] it : g.item) if (it[0].equalsIgnoreCase(code) && it[1].equals(id)) return it;
		return null;
	}

	// ---- terjadwal: ADD.<kode>.<idpel>.<yyyyMMddHHmm>.<pin>, DEL.<id>.<pin>, STATUS.<id>.<1|2>.<pin> ----

	private static String terjadwal(Data.Member m, String[] p) {
		String aksi = p[1].toUpperCase(Locale.ROOT), label = aksi.equals("ADD") ? "TAMBAH" : aksi.equals("DEL") ? "HAPUS" : "UBAH";
		if (!p[p.length - 1].equals(m.pin)) return label + " TERJADWAL GAGAL DIPROSES, PIN SALAH";
		if (aksi.equals("ADD") && p.length == 6) {
			String code = p[2].toUpperCase(Locale.ROOT), id = p[3], head = "TERJADWAL " + code + " " + id;
			if (bill(code, id) == null) return head + " GAGAL DIPROSES, ID PELANGGAN TIDAK DITEMUKAN";
			if (!p[4].matches("\\d{12}")) return head + " GAGAL DIPROSES, WAKTU SALAH";
			for (Jadwal j : jadwal) {
				if (j.kode.equals(m.kode) && j.produk.equals(code) && j.idpel.equals(id)) return head + " GAGAL DIPROSES, SUDAH ADA";
			}
			Jadwal j = new Jadwal();
			j.id = nextId++;
			j.kode = m.kode;
			j.produk = code;
			j.idpel = id;
			j.waktu = LocalDateTime.parse(p[4], JADWAL);
			jadwal.add(j);
			return head + " " + j.waktu.format(JADWAL_TAMPIL) + " BERHASIL DIPROSES";
		}
		Jadwal j = null;
		for (Jadwal x : jadwal) if (x.kode.equals(m.kode) && p.length >= 4 && String.valueOf(x.id).equals(p[2])) j = x;
		if (j == null) return label + " TERJADWAL GAGAL DIPROSES, TIDAK DITEMUKAN";
		String item = " TERJADWAL " + j.produk + " " + j.idpel;
		if (aksi.equals("DEL")) {
			jadwal.remove(j);
			return "HAPUS" + item + " BERHASIL DIPROSES";
		}
		if (aksi.equals("STATUS") && p.length == 5 && p[3].matches("[12]")) {
			j.status = p[3];
			return (j.status.equals("1") ? "AKTIFKAN" : "NONAKTIFKAN") + item + " BERHASIL DIPROSES";
		}
		return label + item + " GAGAL DIPROSES, FORMAT SALAH";
	}

	// ---- deposit ticket, complaints, TRIms, points -------------------------------------------------

	private static String tiket(Data.Member m, String[] p) {
		if (p.length != 3 || !p[2].equals(m.pin)) return "TIKET GAGAL. KETERANGAN: PIN SALAH";
		if (!p[1].matches("\\d{5,12}") || Long.parseLong(p[1]) < 10000) return "TIKET GAGAL. KETERANGAN: MINIMAL RP 10.000";
		int hariIni = 0;
		for (String[] t : tiket) if (t[1].equals(LocalDate.now().toString())) hariIni++;
		long jumlah = Long.parseLong(p[1]) + hariIni % 999 + 1;   // a unique amount, so the transfer is found
		tiket.add(new String[] {m.kode, LocalDate.now().toString(), String.valueOf(jumlah)});
		StringBuilder s = new StringBuilder("SLHKN TRANSFER RP." + rp(jumlah) + " (NOMINAL HRS SAMA)");
		for (String b : BANK) s.append('\n').append(b).append(REKENING);
		return s.toString();
	}

	private static String komplain(Data.Member m, String text) {
		komplain.add(m.kode + " " + text);
		String head = "KOMPLAIN NO." + komplain.size() + " DITERIMA";
		if (text.toUpperCase(Locale.ROOT).startsWith("TRX ") && text.contains(".") && text.contains(" tgl ")) {
			String dest = text.substring(text.lastIndexOf('.', text.indexOf(" tgl ")) + 1, text.indexOf(" tgl "));
			Trx found = null;
			for (Trx t : trx) if (t.kode.equals(m.kode) && jual(t) && t.tujuan.equals(dest)) found = t;
			if (found == null) return head + ", TRX KE " + dest + " TIDAK DITEMUKAN, AKAN DICEK CS";
			return head + ", TRX " + found.produk + " KE " + dest + " TGL " + found.waktu.format(TGL) + " " + found.waktu.format(JAM)
					+ " STATUS " + found.status + (found.sn == null ? "" : " SN:" + found.sn);
		}
		return head + ", AKAN SEGERA DITANGGAPI CS";
	}

	private static String trims(Data.Member m, String[] p) {
		String kode = p.length > 2 ? p[2].toUpperCase(Locale.ROOT) : "", head = "TUKAR TRIMS " + kode;
		if (p.length != 4 || !p[3].equals(m.pin)) return head + " GAGAL, PIN SALAH";
		if (!kode.matches("[A-Z0-9]{12,}")) return head + " GAGAL, KODE SALAH";
		if (!trims.add(kode)) return head + " GAGAL, KODE SUDAH PERNAH DITUKAR";
		return head + " SUKSES, KODE DITERIMA ATAS NAMA " + m.kode;
	}

	private static String poin(Data.Member m, String[] p) {
		String kode = p.length > 2 ? p[2].toUpperCase(Locale.ROOT) : "", head = "TUKAR POIN " + kode;
		if (p.length != 4 || !p[3].equals(m.pin)) return head + " GAGAL, PIN SALAH";
		String[] k = Data.katalog(kode);
		if (k == null) return head + " GAGAL, KODE HADIAH TIDAK ADA";
		int harga = Integer.parseInt(k[2]);
		if (m.poin < harga) return head + " " + k[1] + " GAGAL, POIN TIDAK CUKUP. POIN ANDA " + rp(m.poin);
		m.poin -= harga;
		return head + " " + k[1] + " SUKSES, SISA POIN " + rp(m.poin);
	}

	// ---- STATTRXTGLTUJ.<day>[.<dest>], STATMUTTGL.<day>, REKTRXTGL.<day> ---------------------------

	private static List<String> laporan(Data.Member m, String[] p) {
		String cmd = p[0].toUpperCase(Locale.ROOT);
		int day = p[1].matches("\\d{1,2}") ? Integer.parseInt(p[1]) : 0;
		if (day < 1 || day > LocalDate.now().lengthOfMonth()) return one("CEK GAGAL, TANGGAL SALAH");
		LocalDate tgl = LocalDate.now().withDayOfMonth(day);
		List<String> rows = new ArrayList<>();
		if (cmd.equals("STATTRXTGLTUJ")) {
			for (Trx t : hari(m, tgl)) {
				if (jual(t) && (p.length < 3 || t.tujuan.equals(p[2]))) rows.add(t.produk + "|" + t.tujuan + "|" + rp(t.harga)
						+ "|" + t.waktu.format(JAM) + "|" + t.status + "|" + (t.sn == null ? "-" : t.sn));
			}
		} else if (cmd.equals("STATMUTTGL")) {
			for (Trx t : hari(m, tgl)) {
				if (t.status.equals("SUKSES")) rows.add(t.waktu.format(JAM) + "|" + t.ket + "|" + rp(t.jumlah));
			}
		} else {
			Map<String, long[]> rekap = new LinkedHashMap<>();
			for (Trx t : hari(m, tgl)) {
				if (t.status.equals("SUKSES")) {
					long[] r = rekap.computeIfAbsent(t.jenis, k -> new long[2]);
					r[0]++;
					r[1] += t.jumlah;
				}
			}
			if (rekap.isEmpty()) return one("CEK GAGAL, TIDAK ADA TRANSAKSI TGL " + tgl.format(TGL));
			StringBuilder s = new StringBuilder("REKAPSS " + tgl.format(TGL));
			rekap.forEach((jenis, r) -> s.append('\n').append(jenis).append('|').append(r[0]).append('|').append(rp(r[1])));
			return one(s.toString());
		}
		if (rows.isEmpty()) return one("CEK GAGAL, TIDAK ADA TRANSAKSI TGL " + tgl.format(TGL));
		// chunks of rows, each passing the app's filter by its "|"; the last one ends with SELESAI
		List<String> chunks = new ArrayList<>();
		for (int i = 0; i < rows.size(); i += ROWS_PER_CHUNK) {
			chunks.add(String.join("\n", rows.subList(i, Math.min(rows.size(), i + ROWS_PER_CHUNK))) + "\n");
		}
		chunks.set(chunks.size() - 1, chunks.get(chunks.size() - 1) + "JUMLAH TRANSAKSI: " + rows.size() + " SELESAI");
		return chunks;
	}

	// ---- downline members, saldo transfer, ads (see /work/helper/member-protocol.md) ----------------

	private static String member(Data.Member m, String[] p) {
		String aksi = p[1].toUpperCase(Locale.ROOT);
		int n = p.length;
		if (aksi.equals("LIST")) {
			if (!p[n - 1].equals(m.pin)) return "CEK GAGAL, PIN SALAH";
			StringBuilder s = new StringBuilder("LIST MEMBER " + m.kode);
			for (Data.Member d : downline(m)) s.append('\n').append(d.kode).append('|').append(d.nama).append('|').append(d.hp).append('|').append(rp(d.saldo));
			return s.indexOf("|") < 0 ? "CEK GAGAL, BELUM ADA MEMBER" : s.toString();
		}
		String hp = n >= 4 ? p[n - 2] : "";
		if (aksi.equals("DAFTAR") && n >= 5) {
			String nama = String.join(".", Arrays.copyOfRange(p, 2, n - 2)).trim().toUpperCase(Locale.ROOT);
			if (!p[n - 1].equals(m.pin)) return "DAFTAR MEMBER " + hp + "|GAGAL, PIN SALAH";
			if (!hp.matches("\\d{7,15}")) return "DAFTAR MEMBER " + hp + "|GAGAL, NOMOR SALAH";
			if (byHp(hp) != null) return "DAFTAR MEMBER " + hp + "|GAGAL, NOMOR SUDAH TERDAFTAR";
			int last = 0;
			for (Data.Member x : semua()) if (x.kode.matches("K\\d+")) last = Math.max(last, Integer.parseInt(x.kode.substring(1)));
			Data.Member d = new Data.Member();
			d.kode = String.format("K%04d", last + 1);
			d.nama = nama;
			d.hp = hp;
			d.upline = m.kode;
			daftar.add(d);
			return "DAFTAR MEMBER " + nama + " " + hp + "|SUKSES, KODE " + d.kode;
		}
		if (aksi.equals("AKTIF") && n == 4) {
			if (!p[3].equals(m.pin)) return "AKTIFASI MEMBER " + hp + "|GAGAL, PIN SALAH";
			Data.Member d = byHp(hp);
			if (d == null || !daftar.contains(d) || !m.kode.equals(d.upline)) return "AKTIFASI MEMBER " + hp + "|GAGAL, NOMOR TIDAK TERDAFTAR";
			if (!aktif.add(hp)) return "AKTIFASI MEMBER " + hp + "|GAGAL, NOMOR SUDAH AKTIF";
			return "AKTIFASI MEMBER " + hp + "|SUKSES";
		}
		return "MEMBER " + aksi + "|GAGAL, FORMAT SALAH";
	}

	private static Data.Member byHp(String hp) {
		for (Data.Member x : semua()) if (hp.equals(x.hp)) return x;
		return null;
	}

	private static String transfer(Data.Member m, String[] p) {
		boolean tarik = p[0].equalsIgnoreCase("TARIK");
		String hp = p.length > 1 ? p[1] : "", jml = p.length > 2 ? p[2] : "0";
		long j = jml.matches("\\d{1,12}") ? Long.parseLong(jml) : 0;
		String head = (tarik ? "TARIK SALDO RP " + rp(j) + " DARI " : "TRANSFER SALDO RP " + rp(j) + " KE ") + hp;
		if (p.length != 4 || !p[3].equals(m.pin)) return head + "|GAGAL, PIN SALAH";
		Data.Member d = byHp(hp);
		if (d == null || d == m) return head + "|GAGAL, NOMOR TIDAK TERDAFTAR";
		if (j < 10000) return head + "|GAGAL, MINIMAL RP 10.000";
		if (!tarik) {
			if (m.saldo < j) return head + "|GAGAL, SALDO TIDAK CUKUP";
			pindah(m, "TRANSFER", "TRANSFER KE " + hp, d, "TERIMA", "TRANSFER DARI " + m.kode, j);
			return head + "|SUKSES, SALDO ANDA RP " + rp(m.saldo);
		}
		Trx asal = null;
		for (Trx t : hari(m, LocalDate.now())) {
			if (t.jenis.equals("TRANSFER") && t.tujuan.equals(hp) && t.jumlah == -j && !t.ditarik) asal = t;
		}
		if (asal == null) return head + "|GAGAL, TIDAK ADA TRANSFER RP " + rp(j) + " HARI INI";
		if (d.saldo < j) return head + "|GAGAL, SALDO MEMBER TIDAK CUKUP";
		asal.ditarik = true;
		pindah(d, "DITARIK", "DITARIK OLEH " + m.kode, m, "TARIK", "TARIK DARI " + hp, j);
		return head + "|SUKSES, SALDO ANDA RP " + rp(m.saldo);
	}

	// moves j from a to b and records it on both sides (tujuan = the other side's number)
	private static void pindah(Data.Member a, String jenisA, String ketA, Data.Member b, String jenisB, String ketB, long j) {
		sukses(a, catat(a, jenisA, null, b.hp, -j, 0, ketA));
		sukses(b, catat(b, jenisB, null, a.hp, j, 0, ketB));
	}

	private static String iklan(Data.Member m, String c, String[] p) {
		String u = c.toUpperCase(Locale.ROOT), pin = c.substring(c.lastIndexOf('.') + 1), ad = iklan.get(m.kode);
		if (u.startsWith("CEK.IKLAN.")) {
			if (!pin.equals(m.pin)) return "CEK GAGAL, PIN SALAH";
			return ad == null ? "CEK GAGAL, BELUM ADA IKLAN" : "CEK IKLAN SUKSES, " + ad;
		}
		if (u.startsWith("IKLAN.EDIT.")) {
			String text = c.substring("IKLAN.EDIT.".length(), Math.max("IKLAN.EDIT.".length(), c.lastIndexOf('.'))).trim();
			if (!pin.equals(m.pin)) return "EDIT IKLAN|GAGAL, PIN SALAH";
			if (text.isEmpty()) return "EDIT IKLAN|GAGAL, IKLAN KOSONG";
			if (text.length() > 150) return "EDIT IKLAN|GAGAL, IKLAN TERLALU PANJANG";
			iklan.put(m.kode, text);
			return "EDIT IKLAN|SUKSES";
		}
		String aksi = p[1].toUpperCase(Locale.ROOT);
		if (!aksi.equals("AKTIF") && !aksi.equals("NONAKTIF")) return "IKLAN|GAGAL, FORMAT SALAH";
		if (!pin.equals(m.pin)) return "IKLAN " + aksi + "|GAGAL, PIN SALAH";
		if (ad == null) return "IKLAN " + aksi + "|GAGAL, BELUM ADA IKLAN";
		if (aksi.equals("AKTIF")) iklanAktif.add(m.kode);
		else iklanAktif.remove(m.kode);
		return "IKLAN " + aksi + "|SUKSES";
	}

	// ---- web pages from the center's state --------------------------------------------------------

	/** pulsa.php?h=kolektif|kolektif_detail|terjadwal|rating and /sfor_mobile; null for any other path. */
	public static synchronized String http(String path, Map<String, String> q) {
		if (path.endsWith("/sfor_mobile")) return struk();
		if (!path.endsWith("/pulsa.php") || q.get("h") == null) return null;
		Data.Member m = q.get("k") == null ? null : Data.byKode(q.get("k"));
		StringBuilder s = new StringBuilder();
		switch (q.get("h")) {
			case "kolektif":
				for (Grup g : grup) if (m != null && g.kode.equals(m.kode)) s.append(g.nama).append('|').append(g.id).append("|-<br/>");
				return s.toString();
			case "kolektif_detail":
				for (Grup g : grup) {
					if (m == null || !g.kode.equals(m.kode) || !String.valueOf(g.id).equals(q.get("id"))) continue;
					for (String[] it : g.item) {
						Bill b = bill(it[0], it[1]);
						String ket = b == null ? "ID SALAH" : lunas.contains(it[0] + "." + it[1] + "." + b.periode()) ? "LUNAS " + b.periode() : "BELUM LUNAS";
						s.append(it[0]).append('|').append(it[1]).append('|').append(ket).append('|').append(it[0]).append('.').append(it[1]).append(".<br/>");
					}
				}
				return s.toString();
			case "terjadwal":
				for (Jadwal j : jadwal) {
					if (m == null || !j.kode.equals(m.kode)) continue;
					s.append(j.produk).append('|').append(j.idpel).append('|').append(j.waktu.format(JADWAL_TAMPIL)).append('|')
							.append(j.status.equals("1") ? "AKTIF" : "NONAKTIF").append('|').append(j.status).append("---TERJADWAL.DEL.")
							.append(j.id).append(".---TERJADWAL.STATUS.").append(j.id).append(".<br/>");
				}
				return s.toString();
			case "rating":
				return rating();
			default:
				return null;
		}
	}

	// agents ranked by their successful sales and payments this month
	private static String rating() {
		List<Data.Member> all = new ArrayList<>(Data.members());
		Map<String, Integer> n = new LinkedHashMap<>();
		for (Data.Member x : all) n.put(x.kode, 0);
		for (Trx t : trx) {
			if (jual(t) && t.status.equals("SUKSES") && n.containsKey(t.kode) && t.waktu.getMonth() == LocalDate.now().getMonth()
					&& t.waktu.getYear() == LocalDate.now().getYear()) n.merge(t.kode, 1, Integer::sum);
		}
		all.sort((a, b) -> n.get(b.kode) - n.get(a.kode));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < all.size(); i++) {
			Data.Member x = all.get(i);
			s.append(i + 1).append('|').append(x.kode.toUpperCase(Locale.ROOT)).append('|').append(x.nama).append('|').append(rp(n.get(x.kode))).append('\n');
		}
		return s.toString();
	}

	// The WebView sends no agent code: the page shows the receipts of the agent who transacted last.
	private static String struk() {
		StringBuilder s = new StringBuilder("<html><body>");
		Data.Member m = lastKode == null ? null : Data.byKode(lastKode);
		if (m == null) return s.append("<p>BELUM ADA STRUK</p></body></html>").toString();
		s.append("<h3>STRUK ").append(m.kode).append(" - ").append(m.nama).append("</h3>");
		for (int i = trx.size() - 1; i >= 0; i--) {
			Trx t = trx.get(i);
			if (!t.kode.equals(m.kode) || !jual(t) || !t.status.equals("SUKSES")) continue;
			String nama = Data.productName(t.produk);
			s.append("<pre>").append(t.waktu.format(TGL)).append(' ').append(t.waktu.format(JAM))
					.append("\nPRODUK : ").append(nama == null ? t.produk : nama).append("\nTUJUAN : ").append(t.tujuan)
					.append("\nHARGA  : RP ").append(rp(t.harga)).append("\nSN     : ").append(t.sn).append("</pre><hr/>");
		}
		return s.append("</body></html>").toString();
	}

	// ---- helpers ---------------------------------------------------------------------------------

	private static Trx catat(Data.Member m, String jenis, String produk, String tujuan, long jumlah, long fee, String ket) {
		Trx t = new Trx();
		t.kode = m.kode;
		t.jenis = jenis;
		t.produk = produk;
		t.tujuan = tujuan;
		t.harga = Math.abs(jumlah);
		t.jumlah = jumlah;
		t.fee = fee;
		t.ket = ket;
		t.status = "SUKSES";
		trx.add(t);
		return t;
	}

	// applies a recorded transaction to the agent's saldo
	private static void sukses(Data.Member m, Trx t) {
		m.saldo += t.jumlah;
		if (jual(t)) lastKode = m.kode;
	}

	private static boolean jual(Trx t) {
		return t.jenis.equals("PENJUALAN") || t.jenis.equals("PEMBAYARAN");
	}

	private static List<Trx> hari(Data.Member m, LocalDate d) {
		List<Trx> r = new ArrayList<>();
		for (Trx t : trx) if (t.kode.equals(m.kode) && t.waktu.toLocalDate().equals(d)) r.add(t);
		return r;
	}

	private static String sn(String seed, int digits) {
		long x = (seed + "#" + (++serial)).hashCode();
		StringBuilder s = new StringBuilder();
		while (s.length() < digits) {
			x = x * 6364136223846793005L + 1442695040888963407L;
			s.append(Math.floorMod(x >>> 33, 10));
		}
		return s.toString();
	}

	private static String rp(long v) {
		return String.format(Locale.GERMANY, "%,d", v);
	}
}
