/*
 * Lets the user choose a location, either through a search box backed by Google Places
 * autocomplete or by tapping a saved favorite, then hands the choice back with setResult and
 * closes. The caller passes sTpo and its last Location. sTpo only sets the title and is echoed
 * back with a favorite. From the Location, onCreate builds a box about 5 km around the user for
 * the autocomplete adapter. Typing filters mAdapter, and tapping a suggestion fetches its details
 * through mGoogleApiClient and returns a ClsDireccion with respuesta false. Tapping a favorite,
 * loaded at start from wsgetfavoritos.php with a retry dialog on failure, returns the ClsFavorito
 * with respuesta true.
 */
package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActGooglePlace extends AppCompatActivity implements SearchView.OnQueryTextListener,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Built with enableAutoManage, so it connects and disconnects with the activity lifecycle;
     * connection errors are reported to onConnectionFailed.
     */
    protected GoogleApiClient mGoogleApiClient;
    private ListView lstLugares, lstFavoritos;
    private ClsDireccion oCurDir;

    private Toolbar toolbar;

    private ClsValidacion oVal;
    private ArrayList<ClsFavorito> aFavoritos;

    /**
     * Request type from the caller; the favorite result sends it back under the same key.
     */
    private String sTpo;

    private PlaceAutocompleteAdapter mAdapter;
    private AdpGooglePlace adapter;

    private Location myLocation;

    private TextView txtNoFavoritos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_google_place);

        // Must exist before the favorites task runs, since doInBackground reads oVal.getCatCli().
        oVal = new ClsValidacion(this,getApplicationContext());

        // Only the Places GeoData API is added, which is what getPlaceById below uses.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Started before the views are looked up, but onPostExecute runs later on the main thread,
        // after onCreate has assigned lstFavoritos and txtNoFavoritos.
        TaskGetFavoritos oTask = new TaskGetFavoritos();
        oTask.execute();

        LinearLayout emptyContainer = (LinearLayout) findViewById(R.id.emptyListView);
        lstLugares = (ListView)findViewById(R.id.lstLugares);
        lstFavoritos = (ListView)findViewById(R.id.lstFavoritos);
        txtNoFavoritos = (TextView) findViewById(R.id.txtFavorito);

        // The empty view shows whenever the autocomplete adapter has no rows, such as before the
        // user types.
        lstLugares.setEmptyView(emptyContainer);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Recibo los datos del Intent
        Intent oIntent = getIntent();

        // Both extras are required: sTpo and myLocation are dereferenced below with no null check.
        sTpo = oIntent.getStringExtra("sTpo");
        myLocation = oIntent.getParcelableExtra("mLastLocation");

        // Any value other than O, D or A leaves the default title.
        if(sTpo.equals("O")){
            setTitle(getString(R.string.title_activity_act_google_place) + " Origen");
        }else if(sTpo.equals("D")){
            setTitle(getString(R.string.title_activity_act_google_place) + " Destino");
        }else if(sTpo.equals("A")){
            setTitle(getString(R.string.title_activity_act_google_place) + " Origen y Destino");
        }

        lstLugares.setOnItemClickListener(mAutocompleteClickListener);

        // 110.572833 times the cosine of the latitude gives kilometres per degree of longitude,
        // which shrinks toward the poles; at latitude 60 it is about 55.29.
        double mtsEnGradoLon = 110.572833 * Math.cos(Math.toRadians(myLocation.getLatitude()));
        // radio de búsqueda de cinco kilometros alrededor de la ubicación
        double km;
        // The 5000 m radius expressed in kilometres, 5.0, to match the per-degree factors.
        km = (double) 5000 / 1000;
        double mtsEnGradoLat = 110.574235;
        // Converts the radius to degrees: 5 / 110.574235 is about 0.0452 degrees of latitude, and
        // at latitude 60 the longitude radius is 5 / 55.29, about 0.0904 degrees.
        double radioGradosLat = km / mtsEnGradoLat;
        double radioGradosLon = km / mtsEnGradoLon;

        //minLat, minLon, maxLat, maxLon
        double minLat = myLocation.getLatitude() - radioGradosLat;
        // The bounds are plain offsets from the current position, so near longitude 180 the values
        // can fall outside -180..180.
        double minLon = myLocation.getLongitude() - radioGradosLon;
        double maxLat = myLocation.getLatitude() + radioGradosLat;
        double maxLon = myLocation.getLongitude() + radioGradosLon;

        Log.d(TAG, "Min: " + Double.toString(minLat) + "," + Double.toString(minLon));
        Log.d(TAG, "Max: " + Double.toString(maxLat) + "," + Double.toString(maxLon));

        // (minLat, minLon) is the southwest corner and (maxLat, maxLon) the northeast corner, the
        // order LatLngBounds requires; the box is passed to the autocomplete adapter.
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon)), null);
        lstLugares.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_google_place, menu);

        // The search item is expanded at once, so the search box opens with the menu and typing
        // goes straight to onQueryTextChange.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchItem.expandActionView();

        searchView.setOnQueryTextListener(this);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results come from
        // onQueryTextChange instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke refilters the autocomplete adapter, which backs lstLugares.
        mAdapter.getFilter().filter(newText);
        return true;
    }

    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    private static final String OUT_JSON = "/json";
    private static String API_KEY = "";

    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the reference doc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        // Only shows a toast with the error code; the activity stays open.
        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same load as in ActFavorito, but here a tap on a row returns the favorite to the caller
     * instead of offering deletion.
     */
    private class TaskGetFavoritos extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() { // Displays the progress dialog while executing the task
            pDialog = new ProgressDialog(ActGooglePlace.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(Void... arg0) { // Requests the client's favorites from the server
            JSONObject jObj = new JSONObject();
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The client number from oVal goes in the form field nCli.
                params.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                jObj = jParser.getJSONFromURL(getString(R.string.svr) + "wsgetfavoritos.php", params);
            } catch (Exception e) {
                // Any exception becomes null, which onPostExecute shows as the connection error.
                jObj = null;
            }
            return jObj;
        }

        protected void onPostExecute(JSONObject jObj) { // Check for success tag
            // The screen was destroyed (rotated or left) while loading; the new one loads again.
            if (getSupportFragmentManager().isDestroyed()) return;
            try {
                // Dismiss the progress dialog after receiving data from API
                pDialog.dismiss();

                if (jObj != null) {

                    aFavoritos = new ArrayList<ClsFavorito>();
                    ClsFavorito oFav;
                    // If the flag is false, nothing is shown and lstFavoritos gets no adapter.
                    if (jObj.getBoolean("sucess")) {
                        JSONArray jsonMainNode = jObj.getJSONArray("favoritos");
                        if (jsonMainNode.length() > 0) {
                            // Every entry needs all six fields; a missing one throws and sends the
                            // whole load to the retry dialog.
                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject json_Service = jsonMainNode.getJSONObject(i);
                                // Storing the json item in the variable
                                oFav = new ClsFavorito();
                                oFav.setnCli(json_Service.getInt("nCli"));
                                oFav.setnFav(json_Service.getInt("nFav"));
                                oFav.setsDes(json_Service.getString("sDes"));
                                oFav.setnLat(json_Service.getDouble("nLat"));
                                oFav.setnLon(json_Service.getDouble("nLon"));
                                oFav.setsDir(json_Service.getString("sDir"));

                                //Adding data into Array List
                                aFavoritos.add(oFav);


                            }

                            // Each row uses the platform's two-line layout, with text1 as the
                            // TextView id passed to AdpGooglePlace.
                            adapter = new AdpGooglePlace(ActGooglePlace.this, android.R.layout.simple_expandable_list_item_2, android.R.id.text1, aFavoritos);
                            lstFavoritos.setAdapter(adapter);

                            lstFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                Intent oRegreso;

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // respuesta true marks a favorite result. The place path sends
                                    // false, so the caller can tell whether to read "favorito" or
                                    // "lugar".
                                    ClsFavorito oFav = (ClsFavorito) adapter.getItem(position);
                                    oRegreso = new Intent();
                                    oRegreso.putExtra("favorito",oFav);
                                    oRegreso.putExtra("sTpo",sTpo);
                                    oRegreso.putExtra("respuesta",true);
                                    setResult(RESULT_OK, oRegreso);
                                    finish();
                                }
                            });
                        }else{
                            // An empty response only changes the instruction text; no adapter is
                            // set.
                            txtNoFavoritos.setText(getString(R.string.instruccion_favoritos_no_existe));

                        }
                    }
                }else{
                    // Null means doInBackground caught an exception.
                    dlgerrorconexion("G");
                }

            }catch(Exception e){
                dlgerrorconexion("G");
            }


        }
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the place id is taken from the suggestion; the address and coordinates come
            // from the separate getPlaceById call.
            final String placeId = mAdapter.getItem(position).getPlaceId();
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
                    .setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * Static, so it is set when the class loads and is ready before onCreate logs with it, even
     * though it appears lower in the file.
     */
    private static final String TAG = ActGooglePlace.class.getName();

    /**
     * Callback para obtener detalles del lugar
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is released and the activity stays open, so the user can pick
            // again.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            // Address and coordinates are copied into plain values before release, since a Place
            // taken from a PlaceBuffer is only valid until the buffer is released.
            final CharSequence direccion = place.getAddress();

            LatLng lugar = place.getLatLng();

            ClsDireccion dir = new ClsDireccion();

            // The whole address text goes into sCalle.
            dir.setsCalle(direccion.toString());
            dir.setdLat(lugar.latitude);
            dir.setdLon(lugar.longitude);

            Intent oRegreso = new Intent();
            oRegreso.putExtra("lugar", dir);
            // respuesta false tells the caller to read "lugar"; sTpo is not added on this path.
            oRegreso.putExtra("respuesta",false);
            setResult(RESULT_OK, oRegreso);

            // Released after every read from place and before finish, so the buffer is freed on
            // the success path as well.
            places.release();

            finish();
        }
    };

    /////Función para emitir mensaje de error de conexión y reintentar la operación/////
    private void dlgerrorconexion(final String sAcc) {
        // Only "G" has a retry here. Cancel finishes the activity without calling setResult, so
        // the caller receives the default canceled result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if(sAcc.equals("G")){
                                    TaskGetFavoritos oTask = new TaskGetFavoritos();
                                    oTask.execute();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
