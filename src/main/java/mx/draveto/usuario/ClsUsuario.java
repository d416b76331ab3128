/*
 * Serializable record of twelve private fields, each with one getter and one setter, filled
 * through the ten-argument constructor or the setters. Nothing is validated or transformed on the
 * way in or out.
 */
package mx.draveto.usuario;

import java.io.Serializable;

public class ClsUsuario implements Serializable {

	private int nCli;
	private String sNom;
	private String sApe;
	private String sEma;
	private String sCel;
	/**
	 * No field is transient, so sPwd and sCodRec are written along with the rest whenever the
	 * object is serialized.
	 */
	private String sPwd;
	private String sTjc;
	private String sIme;
	private String sGcm;
	private String sCodRec;
	/**
	 * bVerificar is a boxed Boolean, so it starts null rather than false; if (getbVerificar())
	 * throws NullPointerException until setbVerificar is called.
	 */
	private Boolean bVerificar;
	private String sVerCli;

	public ClsUsuario() {
	}

	/**
	 * Sets ten fields by position and leaves bVerificar and sVerCli null; with eight adjacent
	 * String parameters, a swapped pair still compiles.
	 */
	public ClsUsuario(int nCli, String sNom, String sApe, String sEma,
			String sCel, String sPwd, String sTjc, String sIme, String sGcm, String sCodRec) {
		this.nCli = nCli;
		this.sNom = sNom;
		this.sApe = sApe;
		this.sEma = sEma;
		this.sCel = sCel;
		this.sPwd = sPwd;
		this.sTjc = sTjc;
		this.sIme = sIme;
		this.sGcm = sGcm;
		this.sCodRec = sCodRec;
		
	}

	public int getnCli() {
		return nCli;
	}

	public void setnCli(int nCli) {
		this.nCli = nCli;
	}

	public String getsNom() {
		return sNom;
	}

	public void setsNom(String sNom) {
		this.sNom = sNom;
	}

	public String getsApe() {
		return sApe;
	}

	public void setsApe(String sApe) {
		this.sApe = sApe;
	}

	public String getsEma() {
		return sEma;
	}

	public void setsEma(String sEma) {
		this.sEma = sEma;
	}

	public String getsCel() {
		return sCel;
	}

	public void setsCel(String sCel) {
		this.sCel = sCel;
	}

	public String getsPwd() {
		return sPwd;
	}

	public void setsPwd(String sPwd) {
		this.sPwd = sPwd;
	}

	public String getsTjc() {
		return sTjc;
	}

	public void setsTjc(String sTjc) {
		this.sTjc = sTjc;
	}

	public String getsIme() {
		return sIme;
	}

	public void setsIme(String sIme) {
		this.sIme = sIme;
	}

	public String getsGcm() {
		return sGcm;
	}

	public void setsGcm(String sGcm) {
		this.sGcm = sGcm;
	}

	public String getsCodRec() {
		return sCodRec;
	}

	public void setsCodRec(String sCodRec) {
		this.sCodRec = sCodRec;
	}

	public Boolean getbVerificar() {
		return bVerificar;
	}

	public void setbVerificar(Boolean bVerificar) {
		this.bVerificar = bVerificar;
	}

	public String getsVerCli() {
		return sVerCli;
	}

	public void setsVerCli(String sVerCli) {
		this.sVerCli = sVerCli;
	}
}
