package mx.draveto.usuario;

/**
 * Rental locality of the catalogue (wscatalogosrenta.php "localidades"), shown by AdpLocalidad.
 */
public class modLocalidad {
    private int IDECATLOC;
    private String DESCATLOC;

    public int getIDECATLOC() {
        return IDECATLOC;
    }

    public String getDESCATLOC() {
        return DESCATLOC;
    }
}
