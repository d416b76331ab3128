/*
 * Shared string keys and result codes, so that the classes using them agree on intent extras,
 * preference names and broadcast permission names.
 */
package mx.draveto.usuario;

public class Constants {
	public static final String PACKAGE_NAME = "mx.draveto.usuario";
	/**
	 * Built from the package name so the extra and receiver keys do not clash with other apps'
	 * keys.
	 */
	public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
	public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
	public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
	/**
	 * Signature permission that the service-state broadcasts need, so only this app sends them.
	 */
	public static final String kPermisoEstados = PACKAGE_NAME + ".permission.ESTADOS_SERVICIO";
			
	/**
	 * Result codes for a reply sent back to RECEIVER.
	 */
	public static final int SUCCESS_RESULT = 0;
	public static final int FAILURE_RESULT = 1;

	//Direcion
	public static final String kTagDir 		= "oDir";
	//Preferencias
	public static final String kRegSer 		= "nRegSer";
	/**
	 * Same file name as ClsValidacion's tagPref, so both sets of values share one preferences
	 * file.
	 */
	public static final String kTagPref 	= "prefAplicacion";
	public static final String kTagCli 		= "nCatCli";
	public static final String kTagUpdateToken = "bUpdateToken";

	/**
	 * Written out in full rather than built from PACKAGE_NAME, so changing PACKAGE_NAME leaves
	 * these keys as they are.
	 */
	public static final String kLatitud 		= "mx.draveto.usuario.latitud";
	public static final String kLongitud 	= "mx.draveto.usuario.longitud";
	public static final String sColonia  	= "mx.draveto.usuario.colonia";
	public static final String sCalle    	= "mx.draveto.usuario.calle";
}
