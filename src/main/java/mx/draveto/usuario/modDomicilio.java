package mx.draveto.usuario;

/**
 * Delivery-at-home option of the catalogue ("domicilios"), shown by AdpDomicilio.
 */
public class modDomicilio {
    private int IDESTADOM;
    private String CVESTADOM;
    private String DESSTADOM;

    public int getIDESTADOM() {
        return IDESTADOM;
    }

    public String getCVESTADOM() {
        return CVESTADOM;
    }

    public String getDESSTADOM() {
        return DESSTADOM;
    }
}
