/*
 * Serializable record of six address fields set together by the six-argument constructor, plus
 * sDir, which only setsDir fills. Every field has a plain getter and setter with no checks.
 */
package mx.draveto.usuario;

import java.io.Serializable;

public class ClsDireccion implements Serializable {
    String sCalle;
    String sNum;
    /**
     * dLat and dLon are boxed Doubles and start null after the no-arg constructor; unboxing them
     * into a double then throws NullPointerException.
     */
    Double dLat;
    Double dLon;
    String sEstado;
    String sTpo;

    /**
     * sDir stays null until setsDir is called, since neither constructor sets it.
     */
    String sDir;

    public ClsDireccion() {
    }

    public ClsDireccion(String sCalle, String sNum, Double dLat, Double dLon, String sEstado, String sTpo) {
        this.sCalle = sCalle;
        this.sNum = sNum;
        this.dLat = dLat;
        this.dLon = dLon;
        this.sEstado = sEstado;
        this.sTpo = sTpo;
    }

    public String getsCalle() {
        return sCalle;
    }

    public void setsCalle(String sCalle) {
        this.sCalle = sCalle;
    }

    public String getsNum() {
        return sNum;
    }

    public void setsNum(String sNum) {
        this.sNum = sNum;
    }

    public Double getdLat() {
        return dLat;
    }

    public void setdLat(Double dLat) {
        this.dLat = dLat;
    }

    public Double getdLon() {
        return dLon;
    }

    public void setdLon(Double dLon) {
        this.dLon = dLon;
    }

    public String getsEstado() {
        return sEstado;
    }

    public void setsEstado(String sEstado) {
        this.sEstado = sEstado;
    }

    public String getsTpo() {
        return sTpo;
    }

    public void setsTpo(String sTpo) {
        this.sTpo = sTpo;
    }

    public void setsDir(String sDir) {
        this.sDir = sDir;
    }

    public String getsDir() {
        return sDir;
    }
}
