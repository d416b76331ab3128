/*
 * Holds one record's values in mutable fields, each read and written through a matching get/set
 * pair with no validation or derived logic, so a caller fills the object field by field and reads
 * it back. It implements Serializable, and every field is a primitive or a String, so Java
 * serialization can write an instance whole. Unset ints read as 0, the double as 0.0 and the
 * Strings as null, so a 0 or null read back cannot tell an unset field from one that was stored.
 */
package mx.draveto.usuario;

import java.io.Serializable;

public class modRegRen implements Serializable{

	private int IDETPOTRA;
	private int IDETMPREN ;
	private int IDECATLOC ;
	private int IDECATCHO ;
	private int IDECATVEH ;
	private int IDESTADOM ;
	private int IDESTABOL ;
	private int IDEREGREN ;
	private int IDTPOVEH;
	private int IDSEGADC;
	private int IDECATCLI;
	/**
	 * Date and time values here and below are plain Strings, so no format is parsed or checked,
	 * and a malformed value is stored and returned unchanged.
	 */
	private String HRAENTREN;
	private String CVECLAVEH;
	/**
	 * Kept as a double, so amounts carry binary floating-point rounding; for example, a caller
	 * summing 0.1 and 0.2 gets 0.30000000000000004.
	 */
	private double IMPREGREN;
	private String CVETMPREN;
	private String CVESTADOM;
	private String FECENTREN;
	private String FECDEVREN;
	private String HRADEVREN;
	/**
	 * FYHENTREN and FYHDEVREN are stored apart from the separate date and hour fields, and no
	 * setter updates another field. A caller that changes FECENTREN or HRAENTREN must also set
	 * FYHENTREN if the values should agree.
	 */
	private String FYHENTREN;
	private String FYHDEVREN;
	/**
	 * Held as a String rather than a number, so any arithmetic on it needs parsing by the caller.
	 */
	private String DIAPRECIOTOTAL;
	private int comienzo;
	private String USUCREREG;
	private String EMACATCLI;
	/**
	 * Stored on its own; nothing here derives it from the entry and return dates.
	 */
	private int NUMDIAS;
    
	
	public int getIDECATLOC() {
		return IDECATLOC;
	}

	public void setIDECATLOC(int iDECATLOC) {
		IDECATLOC = iDECATLOC;
	}

	
	public int getIDETMPREN() {
		return IDETMPREN;
	}

	public void setIDETMPREN(int iDETMPREN) {
		IDETMPREN = iDETMPREN;
	}

	public int getIDETPOTRA() {
		return IDETPOTRA;
	}

	public void setIDETPOTRA(int iDETPOTRA) {
		IDETPOTRA = iDETPOTRA;
	}


	public int getIDESTABOL() {
		return IDESTABOL;
	}

	public void setIDESTABOL(int iDESTABOL) {
		IDESTABOL = iDESTABOL;
	}

		
	public String getFECENTREN() {
		return FECENTREN;
	}

	public void setFECENTREN(String fECENTREN) {
		FECENTREN = fECENTREN;
	}

	public String getHRAENTREN() {
		return HRAENTREN;
	}

	public void setHRAENTREN(String hRAENTREN) {
		HRAENTREN = hRAENTREN;
	}
	

	public String getFECDEVREN() {
		return FECDEVREN;
	}

	public void setFECDEVREN(String fECDEVREN) {
		FECDEVREN = fECDEVREN;
	}

	public String getHRADEVREN() {
		return HRADEVREN;
	}

	public void setHRADEVREN(String hRADEVREN) {
		HRADEVREN = hRADEVREN;
	}

	public String getCVETMPREN() {
		return CVETMPREN;
	}

	public void setCVETMPREN(String cVETMPREN) {
		CVETMPREN = cVETMPREN;
	}

	public String getCVECLAVEH() {
		return CVECLAVEH;
	}

	public void setCVECLAVEH(String cVECLAVEH) {
		CVECLAVEH = cVECLAVEH;
	}

	public String getFYHENTREN() {
		return FYHENTREN;
	}

	public void setFYHENTREN(String fYHENTREN) {
		FYHENTREN = fYHENTREN;
	}

	public String getFYHDEVREN() {
		return FYHDEVREN;
	}

	public void setFYHDEVREN(String fYHDEVREN) {
		FYHDEVREN = fYHDEVREN;
	}


	public int getIDECATCLI() {
		return IDECATCLI;
	}

	public void setIDECATCLI(int iDECATCLI) {
		IDECATCLI = iDECATCLI;
	}

	public int getIDESTADOM() {
		return IDESTADOM;
	}

	public void setIDESTADOM(int iDESTADOM) {
		IDESTADOM = iDESTADOM;
	}

	public String getCVESTADOM() {
		return CVESTADOM;
	}

	public void setCVESTADOM(String cVESTADOM) {
		CVESTADOM = cVESTADOM;
	}

	public String getDIAPRECIOTOTAL() {
		return DIAPRECIOTOTAL;
	}

	public void setDIAPRECIOTOTAL(String dIAPRECIOTOTAL) {
		DIAPRECIOTOTAL = dIAPRECIOTOTAL;
	}

	public int getIDECATCHO() {
		return IDECATCHO;
	}

	public void setIDECATCHO(int iDECATCHO) {
		IDECATCHO = iDECATCHO;
	}

	public int getIDECATVEH() {
		return IDECATVEH;
	}

	public void setIDECATVEH(int iDECATVEH) {
		IDECATVEH = iDECATVEH;
	}

	public int getIDEREGREN() {
		return IDEREGREN;
	}

	public void setIDEREGREN(int iDEREGREN) {
		IDEREGREN = iDEREGREN;
	}

	public double getIMPREGREN() {
		return IMPREGREN;
	}

	public void setIMPREGREN(double iMPREGREN) {
		IMPREGREN = iMPREGREN;
	}

	public int getComienzo() {
		return comienzo;
	}
	
	public void setComienzo(int comienzo) {
		this.comienzo = comienzo;
	}

	public String getUSUCREREG() {
		return USUCREREG;
	}

	public void setUSUCREREG(String uSUCREREG) {
		USUCREREG = uSUCREREG;
	}

	public String getEMACATCLI() {
		return EMACATCLI;
	}

	public void setEMACATCLI(String eMACATCLI) {
		EMACATCLI = eMACATCLI;
	}
	
	public int getIDSEGADC() {
		return IDSEGADC;
	}

	public void setIDSEGADC(int iDSEGADC) {
		IDSEGADC = iDSEGADC;
	}

	public int getIDTPOVEH() {
		return IDTPOVEH;
	}

	public void setIDTPOVEH(int iDTPOVEH) {
		IDTPOVEH = iDTPOVEH;
	}
	public int getNUMDIAS() {
		return NUMDIAS;
	}

	public void setNUMDIAS(int nUMDIAS) {
		NUMDIAS = nUMDIAS;
	}
	
}
