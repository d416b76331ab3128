/*
 * Serializable pair of strings, sDesForPag and dImpForPag, set through the constructor or setters
 * and read through getters; dImpForPag stays text and is never parsed here.
 */
package mx.draveto.usuario;

import java.io.Serializable;

public class ClsDetPag implements Serializable {
    String sDesForPag;
    String dImpForPag;

    public ClsDetPag() {
    }

    public ClsDetPag(String sDesForPag, String dImpForPag) {
        this.sDesForPag = sDesForPag;
        this.dImpForPag = dImpForPag;
    }

    public String getsDesForPag() {
        return sDesForPag;
    }

    public void setsDesForPag(String sDesForPag) {
        this.sDesForPag = sDesForPag;
    }

    public String getdImpForPag() {
        return dImpForPag;
    }

    public void setdImpForPag(String dImpForPag) {
        this.dImpForPag = dImpForPag;
    }
}
