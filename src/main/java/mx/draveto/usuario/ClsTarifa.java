/*
 * Serializable record of three ints and two strings, set by the five-argument constructor or by
 * setters and read through matching getters.
 */
package mx.draveto.usuario;

import android.util.Log;

import java.io.Serializable;

public class ClsTarifa implements Serializable {
	/**
	 * TAG is an instance field rather than static, so each object carries it and it is written
	 * whenever the object is serialized.
	 */
	String TAG = ClsTarifa.class.getName();
	private int nTar;
	private int nCla;
	private int nEst;
	private String dImp;
	private String sCveCla;
	
	public ClsTarifa(){}
	
	public ClsTarifa(int nTar, int nCla, int nEst, String dImp, String sCveCla){
		// String.valueOf turns a null dImp into the text "null", so a missing value is logged at
		// info level instead of throwing.
		Log.i(TAG, String.valueOf(dImp));
		this.nTar = nTar;
		this.nCla = nCla;
		this.nEst = nEst;
		this.dImp = dImp;
		this.sCveCla = sCveCla;
	}

	public int getnTar() {
		return nTar;
	}

	public void setnTar(int nTar) {
		this.nTar = nTar;
	}

	public int getnCla() {
		return nCla;
	}

	public void setnCla(int nCla) {
		this.nCla = nCla;
	}

	public int getnEst() {
		return nEst;
	}

	public void setnEst(int nEst) {
		this.nEst = nEst;
	}

	public String getdImp() {
		return dImp;
	}

	public void setdImp(String dImp) {
		this.dImp = dImp;
	}

	public String getsCveCla() {
		return sCveCla;
	}

	public void setsCveCla(String sCveCla) {
		this.sCveCla = sCveCla;
	}

}
