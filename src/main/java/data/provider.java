/*
 * Holds the product catalog tables for a top-up menu: a built-in two-row table of operator names
 * and codes, plus many String[][] tables and a few String arrays that callers load through setters
 * and read back through matching getters. Setters store the caller's array reference as is, so
 * later edits to that array show through the getter. No method computes or checks anything. Every
 * table except the built-in one and hlrNone stays null until its setter runs, so a reader must
 * load a table before indexing it.
 */
package data;

public class provider {	
	/**
	 * Free-standing name and product code values, set and read independently of the tables.
	 */
	private String namaProvider, kodeProduk;
	/**
	 * Primitive flag, so getStatusHlr returns false until setStatusHlr has been called.
	 */
	private boolean statusHlr;
	/**
	 * Row 0 holds ten display names and row 1 the ten matching codes, and the same column index
	 * pairs a name with its code; for example, column 0 pairs the first name with "SN". Any change
	 * must keep both rows the same length, or a lookup by a shared index fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[][] providerPulsa = new String[][] {{"Telkomsel", "Indosat", "Tri", "XL-Axis", "Smartfren", "Flexi", "Esia", "Star One", "Ceria","Token Admin 1800"}, {"SN", "I", "T", "X", "SM", "F", "E", "SO", "C","TKN"}};
	/**
	 * Each of these tables is null until its setter is called; their row and column layout is
	 * decided by the code that fills them, not here.
	 */
	private String[][] providerPdam, hlrGsm, nominalGsm, providerPmurah, nominalPmurah, providerCdma, nominalCdma, providerGame, providerTv, providerProduklain, nominalGame, nominalGamenom, nominalTv, nominalTvnom, nominalProduklain, nominalProduklainnom, providerVisik, nominalVisik, nominalTkn;
	private String[][] providerIsatinet, providerTselinet, providerXLinet, providerAxisinet, providerBoltinet, providerTriinet, providerIsatbb, providerXLbb, providerAxisbb, providerTrikpkinet, providerTri;
	/**
	 * hlrNone is a fixed one-element array with no setter; nominalPulsa and hlr start null.
	 */
	private String[] nominalPulsa, hlrNone = new String[] {""}, hlr; 
	
	/**
	 * Leaves every field at its initializer value; the tables are filled afterwards through the
	 * setters.
	 */
	public provider() {}

	public void setHlr(String[] setHlr) {
		hlr = setHlr;
	}

	public void setHlrGsm(String[][] shg) {
		hlrGsm = shg;
	}

	public void setNominalGsm(String[][] snm) {
		nominalGsm = snm;
	}
	
	public void setProviderPmurah(String[][] spp) {
		providerPmurah = spp;
	}

	public void setNominalPmurah(String[][] snp) {
		nominalPmurah = snp;
	}

	public void setProviderCdma(String[][] spc) {
		providerCdma = spc;
	}
	
	public void setNominalCdma(String[][] snc) {
		nominalCdma = snc;
	}

	/**
	 * The argument is a boxed Boolean that is unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setStatusHlr(Boolean stHlr) {
		statusHlr = stHlr;
	}
	
	public void setNamaProvider(String _namaProvider) {
		namaProvider = _namaProvider;
	}
	
	public String getNamaProvider() {
		return namaProvider;
	}

	public void setProviderIsatinet(String[][] spii) {
		providerIsatinet = spii;
	}

	public void setProviderProduklain(String[][] sppl) {
		providerProduklain = sppl;
	}

	public void setNominalProduklain(String[][] snpl) {
		nominalProduklain = snpl;
	}

	public void setProviderTselinet(String[][] spti) {
		providerTselinet = spti;
	}
	
	public void setProviderXLinet(String[][] spxi) {
		providerXLinet = spxi;
	}
	
	public void setProviderAxisinet(String[][] spai) {
		providerAxisinet = spai;
	}
	
	public void setProviderBoltinet(String[][] spbi) {
		providerBoltinet = spbi;
	}
	
	public void setProviderTriinet(String[][] spti) {
		providerTriinet = spti;
	}
	
	public void setProviderIsatbb(String[][] spib) {
		providerIsatbb = spib;
	}
	
	public void setProviderXLbb(String[][] spxb) {
		providerXLbb = spxb;
	}
	
	public void setProviderAxisbb(String[][] spab) {
		providerAxisbb = spab;
	}
	
	public void setProviderTrikpkinet(String[][] sptki) {
		providerTrikpkinet = sptki;
	}	

	public void setProviderTri(String[][] spt) {
		providerTri = spt;
	}

	public void setProviderGame(String[][] spg) {
		providerGame = spg;
	}

	public void setProviderTv(String[][] spt) {
		providerTv = spt;
	}

	public void setNominalTv(String[][] snt) {
		nominalTv = snt;
	}

	public void setNominalTvnom(String[][] sntn) {
		nominalTvnom = sntn;
	}
	
	public void setNominalGame(String[][] sng) {
		nominalGame = sng;
	}
	
	public void setNominalGamenom(String[][] sngn) {
		nominalGamenom = sngn;
	}
	
	public void setNominalProduklainnom(String[][] snpln) {
		nominalProduklainnom = snpln;
	}
	
	public void setProviderVisik(String[][] spv) {
		providerVisik = spv;
	}
	
	public void setNominalVisik(String[][] snv) {
		nominalVisik = snv;
	}
	
	public void setNominalTkn(String[][] snt) {
		nominalTkn = snt;
	}
	
	public void setKodeProduk(String _kodeProduk) {
		kodeProduk = _kodeProduk;
	}
	
	public String getKodeProduk() {
		return kodeProduk;
	}
	
	/**
	 * Replaces the built-in name/code table entirely, including its ten defaults.
	 */
	public void setProviderPulsa(String[][] stp){
		providerPulsa = stp;
	}
	
	public void setNominalPulsa(String[] snp){
		nominalPulsa = snp;
	}
	
	public void setProviderPdam(String[][] stp){
		providerPdam = stp;
	}
	
	public String[][] getProviderPdam() {
		return providerPdam;
	}
	
	public String[] getNominalPulsa() {
		return nominalPulsa;
	}
	
	public String[][] getProviderPulsa() {
		return providerPulsa;
	}
	
	public String[][] getHlrGsm() {
		return hlrGsm;
	}
	
	public String[] getHlr() {
		return hlr;
	}
	
	public String[][] getNominalGsm() {
		return nominalGsm;
	}
	
	public String[][] getProviderPmurah() {
		return providerPmurah;
	}
	
	public String[][] getNominalPmurah() {
		return nominalPmurah;
	}

	public String[][] getProviderCdma() {
		return providerCdma;
	}
	
	public String[][] getNominalCdma() {
		return nominalCdma;
	}
	
	public String[][] getProviderGame() {
		return providerGame;
	}

	public String[][] getNominalGame() {
		return nominalGame;
	}
	
	public String[][] getNominalGamenom() {
		return nominalGamenom;
	}

	public String[][] getProviderTv() {
		return providerTv;
	}

	public String[][] getNominalTv() {
		return nominalTv;
	}
	
	public String[][] getNominalTvnom() {
		return nominalTvnom;
	}
	
	public String[][] getProviderVisik() {
		return providerVisik;
	}
	
	public String[][] getNominalVisik() {
		return nominalVisik;
	}

	public String[][] getProviderTri() {
		return providerTri;
	}
	
	public String[][] getProviderBoltinet() {
		return providerBoltinet;
	}
	
	public String[][] getProviderTselinet() {
		return providerTselinet;
	}
	
	public String[][] getProviderXLinet() {
		return providerXLinet;
	}
	
	public String[][] getProviderAxisinet() {
		return providerAxisinet;
	}
	
	public String[][] getProviderTrikpkinet() {
		return providerTrikpkinet;
	}
	
	public String[][] getProviderTriinet() {
		return providerTriinet;
	}

	public String[][] getProviderIsatinet() {
		return providerIsatinet;
	}
	
	public String[][] getProviderXLbb() {
		return providerXLbb;
	}
	
	public String[][] getProviderIsatbb() {
		return providerIsatbb;
	}
	
	public String[][] getProviderAxisbb() {
		return providerAxisbb;
	}
	
	public String[][] getProviderProduklain() {
		return providerProduklain;
	}

	public String[][] getNominalProduklain() {
		return nominalProduklain;
	}
	
	public String[][] getNominalProduklainnom() {
		return nominalProduklainnom;
	}
	
	public String[][] getNominalTkn() {
		return nominalTkn;
	}

	/**
	 * Returns the same array instance on every call, so a caller that writes into it changes what
	 * later callers see.
	 */
	public String[] getHlrNone() {
		return hlrNone;
	}

	/**
	 * Autoboxes the primitive flag, so the result is never null.
	 */
	public Boolean getStatusHlr() {
		return statusHlr;
	}
	
}
