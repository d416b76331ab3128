/*
 * Mutable record with eighteen private fields: ints, doubles and Strings. Each field has a setter
 * that stores its argument unchanged, but only nine fields have a getter. There is no declared
 * constructor and no validation, so a new instance holds 0, 0.0 or null until its setters run. The
 * order in which the setters are called does not matter.
 */
package mx.draveto.usuario;

/**
 * One vehicle class of the rental inventory (wsinventariorenta.php), shown by
 * AdpClasificacionAutos.
 */
public class modClasificacion {
    private int IDECATVEH;
    private String NOMCATVEH;
    private String MODCATVEH;
    private String COLCATVEH;
    private String PLACATVEH;
    private String IMGCLAVEH;
    private String DESCLAVEH;
    private String CVECLAVEH;
    private String TRACATVEH;
    private String EJECLAVEH;
    /**
     * Amount kept as a double, with no rounding or scale applied, so any value passed to the
     * setter is stored exactly, including negative ones.
     */
    private double IMPREGGEN;
    /**
     * Text field kept separately from the numeric amounts. Nothing here derives it from IMPREGGEN
     * or IMPORTEPRECIODIA or keeps them in step, so each must be set on its own.
     */
    private String Precio_display;
    /**
     * Held as a String, unlike the double amounts, so getDIAPRECIOTOTAL returns the text exactly
     * as it was set.
     */
    private String DIAPRECIOTOTAL;
    private String IMGCATVEH;
    private int IDETPOTRA;
    /**
     * Plain int with no range check; zero or a negative value is stored as given.
     */
    private int NUMDIAS;
    private double IMPORTEPRECIODIA;
    private int IDETMPREN;

    public void setIDECATVEH(int iDECATVEH) {
        IDECATVEH = iDECATVEH;
    }

    public String getNOMCATVEH() {
        return NOMCATVEH;
    }

    public void setNOMCATVEH(String nOMCATVEH) {
        NOMCATVEH = nOMCATVEH;
    }

    public String getMODCATVEH() {
        return MODCATVEH;
    }

    public void setMODCATVEH(String mODCATVEH) {
        MODCATVEH = mODCATVEH;
    }

    public void setCOLCATVEH(String cOLCATVEH) {
        COLCATVEH = cOLCATVEH;
    }

    public String getPLACATVEH() {
        return PLACATVEH;
    }

    public void setPLACATVEH(String pLACATVEH) {
        PLACATVEH = pLACATVEH;
    }

    public void setIMGCLAVEH(String iMGCLAVEH) {
        IMGCLAVEH = iMGCLAVEH;
    }

    public String getDESCLAVEH() {
        return DESCLAVEH;
    }

    public void setDESCLAVEH(String dESCLAVEH) {
        DESCLAVEH = dESCLAVEH;
    }

    public String getCVECLAVEH() {
        return CVECLAVEH;
    }

    public void setCVECLAVEH(String cVECLAVEH) {
        CVECLAVEH = cVECLAVEH;
    }

    public String getTRACATVEH() {
        return TRACATVEH;
    }

    public void setTRACATVEH(String tRACATVEH) {
        TRACATVEH = tRACATVEH;
    }

    public void setEJECLAVEH(String eJECLAVEH) {
        EJECLAVEH = eJECLAVEH;
    }

    public void setIMPREGGEN(double iMPREGGEN) {
        IMPREGGEN = iMPREGGEN;
    }

    public void setPrecio_display(String precio_display) {
        Precio_display = precio_display;
    }

    /**
     * Returns null if setDIAPRECIOTOTAL has not been called on this instance.
     */
    public String getDIAPRECIOTOTAL() {
        return DIAPRECIOTOTAL;
    }

    public void setDIAPRECIOTOTAL(String dIAPRECIOTOTAL) {
        DIAPRECIOTOTAL = dIAPRECIOTOTAL;
    }

    public String getIMGCATVEH() {
        return IMGCATVEH;
    }

    public void setIMGCATVEH(String iMGCATVEH) {
        IMGCATVEH = iMGCATVEH;
    }

    public void setIDETPOTRA(int iDETPOTRA) {
        IDETPOTRA = iDETPOTRA;
    }

    public void setNUMDIAS(int nUMDIAS) {
        NUMDIAS = nUMDIAS;
    }

    /**
     * Returns 0.0 until setIMPORTEPRECIODIA has been called, so a caller cannot tell an unset
     * value from a real zero.
     */
    public double getIMPORTEPRECIODIA() {
        return IMPORTEPRECIODIA;
    }

    public void setIMPORTEPRECIODIA(double iMPORTEPRECIODIA) {
        IMPORTEPRECIODIA = iMPORTEPRECIODIA;
    }

    public void setIDETMPREN(int iDETMPREN) {
        IDETMPREN = iDETMPREN;
    }
}
