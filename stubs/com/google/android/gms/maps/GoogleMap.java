// Stand-in for Google Play services maps (not available here): nothing is drawn; the map keeps its
// markers, polylines and camera in memory, and a shown marker renders its info window through the
// InfoWindowAdapter. Test hooks: getMarkers(), getPolylines(), clickMarker(m), clickInfoWindow(m).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers, polylines and camera sit in plain fields with no drawing, so getMarkers() and
 * getPolylines() hand out the live lists themselves.
 */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> aMarcadores = new ArrayList<>();
    private final List<Polyline> aLineas = new ArrayList<>();
    private final UiSettings oAjustes = new UiSettings();
    private CameraPosition oCamara = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter oAdpVentana;
    private OnMarkerClickListener oClicMarcador;
    private OnInfoWindowClickListener oClicVentana;
    private int nSigId;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker oMrk = new Marker(this, "m" + nSigId++, options);
        aMarcadores.add(oMrk);
        return oMrk;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline oLinea = new Polyline(options);
        aLineas.add(oLinea);
        return oLinea;
    }

    public void clear() {
        for (Marker oMrk : new ArrayList<>(aMarcadores)) {
            oMrk.remove();
        }
        aLineas.clear();
    }

    public void moveCamera(CameraUpdate update) {
        oCamara = new CameraPosition(update.oObjetivo, update.fZoom);
    }

    /**
     * This jumps at once like moveCamera, while the real map animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return oCamara;
    }

    public UiSettings getUiSettings() {
        return oAjustes;
    }

    // No location dot, padding or map surface to click exist here.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        oAdpVentana = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return oAdpVentana;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        oClicMarcador = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        oClicVentana = listener;
    }

    public List<Marker> getMarkers() {
        return aMarcadores;
    }

    public List<Polyline> getPolylines() {
        return aLineas;
    }

    // A tap on the marker: the listener decides, and unless it consumes the tap the window shows.
    public void clickMarker(Marker marker) {
        // When the listener does not consume the tap, only the info window shows; the real map
        // also moves the camera to the marker.
        if (oClicMarcador == null || !oClicMarcador.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow(Marker marker) {
        if (oClicVentana != null && marker.isInfoWindowShown()) {
            oClicVentana.onInfoWindowClick(marker);
        }
    }
}
