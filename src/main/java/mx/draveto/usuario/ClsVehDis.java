/*
 * Holds one available vehicle and its driver for display on the map. The info window adapters look
 * instances up by marker id and show the driver name, the vehicle name, model and colour joined
 * with spaces, the rating text, the amount as currency and the two images fetched from the server.
 * It is a plain mutable holder: the long constructor fills every field except nMarker, and the
 * getters and setters read and write single fields with no checks.
 */
package mx.draveto.usuario;

public class ClsVehDis {

	/**
	 * Package-private like the fields below it, so classes in this package can read them without
	 * the getters.
	 */
	int 	    nTur;
	String	    sNomCho;
	String	    sNomVeh;
	String	    sModVeh;
	String	    sColVeh;
	String	    sPlaVeh;
	String	    sGcmCho;
	/**
	 * Image file name appended to the server address under "autos/" by the adapters.
	 */
	String	    sImgVeh;
	/**
	 * Boxed values may be null, unlike the int fields which default to 0.
	 */
	Double	    dLatVeh;
	Double	    dLonVeh;
	/**
	 * Marker id kept as text; the constructor leaves it null until setnMarker is called.
	 */
	String	    nMarker;
	Boolean     bSerPed;
	String		sCveCla;
	/**
	 * Image file name appended to the server address under "ryders/" by the adapters.
	 */
	String		sImgCho;
	String		sCelCho;
	/**
	 * Shown unchanged in the rating text view.
	 */
	String		sEstCho;
	/**
	 * Formatted by the adapters through NumberFormat.format(Object), which cannot take null, so it
	 * must be set before the window is drawn.
	 */
	Double		dImpVehDis;
	private String sTpoDisponibilidad;
	/**
	 * Shown as given in the arrival label of the non-rental info window.
	 */
	private String tiempo_llegada;
	private int servicio_cola;

	public ClsVehDis() {
		
	}
	
	/**
	 * Parameters arrive in field order except that nMarker is skipped.
	 */
	public ClsVehDis(int nTur, String sNomCho, String sNomVeh
					, String sModVeh, String sColVeh, String sPlaVeh
					, String sGcmCho, String sImgVeh, Double dLatVeh
					, Double dLonVeh, Boolean bSerPed, String sCveCla
					, String sImgCho, String sCelCho, String sEstCho
					, Double dImpVehDis, String sTpoDisponibilidad, String tiempo_llegada
					, int servicio_cola) {

		this.nTur 			= nTur;
		this.sNomCho 		= sNomCho;
		this.sNomVeh 		= sNomVeh;
		this.sModVeh 		= sModVeh;
		this.sColVeh 		= sColVeh;
		this.sPlaVeh 		= sPlaVeh;
		this.sGcmCho 		= sGcmCho;
		this.sImgVeh 		= sImgVeh;
		this.dLatVeh 		= dLatVeh;
		this.dLonVeh 		= dLonVeh;
		this.bSerPed 		= bSerPed;
		this.sCveCla 		= sCveCla;
		this.sImgCho 		= sImgCho;
		this.sCelCho 		= sCelCho;
		this.sEstCho 		= sEstCho;
		this.dImpVehDis 	= dImpVehDis;
		this.sTpoDisponibilidad = sTpoDisponibilidad;
		this.tiempo_llegada = tiempo_llegada;
		this.servicio_cola = servicio_cola;
	}

	public int getnTur() {
		return nTur;
	}

	public void setnTur(int nTur) {
		this.nTur = nTur;
	}

	public String getsNomCho() {
		return sNomCho;
	}

	public void setsNomCho(String sNomCho) {
		this.sNomCho = sNomCho;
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

	public String getsColVeh() {
		return sColVeh;
	}

	public void setsColVeh(String sColVeh) {
		this.sColVeh = sColVeh;
	}

	public String getsPlaVeh() {
		return sPlaVeh;
	}

	public void setsPlaVeh(String sPlaVeh) {
		this.sPlaVeh = sPlaVeh;
	}

	public String getsGcmCho() {
		return sGcmCho;
	}

	public void setsGcmCho(String sGcmCho) {
		this.sGcmCho = sGcmCho;
	}

	public String getsImgVeh() {
		return sImgVeh;
	}

	public void setsImgVeh(String sImgVeh) {
		this.sImgVeh = sImgVeh;
	}

	public Double getdLatVeh() {
		return dLatVeh;
	}

	public void setdLatVeh(Double dLatVeh) {
		this.dLatVeh = dLatVeh;
	}

	public Double getdLonVeh() {
		return dLonVeh;
	}

	public void setdLonVeh(Double dLonVeh) {
		this.dLonVeh = dLonVeh;
	}

	public String getnMarker() {
		return nMarker;
	}

	public void setnMarker(String nMarker) {
		this.nMarker = nMarker;
	}

	public Boolean getbSerPed() {
		return bSerPed;
	}

	public void setbSerPed(Boolean bSerPed) {
		this.bSerPed = bSerPed;
	}

	public String getsCveCla() {
		return sCveCla;
	}

	public void setsCveCla(String sCveCla) {
		this.sCveCla = sCveCla;
	}

	public String getsImgCho() {
		return sImgCho;
	}

	public void setsImgCho(String sImgCho) {
		this.sImgCho = sImgCho;
	}

	public String getsCelCho() {
		return sCelCho;
	}

	public void setsCelCho(String sCelCho) {
		this.sCelCho = sCelCho;
	}

	public String getsEstCho() {
		return sEstCho;
	}

	public void setsEstCho(String sEstCho) {
		this.sEstCho = sEstCho;
	}

	public Double getdImpVehDis() {
		return dImpVehDis;
	}

	public void setdImpVehDis(Double dImpVehDis) {
		this.dImpVehDis = dImpVehDis;
	}

	public String getsTpoDisponibilidad() {
		return sTpoDisponibilidad;
	}

	public void setsTpoDisponibilidad(String sTpoDisponibilidad) {
		this.sTpoDisponibilidad = sTpoDisponibilidad;
	}

	public String getTiempo_llegada() {
		return tiempo_llegada;
	}

	public void setTiempo_llegada(String tiempo_llegada) {
		this.tiempo_llegada = tiempo_llegada;
	}

	public int getServicio_cola() {
		return servicio_cola;
	}

	public void setServicio_cola(int servicio_cola) {
		this.servicio_cola = servicio_cola;
	}
}
