package mx.draveto.usuario;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Suggestions for the text typed in ActGooglePlace: each filter pass asks the Places API for the
 * predictions within the bounds, and each row shows a place's name (text1) and address (text2).
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private static final String TAG = PlaceAutocompleteAdapter.class.getName();

    private GoogleApiClient oCliente;
    private LatLngBounds oLimites;
    private AutocompleteFilter oFiltroLugar;
    private ArrayList<AutocompletePrediction> aPredicciones = new ArrayList<AutocompletePrediction>();
    private Filter oFiltro;

    public PlaceAutocompleteAdapter(Context oCnt, GoogleApiClient oCliente, LatLngBounds oLimites, AutocompleteFilter oFiltroLugar) {
        super(oCnt, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.oCliente = oCliente;
        this.oLimites = oLimites;
        this.oFiltroLugar = oFiltroLugar;
    }

    @Override
    public int getCount() {
        return aPredicciones.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return aPredicciones.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vFila = super.getView(position, convertView, parent);
        AutocompletePrediction oPre = getItem(position);
        ((TextView) vFila.findViewById(android.R.id.text1)).setText(oPre.getPrimaryText(null));
        ((TextView) vFila.findViewById(android.R.id.text2)).setText(oPre.getSecondaryText(null));
        return vFila;
    }

    @Override
    public Filter getFilter() {
        if (oFiltro == null) {
            oFiltro = new Filter() {
                // Runs on the filter's worker thread, so waiting for the predictions is allowed.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<AutocompletePrediction> aLista = new ArrayList<AutocompletePrediction>();
                    if (constraint != null && constraint.length() > 0) {
                        AutocompletePredictionBuffer oBuf = Places.GeoDataApi.getAutocompletePredictions(
                                oCliente, constraint.toString(), oLimites, oFiltroLugar).await();
                        if (oBuf.getStatus().isSuccess()) {
                            for (int i = 0; i < oBuf.getCount(); i++) {
                                aLista.add(oBuf.get(i));
                            }
                        } else {
                            Log.e(TAG, "Error al obtener sugerencias: " + oBuf.getStatus().toString());
                        }
                        oBuf.release();
                    }
                    FilterResults oRes = new FilterResults();
                    oRes.values = aLista;
                    oRes.count = aLista.size();
                    return oRes;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    aPredicciones = (ArrayList<AutocompletePrediction>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return oFiltro;
    }
}
