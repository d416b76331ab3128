package mx.draveto.usuario;

/**
 * Additional insurance of the catalogue ("seguros"), shown by AdpSeguroAdicional.
 */
public class modSeguro {
    private int IDSEGADC;
    private String Descripcion;

    public int getIDSEGADC() {
        return IDSEGADC;
    }

    public String getDescripcion() {
        return Descripcion;
    }
}
