/*
 * Holds an int IDETPOTRA and three Strings through get/set pairs that store values unchanged;
 * modRegRen has a field with the same name, IDETPOTRA. Fields read as 0 or null until set, and the
 * class is not Serializable.
 */
package mx.draveto.usuario;

public class modTransmision {
	private int IDETPOTRA;
	private String CVETPOTRA;
	private String DESTPOTRA;
	private String ESTTPOTRA;
	public int getIDETPOTRA() {
		return IDETPOTRA;
	}
	public void setIDETPOTRA(int iDETPOTRA) {
		IDETPOTRA = iDETPOTRA;
	}
	public String getCVETPOTRA() {
		return CVETPOTRA;
	}
	public void setCVETPOTRA(String cVETPOTRA) {
		CVETPOTRA = cVETPOTRA;
	}
	public String getDESTPOTRA() {
		return DESTPOTRA;
	}
	public void setDESTPOTRA(String dESTPOTRA) {
		DESTPOTRA = dESTPOTRA;
	}
	public String getESTTPOTRA() {
		return ESTTPOTRA;
	}
	public void setESTTPOTRA(String eSTTPOTRA) {
		ESTTPOTRA = eSTTPOTRA;
	}
	
}
