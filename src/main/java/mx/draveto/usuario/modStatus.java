/*
 * Holds one row of four values, an int IDESTABOL and three Strings, through get/set pairs that
 * store values unchanged; modRegRen has a field with the same name, IDESTABOL. Unlike modRegRen,
 * this class does not implement Serializable.
 */
package mx.draveto.usuario;

public class modStatus {
	private int IDESTABOL;
	private String CVESTABOL;
	private String DESSTABOL;
	private String ESTSTABOL;
	public int getIDESTABOL() {
		return IDESTABOL;
	}
	public void setIDESTABOL(int iDESTABOL) {
		IDESTABOL = iDESTABOL;
	}
	public String getCVESTABOL() {
		return CVESTABOL;
	}
	public void setCVESTABOL(String cVESTABOL) {
		CVESTABOL = cVESTABOL;
	}
	public String getDESSTABOL() {
		return DESSTABOL;
	}
	public void setDESSTABOL(String dESSTABOL) {
		DESSTABOL = dESSTABOL;
	}
	public String getESTSTABOL() {
		return ESTSTABOL;
	}
	public void setESTSTABOL(String eSTSTABOL) {
		ESTSTABOL = eSTSTABOL;
	}
	
	
}
