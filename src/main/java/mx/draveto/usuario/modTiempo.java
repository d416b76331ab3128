/*
 * Holds an int IDETPOREN and three Strings through get/set pairs with no checks, so fields read as
 * 0 or null until set. Its CVETMPREN shares a name with a modRegRen field, and the class is not
 * Serializable.
 */
package mx.draveto.usuario;

public class modTiempo {
	private int IDETPOREN;
	private String CVETMPREN;
	private String DESTPOREN;
	private String ESTTMPREN;
	public int getIDETPOREN() {
		return IDETPOREN;
	}
	public void setIDETPOREN(int iDETPOREN) {
		IDETPOREN = iDETPOREN;
	}
	public String getCVETMPREN() {
		return CVETMPREN;
	}
	public void setCVETMPREN(String cVETMPREN) {
		CVETMPREN = cVETMPREN;
	}
	public String getDESTPOREN() {
		return DESTPOREN;
	}
	public void setDESTPOREN(String dESTPOREN) {
		DESTPOREN = dESTPOREN;
	}
	public String getESTTMPREN() {
		return ESTTMPREN;
	}
	public void setESTTMPREN(String eSTTMPREN) {
		ESTTMPREN = eSTTMPREN;
	}
	
	
}
