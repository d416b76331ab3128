/*
 * Package-private Serializable record, visible only inside mx.draveto.usuario, built with the
 * default constructor and filled field by field through setters. Its numbers are primitives, so an
 * unset nFav or nCli reads 0 and an unset nLat or nLon reads 0.0 rather than null, while the three
 * strings start null.
 */
package mx.draveto.usuario;

import java.io.Serializable;

class ClsFavorito implements Serializable {

    private int nFav;
    private int nCli;
    private String sDes;
    private String sDir;
    private double nLat;
    private double nLon;
    private String sCalle;

    public void setnFav(int nFav) {
        this.nFav = nFav;
    }

    public int getnFav() {
        return nFav;
    }

    public void setnCli(int nCli) {
        this.nCli = nCli;
    }

    public int getnCli() {
        return nCli;
    }

    public void setsDes(String sDes) {
        this.sDes = sDes;
    }

    public String getsDes() {
        return sDes;
    }

    public void setsDir(String sDir) {
        this.sDir = sDir;
    }

    public String getsDir() {
        return sDir;
    }

    public void setnLat(double nLat) {
        this.nLat = nLat;
    }

    public double getnLat() {
        return nLat;
    }

    public void setnLon(double nLon) {
        this.nLon = nLon;
    }

    public double getnLon() {
        return nLon;
    }

    public void setsCalle(String sCalle) {
        this.sCalle = sCalle;
    }

    public String getsCalle() {
        return sCalle;
    }
}
