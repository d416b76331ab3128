// Stand-in for Google Play services maps (not available here): a marker kept in its GoogleMap's
// memory. showInfoWindow() asks the map's InfoWindowAdapter for getInfoWindow, then getInfoContents,
// and keeps the view; getInfoWindowView() (a test hook) reads it while the window is shown.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap oMapa;
    private final String sId;
    private LatLng oPosicion;
    private BitmapDescriptor oIcono;
    private Object oTag;
    private boolean bVentana;
    private View vVentana;

    public Marker(GoogleMap oMapa, String sId, MarkerOptions oOpc) {
        this.oMapa = oMapa;
        this.sId = sId;
        oPosicion = oOpc.oPosicion;
        oIcono = oOpc.oIcono;
    }

    public String getId() {
        return sId;
    }

    public LatLng getPosition() {
        return oPosicion;
    }

    public void setPosition(LatLng latlng) {
        oPosicion = latlng;
    }

    public void setIcon(BitmapDescriptor icon) {
        oIcono = icon;
    }

    public Object getTag() {
        return oTag;
    }

    public void setTag(Object tag) {
        oTag = tag;
    }

    public void remove() {
        hideInfoWindow();
        oMapa.getMarkers().remove(this);
    }

    // One window at a time; the marker counts as shown only once its view is rendered, so an
    // adapter that re-shows the marker from inside the render does not loop.
    public void showInfoWindow() {
        for (Marker oMrk : oMapa.getMarkers()) {
            oMrk.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter oAdp = oMapa.getInfoWindowAdapter();
        View vNueva = null;
        if (oAdp != null) {
            vNueva = oAdp.getInfoWindow(this);
            if (vNueva == null) {
                vNueva = oAdp.getInfoContents(this);
            }
        }
        vVentana = vNueva;
        bVentana = true;
    }

    public void hideInfoWindow() {
        bVentana = false;
        vVentana = null;
    }

    public boolean isInfoWindowShown() {
        return bVentana;
    }

    public View getInfoWindowView() {
        return vVentana;
    }
}
