/*
 * Holds one service record as plain package-private fields with getters and setters. There is no
 * constructor, so the ints start at 0 and the other fields start at null until they are set.
 */
package mx.draveto.usuario;

public class ClsVistas {
	
	int 	 nSer, nCli;
	/**
	 * dFecSer and dImpSer hold text despite their prefix, so any number or date handling is up to
	 * the reader.
	 */
	String	 sNomVeh, sModVeh, sImgVeh
			,sImgCho, dFecSer, sHraSer
			,dImpSer, sCodSer;
	/**
	 * Boxed Doubles, so an unset value is null rather than 0.
	 */
	Double	 dLatOri, dLonOri
			,dLatDes, dLonDes;
	
	
	public int getnSer() {
		return nSer;
	}
	public void setnSer(int nSer) {
		this.nSer = nSer;
	}
	public int getnCli() {
		return nCli;
	}
	public void setnCli(int nCli) {
		this.nCli = nCli;
	}
	public String getsNomVeh() {
		return sNomVeh;
	}
	public void setsNomVeh(String sNomVeh) {
		this.sNomVeh = sNomVeh;
	}
	public String getsModVeh() {
		return sModVeh;
	}
	public void setsModVeh(String sModVeh) {
		this.sModVeh = sModVeh;
	}
	public String getsImgVeh() {
		return sImgVeh;
	}
	public void setsImgVeh(String sImgVeh) {
		this.sImgVeh = sImgVeh;
	}
	public String getsImgCho() {
		return sImgCho;
	}
	public void setsImgCho(String sImgCho) {
		this.sImgCho = sImgCho;
	}
	public String getdFecSer() {
		return dFecSer;
	}
	public void setdFecSer(String dFecSer) {
		this.dFecSer = dFecSer;
	}
	public String getsHraSer() {
		return sHraSer;
	}
	public void setsHraSer(String sHraSer) {
		this.sHraSer = sHraSer;
	}
	public String getdImpSer() {
		return dImpSer;
	}
	public void setdImpSer(String dImpSer) {
		this.dImpSer = dImpSer;
	}
	public Double getdLatOri() {
		return dLatOri;
	}
	public void setdLatOri(Double dLatOri) {
		this.dLatOri = dLatOri;
	}
	public Double getdLonOri() {
		return dLonOri;
	}
	public void setdLonOri(Double dLonOri) {
		this.dLonOri = dLonOri;
	}
	public Double getdLatDes() {
		return dLatDes;
	}
	public void setdLatDes(Double dLatDes) {
		this.dLatDes = dLatDes;
	}
	public Double getdLonDes() {
		return dLonDes;
	}
	public void setdLonDes(Double dLonDes) {
		this.dLonDes = dLonDes;
	}
	public String getsCodSer() {
		return sCodSer;
	}
	public void setsCodSer(String sCodSer) {
		this.sCodSer = sCodSer;
	}

	
}
