/*
 * Serializable bean holding ints, strings, boxed Double coordinates and amounts, lists of
 * ClsTarifa and ClsDetPag, a ClsVehDis and two ClsDireccion objects. The 25-argument constructor
 * fills 25 of the 38 fields; the other 13 start null or 0 and change only through setters. Each
 * field has a plain getter and setter with no validation, copying or derived values. Fields
 * without an access modifier can also be read and written directly by any class in
 * mx.draveto.usuario, which bypasses the setters.
 */
package mx.draveto.usuario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; changing its
 * fields or methods makes copies serialized under the earlier shape fail to deserialize with
 * InvalidClassException.
 */
public class ClsServicio implements Serializable {
    /**
     * Primitive ints default to 0 when unset, so a 0 read back cannot be told apart from an
     * explicit 0.
     */
    int nRegSer;
    int nTur;
    int nTjc;
    String sNomUsu;
    String sDirOri;
    String sDirDes;
    String sGcmUsu;
    String sGcmCho;
    /**
     * Boxed Doubles start null; unboxing code such as double d = getdLatOri() throws
     * NullPointerException until a value is set.
     */
    Double dLatOri;
    Double dLonOri;
    Double dLatDes;
    Double dLonDes;
    Double dLatCho;
    Double dLonCho;
    String sSta;
    String sNomCho;
    String sNomVeh;
    Double dCosSer;
    Double dKmsSer;
    String sCveCla;
    String sNumOri;
    String sRefSer;
    /**
     * Serializing this object succeeds only if every non-null object it references is serializable
     * too; ClsTarifa, ClsDetPag and ClsDireccion implement Serializable.
     */
    ArrayList<ClsTarifa> aTarifas;
    ClsVehDis oVeh;
    String sImpSer;
    String sCveForPag;
    String sDesForPag;
    String sUsoPts;
    int nSumPts;
    ArrayList<ClsDetPag> aDetPag;
    Double dImpMaxSer;
    /**
     * These private fields are reachable only through their accessors, unlike the package-private
     * ones above.
     */
    private String sCveEst;
    private String sTpoMrk;
    private ClsDireccion oDirOrigen;
    private ClsDireccion oDirDestino;
    String sTipoServicio;
    private Double costos_servicio;
    private String mostrar_boton;

    /**
     * Leaves every field at its default: ints 0, all other fields null.
     */
    public ClsServicio() {
    }

    /**
     * Arguments map to fields by position, and many neighbours share a type, such as the six
     * Double coordinates, so swapping two still compiles and stores them in the wrong fields.
     * aTarifas, oVeh, sUsoPts, nSumPts, aDetPag, dImpMaxSer, sCveEst, sTpoMrk, oDirOrigen,
     * oDirDestino, sTipoServicio, costos_servicio and mostrar_boton are not set here.
     */
    public ClsServicio(int nRegSer, int nTur, int nTjc, String sNomUsu, String sDirOri, String sDirDes, String sGcmUsu, String sGcmCho, Double dLatOri, Double dLonOri, Double dLatDes, Double dLonDes, Double dLatCho, Double dLonCho, String sSta, String sNomCho, String sNomVeh, Double dCosSer, Double dKmsSer, String sCveCla, String sNumOri, String sRefSer, String sImpSer, String sCveForPag, String sDesForPag) {
        this.nRegSer = nRegSer;
        this.nTur = nTur;
        this.nTjc = nTjc;
        this.sNomUsu = sNomUsu;
        this.sDirOri = sDirOri;
        this.sDirDes = sDirDes;
        this.sGcmUsu = sGcmUsu;
        this.sGcmCho = sGcmCho;
        this.dLatOri = dLatOri;
        this.dLonOri = dLonOri;
        this.dLatDes = dLatDes;
        this.dLonDes = dLonDes;
        this.dLatCho = dLatCho;
        this.dLonCho = dLonCho;
        this.sSta = sSta;
        this.sNomCho = sNomCho;
        this.sNomVeh = sNomVeh;
        this.dCosSer = dCosSer;
        this.dKmsSer = dKmsSer;
        this.sCveCla = sCveCla;
        this.sNumOri = sNumOri;
        this.sRefSer = sRefSer;
        this.sImpSer = sImpSer;
        this.sCveForPag = sCveForPag;
        this.sDesForPag = sDesForPag;
    }

    public int getnRegSer() {
        return nRegSer;
    }

    public void setnRegSer(int nRegSer) {
        this.nRegSer = nRegSer;
    }

    public int getnTur() {
        return nTur;
    }

    public void setnTur(int nTur) {
        this.nTur = nTur;
    }

    public int getnTjc() {
        return nTjc;
    }

    public void setnTjc(int nTjc) {
        this.nTjc = nTjc;
    }

    public String getsNomUsu() {
        return sNomUsu;
    }

    public void setsNomUsu(String sNomUsu) {
        this.sNomUsu = sNomUsu;
    }

    public String getsDirOri() {
        return sDirOri;
    }

    public void setsDirOri(String sDirOri) {
        this.sDirOri = sDirOri;
    }

    public String getsDirDes() {
        return sDirDes;
    }

    public void setsDirDes(String sDirDes) {
        this.sDirDes = sDirDes;
    }

    public String getsGcmUsu() {
        return sGcmUsu;
    }

    public void setsGcmUsu(String sGcmUsu) {
        this.sGcmUsu = sGcmUsu;
    }

    public String getsGcmCho() {
        return sGcmCho;
    }

    public void setsGcmCho(String sGcmCho) {
        this.sGcmCho = sGcmCho;
    }

    public Double getdLatOri() {
        return dLatOri;
    }

    public void setdLatOri(Double dLatOri) {
        this.dLatOri = dLatOri;
    }

    public Double getdLonOri() {
        return dLonOri;
    }

    public void setdLonOri(Double dLonOri) {
        this.dLonOri = dLonOri;
    }

    public Double getdLatDes() {
        return dLatDes;
    }

    public void setdLatDes(Double dLatDes) {
        this.dLatDes = dLatDes;
    }

    public Double getdLonDes() {
        return dLonDes;
    }

    public void setdLonDes(Double dLonDes) {
        this.dLonDes = dLonDes;
    }

    public Double getdLatCho() {
        return dLatCho;
    }

    public void setdLatCho(Double dLatCho) {
        this.dLatCho = dLatCho;
    }

    public Double getdLonCho() {
        return dLonCho;
    }

    public void setdLonCho(Double dLonCho) {
        this.dLonCho = dLonCho;
    }

    public String getsSta() {
        return sSta;
    }

    public void setsSta(String sSta) {
        this.sSta = sSta;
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

    public Double getdCosSer() {
        return dCosSer;
    }

    public void setdCosSer(Double dCosSer) {
        this.dCosSer = dCosSer;
    }

    public Double getdKmsSer() {
        return dKmsSer;
    }

    public void setdKmsSer(Double dKmsSer) {
        this.dKmsSer = dKmsSer;
    }

    public String getsCveCla() {
        return sCveCla;
    }

    public void setsCveCla(String sCveCla) {
        this.sCveCla = sCveCla;
    }

    public String getsNumOri() {
        return sNumOri;
    }

    public void setsNumOri(String sNumOri) {
        this.sNumOri = sNumOri;
    }

    public String getsRefSer() {
        return sRefSer;
    }

    public void setsRefSer(String sRefSer) {
        this.sRefSer = sRefSer;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list change this
     * object's list.
     */
    public ArrayList<ClsTarifa> getaTarifas() {
        return aTarifas;
    }

    /**
     * Stores the given list reference, so later changes the caller makes to that list show up here
     * too.
     */
    public void setaTarifas(ArrayList<ClsTarifa> aTarifas) {
        this.aTarifas = aTarifas;
    }

    public ClsVehDis getoVeh() {
        return oVeh;
    }

    public void setoVeh(ClsVehDis oVeh) {
        this.oVeh = oVeh;
    }

    public String getsImpSer() {
        return sImpSer;
    }

    public void setsImpSer(String sImpSer) {
        this.sImpSer = sImpSer;
    }

    public String getsCveForPag() {
        return sCveForPag;
    }

    public void setsCveForPag(String sCveForPag) {
        this.sCveForPag = sCveForPag;
    }

    public String getsDesForPag() {
        return sDesForPag;
    }

    public void setsDesForPag(String sDesForPag) {
        this.sDesForPag = sDesForPag;
    }

    public String getsUsoPts() {
        return sUsoPts;
    }

    public void setsUsoPts(String sUsoPts) {
        this.sUsoPts = sUsoPts;
    }

    public int getnSumPts() {
        return nSumPts;
    }

    public void setnSumPts(int nSumPts) {
        this.nSumPts = nSumPts;
    }

    public ArrayList<ClsDetPag> getaDetPag() {
        return aDetPag;
    }

    public void setaDetPag(ArrayList<ClsDetPag> aDetPag) {
        this.aDetPag = aDetPag;
    }

    public Double getdImpMaxSer() {
        return dImpMaxSer;
    }

    public void setdImpMaxSer(Double dImpMaxSer) {
        this.dImpMaxSer = dImpMaxSer;
    }

    public String getsCveEst() {
        return sCveEst;
    }

    public void setsCveEst(String sCveEst) {
        this.sCveEst = sCveEst;
    }

    public String getsTpoMrk() {
        return sTpoMrk;
    }

    public void setsTpoMrk(String sTpoMrk) {
        this.sTpoMrk = sTpoMrk;
    }

    public ClsDireccion getoDirOrigen() {
        return oDirOrigen;
    }

    /**
     * Keeps the ClsDireccion reference, so later changes to that object through another reference
     * show up here as well.
     */
    public void setoDirOrigen(ClsDireccion oDirOrigen) {
        this.oDirOrigen = oDirOrigen;
    }

    public ClsDireccion getoDirDestino() {
        return oDirDestino;
    }

    public void setoDirDestino(ClsDireccion oDirDestino) {
        this.oDirDestino = oDirDestino;
    }

    public String getsTipoServicio() {
        return sTipoServicio;
    }

    public void setsTipoServicio(String sTipoServicio) {
        this.sTipoServicio = sTipoServicio;
    }

    /**
     * costos_servicio and dCosSer are separate fields; setting one never changes the other.
     */
    public Double getCostos_servicio() {
        return costos_servicio;
    }

    public void setCostos_servicio(Double costos_servicio) {
        this.costos_servicio = costos_servicio;
    }

    /**
     * mostrar_boton is held as a String, not a boolean, and is returned exactly as stored.
     */
    public String getMostrar_boton() {
        return mostrar_boton;
    }

    public void setMostrar_boton(String mostrar_boton) {
        this.mostrar_boton = mostrar_boton;
    }
}
