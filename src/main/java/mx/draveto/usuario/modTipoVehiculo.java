package mx.draveto.usuario;

/**
 * Vehicle type of the catalogue ("tipos_vehiculo"), shown by AdpTipoVehiculo.
 */
public class modTipoVehiculo {
    private int IDTPOVEH;
    private String Descripcion;

    public int getIDTPOVEH() {
        return IDTPOVEH;
    }

    public String getDescripcion() {
        return Descripcion;
    }
}
