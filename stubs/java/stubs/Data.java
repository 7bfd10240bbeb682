// Stand-in for the center's database: agents, products and prices, news, points and texts, read from
// the plain-text files in stubs/data/ (paths relative to the project root). The web API (HttpStub),
// the chat server (ChatServer) and the center bot (Center) all read and change these same objects.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {

	public static final class Member {
		public String kode, hp, pin, user, password, nama, upline;
		public long saldo;
		public int poin;
	}

	// one line of produk.txt
	static final class Product {
		String list, provider, pk, awalan, kode, nama;
		long harga, fee;
	}

	private static boolean loaded;
	private static final List<Member> members = new ArrayList<Member>();
	static final List<Product> products = new ArrayList<Product>();
	private static final Map<String, String> awalan = new LinkedHashMap<String, String>();
	static final List<String[]> news = new ArrayList<String[]>();    // id, jenis, tanggal, teks
	static final List<String[]> poin = new ArrayList<String[]>();    // produk|... and katalog|...
	static final Map<String, String> texts = new LinkedHashMap<String, String>();
	private static final Map<String, String> sms = new LinkedHashMap<String, String>();

	private Data() {
	}

	public static synchronized void load() {
		if (loaded) return;
		for (String[] f : rows("members.txt")) {
			Member m = new Member();
			m.kode = f[0]; m.hp = f[1]; m.pin = f[2]; m.user = f[3]; m.password = f[4]; m.nama = f[5];
			m.saldo = Long.parseLong(f[6]); m.poin = Integer.parseInt(f[7]); m.upline = f[8];
			members.add(m);
		}
		for (String[] f : rows("awalan.txt")) awalan.put(f[0], f[1]);
		for (String[] f : rows("produk.txt")) {
			Product p = new Product();
			p.list = f[0]; p.provider = f[1]; p.pk = f[2]; p.kode = f[4]; p.nama = f[5];
			p.awalan = awalan.containsKey(f[3]) ? awalan.get(f[3]) : f[3];
			p.harga = Long.parseLong(f[6]);
			p.fee = f.length > 7 ? Long.parseLong(f[7]) : 0;
			products.add(p);
		}
		news.addAll(rows("berita.txt"));
		poin.addAll(rows("poin.txt"));
		String name = null;
		for (String line : lines("teks.txt")) {
			if (line.startsWith("[") && line.endsWith("]")) {
				name = line.substring(1, line.length() - 1);
				texts.put(name, "");
			} else if (name != null) {
				texts.put(name, texts.get(name).isEmpty() ? line : texts.get(name) + "\n" + line);
			}
		}
		loaded = true;
	}

	public static List<Member> members() {
		return members;
	}

	public static Member byKode(String kode) {
		for (Member m : members) if (m.kode.equalsIgnoreCase(kode)) return m;
		return null;
	}

	public static Member byUser(String user) {
		for (Member m : members) if (m.user.equalsIgnoreCase(user)) return m;
		return null;
	}

	public static Long price(String productCode) {
		Product p = product(productCode);
		return p == null ? null : p.harga;
	}

	public static String productName(String productCode) {
		Product p = product(productCode);
		return p == null ? null : p.nama;
	}

	static Product product(String kode) {
		for (Product p : products) if (p.kode.equalsIgnoreCase(kode)) return p;
		return null;
	}

	// katalog_poin entry {kode, hadiah, poin} of a POIN.BELI code, null if unknown
	static String[] katalog(String kode) {
		for (String[] f : poin) if (f[0].equals("katalog") && f[1].equalsIgnoreCase(kode)) return new String[] {f[1], f[2], f[3]};
		return null;
	}

	// the phone's SMS inbox stand-in: the last SMS the center sent to a number (password resets)
	static synchronized void sendSms(String hp, String text) {
		sms.put(hp, text);
	}

	public static synchronized String sms(String hp) {
		return sms.get(hp);
	}

	// "a|b|c" lines of a data file, comments (#) and blank lines skipped
	private static List<String[]> rows(String file) {
		List<String[]> r = new ArrayList<String[]>();
		for (String line : lines(file)) {
			if (!line.isEmpty()) r.add(line.split("\\|", -1));
		}
		return r;
	}

	private static List<String> lines(String file) {
		List<String> r = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", "data", file), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#")) r.add(line.trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("stubs/data/" + file + ": " + e, e);
		}
		return r;
	}
}
