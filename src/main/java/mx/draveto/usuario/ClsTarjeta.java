/*
 * Serializable record of two ints and six strings, filled by the eight-argument constructor in
 * field order or by setters, and read through matching getters. The no-arg constructor leaves nTjc
 * and nCli at 0 and the strings null. No accessor checks, trims or formats a value, so sMes and
 * sAni hold whatever text the caller passes.
 */
package mx.draveto.usuario;

import java.io.Serializable;

public class ClsTarjeta implements Serializable {

	private int nTjc;
	private int nCli;
	private String sTok;
	private String sNum;
	private String sTpo;
	private String sMes;
	private String sAni;
	private String sBen;

	public ClsTarjeta() {
	}

	/**
	 * Arguments go to fields by position, and six of them are Strings, so a swapped pair such as
	 * sMes and sAni still compiles.
	 */
	public ClsTarjeta(int nTjc, int nCli, String sTok, String sNum, String sTpo,
			String sMes, String sAni, String sBen) {
		this.nTjc = nTjc;
		this.nCli = nCli;
		this.sTok = sTok;
		this.sNum = sNum;
		this.sTpo = sTpo;
		this.sMes = sMes;
		this.sAni = sAni;
		this.sBen = sBen;
		
	}

	public int getnTjc() {
		return nTjc;
	}

	public void setnTjc(int nTjc) {
		this.nTjc = nTjc;
	}

	public int getnCli() {
		return nCli;
	}

	public void setnCli(int nCli) {
		this.nCli = nCli;
	}

	public String getsTok() {
		return sTok;
	}

	public void setsTok(String sTok) {
		this.sTok = sTok;
	}

	public String getsNum() {
		return sNum;
	}

	public void setsNum(String sNum) {
		this.sNum = sNum;
	}

	public String getsTpo() {
		return sTpo;
	}

	public void setsTpo(String sTpo) {
		this.sTpo = sTpo;
	}

	public String getsMes() {
		return sMes;
	}

	public void setsMes(String sMes) {
		this.sMes = sMes;
	}

	public String getsAni() {
		return sAni;
	}

	public void setsAni(String sAni) {
		this.sAni = sAni;
	}

	public String getsBen() {
		return sBen;
	}

	public void setsBen(String sBen) {
		this.sBen = sBen;
	}
}
