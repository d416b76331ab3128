/*
 * Runs the ride-request screen: it shows nearby vehicles on a map for an origin and destination,
 * sends a request to one vehicle, and waits up to 60 seconds for the driver to confirm. The
 * service number registered in ClsValidacion picks the path on resume. Above zero, the service
 * details are fetched again; otherwise origin, destination and fare come from the launching
 * intent. Server replies through the AsyncTasks and status broadcasts to oBcrEstados both end in
 * verifystate. That method redraws the map, leads to driver tracking every 10 seconds, or leaves
 * the screen.
 */
package mx.draveto.usuario;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own map-ready callback, location client callback and fused location
 * listener, so all three results arrive on these methods. The rest of the work is done by the
 * inner AsyncTasks and the broadcast receiver, which share this object's fields.
 */
public class ActPedirTransporte extends AppCompatActivity implements OnMapReadyCallback
        ,GoogleApiClient.ConnectionCallbacks
        ,GoogleApiClient.OnConnectionFailedListener
        ,LocationListener {
    private static final String TAG = ActPedirTransporte.class.getSimpleName();
    private ImageButton imgPedirAuto;
    /**
     * The single service being requested or followed. A new one is built on every onResume and
     * filled from intent extras or the server, then read by every task and by verifystate.
     */
    private ClsServicio oSer;
    private ClsDireccion oDirOri, oDirDes;
    /**
     * mMrkOri, mMrkDes and mMrkCho are the drawn origin, destination and vehicle markers. oMrkSer
     * is the marker the user tapped, where null means the vehicle is picked automatically; it is
     * reset on a map tap and each time the vehicle list reloads.
     */
    private Marker mMrkOri, mMrkDes, mMrkCho, oMrkSer;
    private LatLng mLatLonOri, mLatLonDes, mLatLonCho, mLatLonGps;
    private ClsValidacion oVal;
    /**
     * Status receiver, created and registered once in onResume while null, and unregistered in
     * onDestroy.
     */
    private oBcrEstados oRecEstados;
    private TextView txvCelCho, txvNomVeh, txvNomCho;
    /**
     * Polls the driver position every 10 seconds once a route has been drawn; cancelled by the
     * arriving broadcast and in onDestroy.
     */
    private Timer tmrSegCho;
    private Button btnReservaAuto;
    private Polyline mPolRut;
    /**
     * Available vehicles keyed by the id of the marker drawn for each one, so a tapped marker maps
     * straight back to its vehicle. The table is replaced on every TaskGetTaxis result.
     */
    private Hashtable<String, ClsVehDis> aLstVehDis;
    /**
     * bSegCho guards the tracking timer: once true, a finished route draw starts no new timer.
     * Terminal statuses also set it so tracking cannot begin after them.
     */
    private Boolean bFndTra, bSegCho;
    private int nSer;
    private Double dLstLon = 0.0, dLstLat = 0.0;
    /**
     * Per-class fares, copied into each vehicle's price by class key in TaskGetTaxis. onResume
     * sets all three from the same service cost.
     */
    private Double dTarEco, dTarEje, dTarPre;
    /**
     * pDialog is the progress dialog shared by the tasks; pDlg is the countdown dialog, closed by
     * a confirmation broadcast or by the timeout.
     */
    private ProgressDialog pDialog, pDlg;
    private CustomInfoWindowAdapter oAdpInfo;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private ImageView imgPedirCho, imgPedirVeh;
    private ProgressBar pbLoadImgCho, pbLoadImgVeh;
    private String sDatVeh;
    /**
     * Confirmation window: 60 seconds, so nMil = 60 * 1000 = 60000 ms, which is the CountDownTimer
     * length.
     */
    private int nSeg = 60, nMil = nSeg * 1000;
    private AlertDialog alerterror;
    private ListView lstDetPag;
    private ArrayList<ClsDetPag> aListDetPag;
    private AdpDetPag adpDetFor;
    /**
     * True from onStart/onResume until onPause/onStop. While it is false, the arriving broadcast
     * skips its in-app dialog but still posts the notification.
     */
    private static boolean bVis = true;
    /**
     * Holds the route start and end, read by index 0 and 1 when the directions URL is built;
     * ServicioAceptado refills it according to the status.
     */
    private ArrayList<LatLng> aOriDes;
    /**
     * Kept from onCreateOptionsMenu so verifystate can hide the cancel item later; it stays null
     * until the menu has been created.
     */
    private Menu mnuAct;
    /**
     * sTpoCan decides what a successful cancellation does next: "U" returns to ActSplash, "T"
     * shows the time-out dialog. sTelefonoCentral comes from the last vehicle search and is dialed
     * by llamar_central.
     */
    private String sTpoCan, sPreAut, sMostrarBoton, sTelefonoCentral;
    /**
     * Countdown while waiting for confirmation; cancelled by the confirmation broadcast and in
     * onDestroy.
     */
    private CountDownTimer oCount;
    private Toolbar toolbar;
    /**
     * True only after a search returned at least one vehicle. It decides whether the request
     * button asks to confirm a request or simply searches again.
     */
    private Boolean bPedir;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last device fix, from the fused provider's last known location or the first update;
     * setGpsIndicator reads it.
     */
    private Location mLastLocation;
    /**
     * Request codes 1, 2 and 3 let onRequestPermissionsResult tell which action to retry after the
     * user answers.
     */
    private final int REQUEST_LOCATION = 1;

    // Location updates intervals in ms
    private long UPDATE_INTERVAL = 10000; // 10 sec
    private long FASTEST_INTERVAL = 2000; // 2 sec
    /**
     * Built in startLocationUpdates with high accuracy, a 10 s interval and a 2 s fastest
     * interval; updates stop after the first fix.
     */
    private LocationRequest mLocationRequest;

    /**
     * Zoom used when centering on the user; it starts at 15 and is replaced by zoom_camara from
     * each vehicle search response.
     */
    private int zoom_camara = 15;
    private final int REQUEST_CALL_PHONE     = 2;
    private final int REQUEST_CALL_PHONE_CENTRAL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only binds views and sets the starting flags. The map, location client, receiver and
        // service data are set up in onResume, which runs after this.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_pedir_transporte);
        txvNomCho   = (TextView)findViewById(R.id.txvNomCho);
        txvNomVeh   = (TextView)findViewById(R.id.txvNomVeh);
        txvCelCho   = (TextView)findViewById(R.id.txvCelCho);
        imgPedirCho = (ImageView)findViewById(R.id.imgPedirCho);
        imgPedirVeh = (ImageView)findViewById(R.id.imgPedirVeh);
        pbLoadImgCho= (ProgressBar)findViewById(R.id.pbLoadImgCho);
        pbLoadImgVeh= (ProgressBar)findViewById(R.id.pbLoadImgVeh);
        lstDetPag   = (ListView)findViewById(R.id.lstFormasPago);
        imgPedirAuto= (ImageButton) findViewById(R.id.imgPedirAuto);
        btnReservaAuto= (Button) findViewById(R.id.btnReservaAuto);
        // Starting state: no vehicle selected, no request possible until a search finds vehicles,
        // and no tracking timer yet.
        bFndTra      = true;
        oMrkSer      = null;
        bPedir       = false;
        aOriDes      = new ArrayList<LatLng>();
        bSegCho      = false;
        sPreAut      = "";
        oVal        = new ClsValidacion(this,getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
    }
    @Override
    protected void onResume() {
        super.onResume();
        bVis = true;
        // Checks run in order: Play Services, then GPS, then network, and the first failure shows
        // its dialog. The GPS and network dialogs open system settings, so coming back here runs
        // the checks again.
        if (oVal.checkPlayServices()) {
            if (oVal.isGpsEnabled()) {
                if(oVal.isConnectingToInternet()){
                    // mapFragment is null only on the first pass, so the async map request and the
                    // location client are created once. The client's connection then triggers
                    // onConnected, which reads the location.
                    if (mapFragment == null){
                        // Obtencion del fragmento
                        mapFragment = (SupportMapFragment)getSupportFragmentManager()
                                .findFragmentById(R.id.mappedirtransporte);
                        // Notificacion cuando el mapa esta listo
                        mapFragment.getMapAsync(this);
                        if (mGoogleApiClient == null) {
                            mGoogleApiClient = new GoogleApiClient.Builder(this)
                                    .addConnectionCallbacks(this)
                                    .addOnConnectionFailedListener(this)
                                    .addApi(LocationServices.API)
                                    .build();
                            mGoogleApiClient.connect();
                        }
                    }
                    // Registered with the Constants.kPermisoEstados permission, so only senders
                    // holding that permission reach this receiver.
                    if (oRecEstados == null){
                        oRecEstados = new oBcrEstados();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("mx.draveto.usuario.confirmaservicio");
                        filter.addAction("mx.draveto.usuario.confirmallegando");
                        filter.addAction("mx.draveto.usuario.comienzaservicio");
                        filter.addAction("mx.draveto.usuario.finalizaservicio");
                        filter.addAction("mx.draveto.usuario.cancelaservicio");
                        filter.addAction("mx.draveto.usuario.nuevodestino");
                        filter.addAction("mx.draveto.usuario.descuentoservicio");
                        registerReceiver(oRecEstados, filter, Constants.kPermisoEstados, null);
                    }
                    // A registered number above zero means a request is already under way: its
                    // details are fetched and verifystate picks the screen. Otherwise a fresh
                    // request is prepared from the extras.
                    nSer = oVal.getRegSer();
                    oSer = new ClsServicio();
                    if (nSer > 0){
                        new TaskGetDatSer().execute();
                    }
                    else{
                        // This branch needs the extras "oDirOri", "oDirDes" and "oSer"; the
                        // getters that follow use them directly.
                        Bundle mBun= getIntent().getExtras();
                        // Se obtiene la info de la direccion origen y destino desde la otra pantalla
                        oDirOri = (ClsDireccion)mBun.getSerializable("oDirOri");
                        oDirDes = (ClsDireccion)mBun.getSerializable("oDirDes");
                        oSer.setdLatOri(oDirOri.getdLat());
                        oSer.setdLonOri(oDirOri.getdLon());
                        oSer.setdLatDes(oDirDes.getdLat());
                        oSer.setdLonDes(oDirDes.getdLon());
                        ClsServicio oSerBun = (ClsServicio)mBun.getSerializable("oSer");
                        oSer.setdKmsSer(oSerBun.getdKmsSer());
                        oSer.setdCosSer(oSerBun.getdCosSer());
                        oSer.setsCveCla(oSerBun.getsCveCla());
                        oSer.setaTarifas(oSerBun.getaTarifas());
                        oSer.setsDirOri(oSerBun.getsDirOri());
                        oSer.setsDirDes(oSerBun.getsDirDes());
                        oSer.setsRefSer(oSerBun.getsRefSer());
                        oSer.setnTjc(oSerBun.getnTjc());
                        oSer.setsCveForPag(oSerBun.getsCveForPag());
                        oSer.setsDesForPag(oSerBun.getsDesForPag());
                        // New requests start in status "P", which the confirmation broadcast
                        // checks before it accepts a driver.
                        oSer.setsSta("P");
                        oSer.setsUsoPts(oSerBun.getsUsoPts());
                        oSer.setnSumPts(oSerBun.getnSumPts());
                        oSer.setsTipoServicio(oSerBun.getsTipoServicio());
                        oSer.setCostos_servicio(oSerBun.getCostos_servicio());
                        // All three class fares take the same value, so every vehicle ends up with
                        // the same price whatever its class.
                        dTarEco = oSer.getCostos_servicio();
                        dTarEje = oSer.getCostos_servicio();
                        dTarPre = oSer.getCostos_servicio();
                        // Petición asíncrona para obtener la ubicación de los tipos de taxi disponibles
                        new TaskGetTaxis().execute();

                    }
                }
                else{
                    dlgconection();
                }
            }
            else{
                dlggpsenabled();
            }
        }
        else{
            dlgplayservices();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_pedir_transporte, menu);
        // Kept so verifystate can hide the cancel item once the trip has started.
        mnuAct = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_cancel_servicio:
                dlgCancelar();
                return true;
            // Refresh follows the registered service if there is one, and otherwise reloads the
            // nearby vehicles.
            case R.id.action_refresh_servicio:
                if (oVal.getRegSer() > 0){
                    new TaskGetDatSer().execute();
                }
                else{
                    new TaskGetTaxis().execute();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        oAdpInfo = new CustomInfoWindowAdapter(ActPedirTransporte.this);
        mMap.setInfoWindowAdapter(oAdpInfo);
        // Left and bottom padding in pixels shifts the map controls and the map's center point.
        mMap.setPadding(5, 0, 0, 55);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map clears the selection, so the next request goes through the
                // rotating automatic search.
                oMrkSer = null;
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Stores the selection for clic_pedirAuto and centers the map on it at the current
                // zoom. Returning true stops the default marker handling, so this camera move is
                // the only one.
                oMrkSer = marker;
                oMrkSer.showInfoWindow();
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(oMrkSer.getPosition().latitude, oMrkSer.getPosition().longitude),
                                mMap.getCameraPosition().zoom);

                mMap.animateCamera(center);
                return true;
            }
        });
    }
    public void habilitarGps() {
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this,
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_LOCATION );
        }
        else {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch ( requestCode ) {
            // Location needs both permissions granted (an array of length 2) before
            // getCurrentLocation is retried. A cancelled prompt gives an empty array and falls
            // into the denied branch.
            case REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length == 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                    Log.i(TAG, "permisos aceptados");
                    getCurrentLocation();
                } else {
                    Log.i(TAG, "permisos denegados");
                }
            } break;
            // A grant repeats the call that triggered the prompt; a denial only logs.
            case REQUEST_CALL_PHONE: {
                if ( grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "permisos aceptados");
                    llamarChofer();
                } else {
                    Log.i(TAG, "permisos denegados");
                }
            } break;
            case REQUEST_CALL_PHONE_CENTRAL: {
                if ( grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "permisos aceptados");
                    llamar_central();
                } else {
                    Log.i(TAG, "permisos denegados");
                }
            } break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // bVis is also set in onResume, so it is true whenever the screen is visible.
        bVis = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        bVis = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        bVis = false;
    }
    @Override
    protected void onDestroy() {
        // The receiver and timers are released here, not in onPause, so broadcasts and position
        // polling keep running while the screen is hidden.
        if(oRecEstados != null){
            unregisterReceiver(oRecEstados);
            oRecEstados = null;
        }
        if(tmrSegCho != null) tmrSegCho.cancel();
        if(oCount != null) oCount.cancel();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    // Método que obtiene los marcadores de Origen y Destino y los marca en el mapa
    public void mrkDesOri(Boolean bZoom){
        // With bZoom false only the camera moves, to the origin at zoom 12. With true, the old
        // origin and destination markers are replaced and zoom 15 is used. Any exception, such as
        // the map not being ready yet, is swallowed.
        int nZoom = 12;
        try{
            // Obtención de las direcciones Origen y destino
            mLatLonOri = new LatLng(oSer.getdLatOri(), oSer.getdLonOri());
            mLatLonDes = new LatLng(oSer.getdLatDes(), oSer.getdLonDes());
            if (bZoom){
                if (mMrkOri != null) mMrkOri.remove();
                if (mMrkDes != null) mMrkDes.remove();
                // Quito los marker anteriores y pongo los marker origen y destino
                mMrkOri = mMap.addMarker(new MarkerOptions()
                        .position(mLatLonOri)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_origen)));
                mMrkDes = mMap.addMarker(new MarkerOptions()
                        .position(mLatLonDes)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_destino)));
                nZoom = 15;
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLonOri, nZoom));
        }
        catch(Exception e){}
    }
    private String getMapsApiDirectionsUrl() {
        // Needs at least two points in aOriDes; an empty list throws here. Example: points (10.0,
        // 20.0) and (10.5, 20.5) give
        // origin=10.0,20.0&destination=10.5,20.5&sensor=true&alternatives=true&key=..., appended
        // to the url_direcciones resource.
        String strOrigen = "origin="+aOriDes.get(0).latitude+","+aOriDes.get(0).longitude;
        String strDestino = "destination="+aOriDes.get(1).latitude+","+aOriDes.get(1).longitude;
        String strKey = "key=" + getString(R.string.keyservergoogle);
        String strParametros = strOrigen + "&" + strDestino + "&sensor=true&alternatives=true&" + strKey;
        String strOutput = getString(R.string.url_direcciones);
        String strUrl = strOutput + strParametros;
        return strUrl;
    }
    /**
     * First of two chained tasks: it fetches the directions JSON off the main thread and hands the
     * raw text to ParserTask.
     */
    private class ReadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            JSONObject jObject = new JSONObject();
            try {
                String url = getMapsApiDirectionsUrl();
                jObject = new JSONParser().httpRequest(url, new HashMap<String, String>());
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // On any failure jObject is still the empty object, so "{}" is passed on. Parsing it
            // yields no route rather than a null string.
            return jObject.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                new ParserTask().execute(result);
            }
            catch (Exception e) {}
        }
    }
    /**
     * Turns the directions text into routes, where each route is a list of points stored as maps
     * with "lat" and "lng" strings.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                PathJSONParser parser = new PathJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            try{
                // Each route gets fresh options, but lineOptions keeps only the last one built. So
                // one polyline, the last route returned, is drawn in blue at width 5.
                for (int i = 0; result != null && i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(5);
                    lineOptions.color(getResources().getColor(R.color.azul));
                }
                // Sin ruta igual se sigue al chofer
                if (lineOptions != null) mPolRut = mMap.addPolyline(lineOptions);
                // Only the first finished route draw starts tracking. Later redraws caused by
                // status broadcasts reuse the timer that is already running.
                if(!bSegCho){
                    bSegCho = true;
                    seguimientoChofer();
                }
            }
            catch(Exception e){}
        }
    }
    public void seguimientoChofer(){
        // The Handler is bound to the calling thread, which is the main thread when called from
        // ParserTask.onPostExecute. Each Timer tick runs on the Timer's own thread and posts the
        // task creation back to that thread.
        final Handler mHandler = new Handler();
        tmrSegCho = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            new TaskGetPosicionServicio().execute();
                        } catch (Exception e) {}
                    }
                });
            }
        };
        // First poll runs at once, then every 10000 ms until the timer is cancelled.
        tmrSegCho.schedule(doAsynchronousTask, 0, 10000);
    }
    // Indicador para saber donde esta uno en el mapa
    public void setGpsIndicator(Boolean bZoom){
        // Obtiene las coordenadas de la ubicacion actual si esta activado
        if(bZoom && mLastLocation != null){
            // With no fix yet nothing moves; with one the camera animates to it at zoom_camara.
            mLatLonGps = new LatLng(
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude());
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(mLatLonGps, zoom_camara);
            mMap.animateCamera(zoom);
        }
    }
    /**
     * Shows the server's message when the search found no vehicles; OK only closes it.
     */
    private void dlgTransportesNoDisponibles(String sMsj){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(sMsj)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * Shown by the arriving broadcast, and only while the screen is visible.
     */
    private void dlgLlegando(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.llegando)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * Shown when the request reply carries a registered number of zero or less.
     */
    private void dlgTransporteOcupado(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.transporteocupado)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }
    public void BuscaTransporteDisponible(){
        // Rotates through vehicles. Keys are sorted as text, and the first vehicle still flagged
        // bSerPed gets the request and loses its flag, so repeated calls walk the list. When none
        // is flagged, every flag is set back to true and the method calls itself once, which then
        // asks the first key. Example: keys a, b, c flagged false, true, true ask b; the next call
        // asks c; the one after resets all and asks a. An empty list returns without a request.
        Boolean bSolicita = false;
        List<String> keys = new ArrayList<String>(aLstVehDis.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            ClsVehDis oVeh = aLstVehDis.get(key);
            if(oVeh.getbSerPed()){
                bSolicita = true;
                oVeh.setbSerPed(false);
                new TaskSolServicio().execute(oVeh);
                break;
            }
        }
        if (!bSolicita && !keys.isEmpty()){
            for (String key : keys) {
                ClsVehDis oVeh = aLstVehDis.get(key);
                oVeh.setbSerPed(true);
            }
            BuscaTransporteDisponible();
        }
    }
    /*
      Rutina de verificación de estatus del servicio
     */
    public void verifystate() {
        // Refreshes the origin, destination and driver coordinates from oSer, then acts on the
        // status code.
        String sSta = oSer.getsSta();
        mLatLonOri = new LatLng(oSer.getdLatOri(), oSer.getdLonOri());
        mLatLonDes = new LatLng(oSer.getdLatDes(), oSer.getdLonDes());
        mLatLonCho = new LatLng(oSer.getdLatCho(), oSer.getdLonCho());
        switch (sSta){
            // A status still "P" or "PC" means no confirmation arrived. This case is reached from
            // the countdown's end through TaskGetDatSer, and also when a resumed registered
            // service is still in that state. The request is cancelled with sTpoCan "T", which
            // leads to the time-out dialog and a new search.
            case "P":case "PC":
                sTpoCan = "T";
                new TaskCancelarServicio().execute(getString(R.string.serviciocancelado),"");
                break;
            // "A", "AC", "L" and "I" all redraw through ServicioAceptado. They differ only in the
            // title and, for "I", in hiding the cancel item.
            case "A":case "AC":
                setTitle("Servicio Aceptado");
                ServicioAceptado();
                break;
            case "L":
                this.setTitle(getString(R.string.llegando));
                ServicioAceptado();
                break;
            case "I":
                // Si el servicio ya comenzo se quita el boton de cancelar el servicio
                mnuAct.findItem(R.id.action_cancel_servicio).setVisible(false);
                setTitle("Yendo a tu lugar de destino");
                ServicioAceptado();
                break;
            // Blocks any new tracking, opens the rating screen and closes this one.
            case "F":
                bSegCho = true;
                Intent inCal = new Intent(this, ActCalificacion.class);
                startActivity(inCal);
                finish();
                break;
            // These codes and any unknown code take the same path: tracking blocked and a cancel
            // dialog whose OK clears the registered service and returns to ActSplash.
            case "CT":
            case "CUP": case "CUB":
            case "CCP": case "CCB":case "CCSP": case "CCTD":
                bSegCho = true;
                setTitle("Servicio Cancelado");
                ServicioCancelado(getString(R.string.servicio_cancelado));
                break;
            // Rejection dialog; its OK only clears the registered service, and the screen stays
            // open.
            case "R": case "RA":
                bSegCho = true;
                setTitle("Servicio Rechazado");
                ServicioRechazado();
                break;
            default:
                bSegCho = true;
                setTitle("Servicio Cancelado");
                ServicioCancelado(getString(R.string.servicio_cancelado));
                break;
        }
    }
    /*
    Rutina para una vez que él servicio fue aceptado por algún conductor
    */
    public void ServicioAceptado(){
        // Clearing the map drops the vehicle markers from the search. The new listener consumes
        // every marker tap, so no vehicle can be selected any more.
        mMap.clear();
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        ClsVehDis oVeh = oSer.getoVeh();
        // Image URLs are R.string.svr plus a folder plus the file name. Picasso shows the launcher
        // icon until each image loads, and the callbacks then swap out the spinner.
        String sImgCho= getString(R.string.svr) + "ryders/" + oVeh.getsImgCho();
        Picasso.with(this).load(sImgCho).placeholder(R.mipmap.ic_launcher).into(imgPedirCho, new CallLoadImagenChofer());
        String sImgVeh = getString(R.string.svr) + "autos/" + oVeh.getsImgVeh();
        Picasso.with(this).load(sImgVeh).placeholder(R.mipmap.ic_launcher).into(imgPedirVeh, new CallLoadImagenVehiculo());
        txvNomCho.setText(oVeh.getsNomCho());
        // Vehicle line: name, model, colour and plate, separated by spaces.
        sDatVeh = oVeh.getsNomVeh() + " ";
        sDatVeh += oVeh.getsModVeh() + " ";
        sDatVeh += oVeh.getsColVeh() + " ";
        sDatVeh += oVeh.getsPlaVeh();
        txvNomVeh.setText(sDatVeh);
        txvCelCho.setText("Cel: " + oVeh.getsCelCho());
        aListDetPag = oSer.getaDetPag();
        // The adapter is set only when there is at least one detail row; an empty list leaves the
        // list view as it was.
        if(aListDetPag.size() > 0){
            adpDetFor = new AdpDetPag(ActPedirTransporte.this, aListDetPag);
            lstDetPag.setAdapter(adpDetFor);
        }
        LinearLayout lytPeditTrans = (LinearLayout) findViewById(R.id.lytPeditTrans);
        lytPeditTrans.setVisibility(View.GONE);
        // Slides the driver panel up from 100 px below its place over 1000 ms.
        TranslateAnimation animPedirTransporte = new TranslateAnimation(0, 0, 100, 0);
        animPedirTransporte.setDuration(1000);
        LinearLayout lytInfoChofer = (LinearLayout) findViewById(R.id.lytInfoChofer);
        lytInfoChofer.startAnimation(animPedirTransporte);
        lytInfoChofer.setVisibility(View.VISIBLE);
        if(mMrkCho != null) mMrkCho.remove();
        // Icono del vehiculo segun su clase
        BitmapDescriptor icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
        switch (oSer.getoVeh().getsCveCla()){
            case "E":
                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                break;
            case "J":
                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_ejecutivo);
                break;
            case "P":
                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_premium);
                break;
        }
        mMrkCho = mMap.addMarker(new MarkerOptions()
                .position(mLatLonCho)
                .icon(icoCho));
        // Route endpoints depend on the status: "A"/"AC" go from the driver to the pickup, "L"/"I"
        // from the pickup to the destination. Other statuses keep the earlier pair. If the list is
        // empty, the URL build throws inside ReadTask's try, so no route is drawn but tracking
        // still starts.
        switch(oSer.getsSta()) {
            case "A": case "AC":
                aOriDes.clear();
                aOriDes.add(mLatLonCho);
                aOriDes.add(mLatLonOri);
                break;
            case "L":
                aOriDes.clear();
                aOriDes.add(mLatLonOri);
                aOriDes.add(mLatLonDes);
                break;
            case "I":
                aOriDes.clear();
                aOriDes.add(mLatLonOri);
                aOriDes.add(mLatLonDes);
                break;
        }
        // The markers wiped by clear are drawn again, then the route fetch begins. Its end starts
        // tracking if tracking is not already running.
        mrkDesOri(true);
        new ReadTask().execute();
    }

    /*
     Rutina cuando esta comenzando el servicio acepatado por un cofnductor
    */
    public void ComienzaServicio(){
        if(mMrkCho != null) mMrkCho.remove();
        mLatLonDes = new LatLng(oSer.getdLatDes(), oSer.getdLonDes());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLonDes, 15));
        mrkDesOri(true);
        new ReadTask().execute();
    }

    /*
    Rutina para cuando él servicio fue cancelado
    */
    public void ServicioCancelado(final String sMsj){
        // Runs on the UI thread and is skipped once the activity is finishing, so no dialog is
        // attached to a closing window.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()){
                    AlertDialog.Builder dlgCan = new AlertDialog.Builder(ActPedirTransporte.this);
                    dlgCan.setMessage(sMsj)
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Clearing the registered service keeps the next onResume from
                                    // following this service again.
                                    oVal.setRegSer(0);
                                    Intent inMap = new Intent(ActPedirTransporte.this, ActSplash.class);
                                    startActivity(inMap);
                                    finish();
                                }
                            });
                    AlertDialog alert = dlgCan.create();
                    alert.show();
                }
            }
        });
    }
    /*
    Rutina para cuando el servicio fue rechazado
    */
    public void ServicioRechazado(){
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()){
                    AlertDialog.Builder dlgCan = new AlertDialog.Builder(ActPedirTransporte.this);
                    dlgCan.setMessage(R.string.serviciorechazado)
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only clears the registered service; the user stays on this
                                    // screen.
                                    oVal.setRegSer(0);
                                }
                            });
                    AlertDialog alert = dlgCan.create();
                    alert.show();
                }
            }
        });
    }
    /*
      Rutina para cuando se canceló el servicio por tiempo
    */
    public void dlgCancelaTiempo(){
        // Shown after a time-out cancellation succeeds; OK starts a new vehicle search.
        AlertDialog.Builder dlgCan = new AlertDialog.Builder(this);
        dlgCan.setMessage(R.string.canceladotiempo)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        /*
                            Iniciar nuevamente a buscar servicios disponibles
                        */
                        new TaskGetTaxis().execute();
                    }
                });
        AlertDialog alert = dlgCan.create();
        alert.show();
    }
    /*
    Rutina para cuando desea cancelar el servicio uno
    */
    private void dlgCancelar(){
        // Only a registered request has anything to cancel on the server. Without one, the menu
        // item just returns to ActSplash.
        if(oVal.getRegSer() > 0){
            LayoutInflater mInflater = LayoutInflater.from(this);
            View vMot = mInflater.inflate(R.layout.lyt_dialog_cancel, null);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(vMot);
            final EditText edtMotivo = (EditText) vMot.findViewById(R.id.edtMotivo);
            alertDialog
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setPositiveButton(R.string.si, null)
                    .setNegativeButton(R.string.no, null);
            final AlertDialog alert = alertDialog.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnSi = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnSi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(edtMotivo.getText().length() > 0){
                                alert.dismiss();

                                // "U" makes a successful cancellation return to ActSplash.
                                sTpoCan = "U";
                                new TaskCancelarServicio().execute(getString(R.string.serviciocancelado), edtMotivo.getText().toString());
                            }
                            else{
                                Toast.makeText(ActPedirTransporte.this,getString(R.string.observacion_requerida), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    Button btnNo = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                }
            });
            alert.show();
        }
        else{
            Intent inMap = new Intent(this, ActSplash.class);
            startActivity(inMap);
            finish();
        }

    }
    /*
        Rutina que despliega un diálogo donde se espera la respuesta
        del conductor. Si este tarda más de 60 segundos se cancelará el
        proceso de solicitud de transporte.
    */
    public void esperandoconfirmacion(){
        pDlg  = new ProgressDialog(ActPedirTransporte.this);
        pDlg.setTitle(R.string.app_name);
        pDlg.setMessage(getString(R.string.esperando_respuesta_ryder));
        pDlg.setCancelable(false);
        pDlg.show();
        // Ticks each second and rewrites the message. Example: 45000 ms left gives segundo = 45,
        // shown as " 00:45 Segundos".
        oCount = new CountDownTimer(nMil,1000) {
            public void onTick(long millisUntilFinished) {
                final int segundo=(int) (millisUntilFinished / 1000);
                pDlg.setMessage(getString(R.string.esperando_respuesta_ryder)+" 00:"+String.valueOf(segundo)+" Segundos");
            }
            // At timeout the details are fetched again. verifystate then cancels if the status is
            // still "P"/"PC", or shows the new status if a confirmation got through.
            public void onFinish() {
                pDlg.dismiss();
                sTpoCan = "T";
                new TaskGetDatSer().execute();
            }
        }.start();
    }
    /*
       Rutina para desplegar en el mapa su ubicación actual
    */
    public void clic_gps(View v){
        // Recenters on the last known fix at zoom_camara; does nothing before a fix exists.
        setGpsIndicator(true);
    }
    /*
        Rutina para cuando no se detecta conexión a la red
    */
    private void dlgconection(){
        AlertDialog.Builder dlgCon = new AlertDialog.Builder(this);
        dlgCon.setMessage(R.string.noconection)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the data roaming settings; Cancel closes the screen.
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS );
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = dlgCon.create();
        alert.show();
    }
    /*
        Rutina de diálogo genérico informativo
    */
    private void dlgInformativo(String smsj){
        // Used to show the server's message when a cancellation is refused.
        AlertDialog.Builder dlgInf = new AlertDialog.Builder(this);
        dlgInf.setMessage(smsj)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = dlgInf.create();
        alert.show();
    }
    /*
        Rutina cuando el dispositivo no tiene activado el GPS
    */
    private void dlggpsenabled(){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.activargps));
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Opens the location settings; returning runs the onResume checks again.
                Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(in);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                finish();
            }
        });
        dialog.create().show();
    }
    /*
        Rutina cuando el dispositivo no tiene instalado los Play Services
    */
    private void dlgplayservices(){
        AlertDialog.Builder dlgCon = new AlertDialog.Builder(this);
        dlgCon.setMessage(R.string.noplayservices)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without Play Services the screen closes; there is no retry here.
                        finish();
                    }
                });
        AlertDialog alert = dlgCon.create();
        alert.show();
    }
    /*
        Manejador del evento clic en pedir transportes
    */
    public void clic_pedirAuto(View v) {
        // With vehicles loaded, the button asks for confirmation; with none, it searches again.
        if (bPedir){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.atencion_solicitar_servicio)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A selected marker sends the request to that vehicle, looked up by
                            // marker id, and stores its sGcmCho in oSer. With nothing selected,
                            // the rotating search chooses one.
                            if (oMrkSer != null){
                                ClsVehDis oVehSer = aLstVehDis.get(oMrkSer.getId());
                                oSer.setsGcmCho(oVehSer.getsGcmCho());
                                new TaskSolServicio().execute(oVehSer);
                            }
                            else{
                                BuscaTransporteDisponible();
                            }
                        }
                    }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.create().show();
        }
        else {new TaskGetTaxis().execute();}
    }

    /*
        Rutina de diálogo en caso de algún error en la conexión a los webservice
    */
    private void dlgerrorconexion(final String sAcc, String smsj){
        // sAcc names the step to retry: "G" reloads vehicles, "S" resends the request, "GD"
        // fetches details again, "C" resends the cancellation with an empty motive and the sTpoCan
        // left from before. Cancel closes the screen.
        AlertDialog.Builder dlgErr = new AlertDialog.Builder(this);
        dlgErr.setMessage(smsj)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(sAcc.equals("G")){
                            new TaskGetTaxis().execute();
                        }
                        else if (sAcc.equals("S")){
                            if(oMrkSer != null)
                            {
                                ClsVehDis oVehSer = aLstVehDis.get(oMrkSer.getId());
                                oSer.setsGcmCho(oVehSer.getsGcmCho());
                                new TaskSolServicio().execute(oVehSer);
                            }
                            else
                            {
                                BuscaTransporteDisponible();
                            }
                        }
                        else if(sAcc.equals("GD")){
                            new TaskGetDatSer().execute();
                        }
                        else if(sAcc.equals("C")){
                            new TaskCancelarServicio().execute(getString(R.string.serviciocancelado),"");
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alerterror = dlgErr.create();
        alerterror.show();
    }
    /*
    Rutina que obtiene los tipos de taxis disponbles para una determinada dirección
    Obtiene las coordenadas de la posición de los marker de cada tipo de vehículo
    */
    private class TaskGetTaxis extends AsyncTask<Void, Void, JSONObject>{
        protected void onPreExecute() {
            // Closes a progress dialog left by an earlier search so that only one stays on screen.
            if(pDialog != null && pDialog.isShowing() ){
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(ActPedirTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.buscartransporte));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... args) {
            JSONObject jObj = null;
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                p.add(new BasicNameValuePair("dLatOri",String.valueOf(oSer.getdLatOri())));
                p.add(new BasicNameValuePair("dLonOri",String.valueOf(oSer.getdLonOri())));
                p.add(new BasicNameValuePair("nCli",String.valueOf(oVal.getCatCli())));
                // Service type "H" uses the rental endpoint and every other type uses the standard
                // one; both get the origin and the customer id.
                if(oSer.getsTipoServicio().equals("H")){
                    jObj = jParser.getJSONFromURL(getString(R.string.svr) + "wsdisponiblesrenta.php", p);
                }else{
                    jObj = jParser.getJSONFromURL(getString(R.string.svr) + "wsdisponibles_v3.php", p);
                }

            } catch (Exception e) {}
            // Any error leaves null, which onPostExecute treats as a connection error.
            return jObj;
        }
        @Override
        protected void onPostExecute(JSONObject jobj) {
            try {
                if (jobj != null){
                    // The map and selection are cleared because every marker is about to be
                    // replaced, and old marker ids would no longer match the table.
                    mMap.clear();
                    oMrkSer = null;
                    aLstVehDis = new Hashtable<String, ClsVehDis>();
                    ClsVehDis oVehDis = null;
                    // The response must carry mostrar_boton, telefono_central, zoom_camara and
                    // vehiculos. A missing key throws to the catch, which closes the progress
                    // dialog and offers a retry.
                    sMostrarBoton = jobj.getString("mostrar_boton");
                    sTelefonoCentral = jobj.getString("telefono_central");
                    zoom_camara      = jobj.getInt("zoom_camara");
                    // "S" shows the reserve button, which dials the central number; any other
                    // value hides it and removes its listener.
                    if(sMostrarBoton.equals("S")){
                        btnReservaAuto.setVisibility(View.VISIBLE);
                        btnReservaAuto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                llamar_central();
                            }
                        });
                    }else{
                        btnReservaAuto.setVisibility(View.GONE);
                        btnReservaAuto.setOnClickListener(null);
                    }

                    if (jobj.getJSONArray("vehiculos").length() > 0){
                        JSONArray vehiculos = jobj.getJSONArray("vehiculos");
                        for (int i = 0; i < vehiculos.length(); i++){
                            JSONObject object = vehiculos.getJSONObject(i);
                            // Each vehicle starts flagged true for the rotating search and priced
                            // 0.0 until the class switch sets its fare.
                            oVehDis = new ClsVehDis(object.getInt("nTur")
                                    ,object.getString("sNomCho"),object.getString("sNomVeh")
                                    ,object.getString("sModVeh"),object.getString("sColVeh")
                                    ,object.getString("sPlaVeh"),object.getString("sGcmVeh")
                                    ,object.getString("sImgVeh"),object.getDouble("dLatVeh")
                                    ,Double.valueOf(object.getString("dLonVeh")),true
                                    ,object.getString("sCveCla"),object.getString("sImgCho")
                                    ,object.getString("sCelCho"),object.getString("sEstCho")
                                    ,0.0, object.getString("sTpoDisponibilidad") ,object.getString("tiempo_llegada"),object.getInt("nSer"));
                            LatLng mNewLatLng = new LatLng(oVehDis.getdLatVeh(), oVehDis.getdLonVeh());
                            Marker mrkTur = mMap.addMarker(new MarkerOptions().position(mNewLatLng));
                            // Class keys E, J and P set the fare and icon; any other key keeps the
                            // default marker and the 0.0 price.
                            switch (oVehDis.getsCveCla()){
                                case "E":
                                    oVehDis.setdImpVehDis(dTarEco);
                                    mrkTur.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_eco));
                                    break;
                                case "J":
                                    oVehDis.setdImpVehDis(dTarEje);
                                    mrkTur.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_ejecutivo));
                                    break;
                                case "P":
                                    oVehDis.setdImpVehDis(dTarPre);
                                    mrkTur.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_premier));
                                    break;
                            }
                            aLstVehDis.put(mrkTur.getId(), oVehDis);
                        }
                        bPedir = true;
                        imgPedirAuto.setBackgroundResource(R.mipmap.ic_go_pibote);
                        // The info window adapter gets the same table so it can show the vehicle
                        // behind each tapped marker.
                        oAdpInfo.setaLstVeh(aLstVehDis);
                    }
                    else{
                        // No se encontraron transoportes disponibles
                        bPedir = false;
                        imgPedirAuto.setBackgroundResource(R.mipmap.ic_buscar_ryders);
                        String smsj = jobj.getString("message");
                        dlgTransportesNoDisponibles(smsj);
                    }
                    // With bZoom false no origin or destination marker is added; the camera only
                    // jumps to the origin. setGpsIndicator then animates to the user's fix if
                    // there is one.
                    mrkDesOri(false);
                    setGpsIndicator(true);
                }
                else{
                    dlgerrorconexion("G", getString(R.string.errordeconexion));
                }
                pDialog.dismiss();
            } catch (Exception e) {
                pDialog.dismiss();
                dlgerrorconexion("G",e.getMessage());
            }
        }
    }
    /*
    Rutina que hace una llamada al chofer asignado cuando hace clic en el icono
    */
    public void clic_llamar_chofer(View view) {
        llamarChofer();
    }
    private void llamarChofer() {
        // Dials the assigned driver's phone from oSer. Without CALL_PHONE it asks first, and a
        // grant in onRequestPermissionsResult calls this again.
        if ( ActivityCompat.checkSelfPermission( this,android.Manifest.permission.CALL_PHONE )
                != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this,
                    new String[] { android.Manifest.permission.CALL_PHONE },
                    REQUEST_CALL_PHONE);
        }else{
            Intent i=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ oSer.getoVeh().getsCelCho())); startActivity(i);
        }
    }
    private class TaskSolServicio extends AsyncTask<ClsVehDis, Void, JSONObject> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActPedirTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.solicitatransporte));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(ClsVehDis... arg0) {
            JSONObject jObj = null;
            try {
                ClsVehDis oVehDis = arg0[0];
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Records the chosen vehicle's nTur and resets the status to "P", so the
                // confirmation broadcast will be accepted.
                oSer.setnTur(oVehDis.getnTur()); oSer.setsSta("P");
                params.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                params.add(new BasicNameValuePair("dLatOri", String.valueOf(oSer.getdLatOri())));
                params.add(new BasicNameValuePair("dLonOri", String.valueOf(oSer.getdLonOri())));
                params.add(new BasicNameValuePair("sDirOri", oSer.getsDirOri()));
                params.add(new BasicNameValuePair("dLatDes", String.valueOf(oSer.getdLatDes())));
                params.add(new BasicNameValuePair("dLonDes", String.valueOf(oSer.getdLonDes())));
                params.add(new BasicNameValuePair("sDirDes", oSer.getsDirDes()));
                params.add(new BasicNameValuePair("sRefSer", oSer.getsRefSer()));
                // The price sent is the vehicle's class fare set during the search.
                params.add(new BasicNameValuePair("dCosSer", String.valueOf(oVehDis.getdImpVehDis())));
                params.add(new BasicNameValuePair("dKmsSer", String.valueOf(oSer.getdKmsSer())));
                params.add(new BasicNameValuePair("nTur",     String.valueOf(oSer.getnTur())));
                params.add(new BasicNameValuePair("nTjc",     String.valueOf(oSer.getnTjc())));
                params.add(new BasicNameValuePair("sFor"    , oSer.getsCveForPag()));
                params.add(new BasicNameValuePair("sUsoPts",   oSer.getsUsoPts()));
                params.add(new BasicNameValuePair("nSumPts",    String.valueOf(oSer.getnSumPts())));
                params.add(new BasicNameValuePair("sTpoSer",    oSer.getsTipoServicio()));
                params.add(new BasicNameValuePair("sTpoDisponibilidad", oVehDis.getsTpoDisponibilidad()));
                params.add(new BasicNameValuePair("servicio_cola", String.valueOf(oVehDis.getServicio_cola())));
                // Clearing the flag makes the next rotating search skip this vehicle, even when it
                // was chosen by tapping.
                oVehDis.setbSerPed(false);
                jObj = jParser.getJSONFromURL(getString(R.string.svr)+"wspedirtransporte_v3.php", params);
            } catch (Exception e) {}
            return jObj;
        }
        @Override
        protected void onPostExecute(JSONObject jobj) {
            try {
                pDialog.dismiss();
                if (jobj != null) {
                    // A positive number is stored as the registered service, so resume and later
                    // tasks follow it, and the 60-second wait begins. Zero or less shows the busy
                    // dialog.
                    int numreg = jobj.getInt("nRegSer");
                    if (numreg > 0) {
                        oVal.setRegSer(numreg);
                        esperandoconfirmacion();
                    }
                    else{
                        dlgTransporteOcupado();
                    }
                }
                else{
                    dlgerrorconexion("S",getString(R.string.errordeconexion));
                }
            } catch (Exception e) {
                dlgerrorconexion("S",e.getMessage());
            }
        }
    }

    /*
        Rutina que obtiene toda la información detallada del servicio
    */
    private class TaskGetDatSer extends AsyncTask<Void, Void, JSONObject> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActPedirTransporte.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jObj = null;
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                // Uses the registered number stored in oVal, set by a request, by this task or by
                // a new-destination broadcast.
                p.add(new BasicNameValuePair("nRegSer", String.valueOf(oVal.getRegSer())));
                jObj = jParser.getJSONFromURL(getString(R.string.svr)+"wsdatosservicio.php",p);
            } catch (Exception e) {
            }
            return jObj;
        }
        @Override
        protected void onPostExecute(JSONObject jobj) {
            try {
                pDialog.dismiss();
                if (jobj != null){
                    // Each row of "oSer" overwrites the fields of the same oSer and runs
                    // verifystate.
                    JSONArray oSerJs = jobj.getJSONArray("oSer");
                    for (int i = 0; i < oSerJs.length(); i++) {
                        JSONObject Row = oSerJs.getJSONObject(i);
                        oSer.setnRegSer(Row.getInt("nSer")); oSer.setsDirOri(Row.getString("sDirOri"));
                        oSer.setsDirDes(Row.getString("sDirDes")); oSer.setsNomUsu(Row.getString("sNomCli"));
                        oSer.setdLatOri(Row.getDouble("dLatOri")); oSer.setdLonOri(Row.getDouble("dLonOri"));
                        oSer.setdLatDes(Row.getDouble("dLatDes")); oSer.setdLonDes(Row.getDouble("dLonDes"));
                        oSer.setdLatCho(Row.getDouble("dLatVeh")); oSer.setdLonCho(Row.getDouble("dLonVeh"));
                        oSer.setsSta(Row.getString("sStaSer"));
                        oSer.setsImpSer(Row.getString("dImpSer"));
                        oSer.setsCveForPag(Row.getString("sCveForPag"));
                        oSer.setsDesForPag(Row.getString("sDesForPag"));
                        ClsVehDis oVeh = new ClsVehDis();
                        oVeh.setsNomCho(Row.getString("sNomCho")); oVeh.setsCelCho(Row.getString("sCelCho"));
                        oVeh.setsNomVeh(Row.getString("sNomVeh")); oVeh.setsModVeh(Row.getString("sModVeh"));
                        oVeh.setsColVeh(Row.getString("sColVeh")); oVeh.setsPlaVeh(Row.getString("sPlaVeh"));
                        oVeh.setsImgCho(Row.getString("sImgCho")); oVeh.setsImgVeh(Row.getString("sImgVeh"));
                        oVeh.setsCveCla(Row.getString("sCveCla"));
                        oSer.setoVeh(oVeh);
                        String sUsoPts = Row.getString("sUsoPts");
                        aListDetPag = new ArrayList<ClsDetPag>();
                        // Detail rows: PUNTOS if points are used, then EFECTIVO or TARJETA by
                        // payment key, then each extra with an amount above zero, then TOTAL.
                        // Example: points used, key "E", extras 0.00 and 15.50 give four rows:
                        // PUNTOS, EFECTIVO, the 15.50 extra and TOTAL.
                        if(sUsoPts.equals("S")){
                            ClsDetPag oItem = new ClsDetPag("PUNTOS",Row.getString("sSumPts"));
                            aListDetPag.add(oItem);
                        }
                        if (oSer.getsCveForPag().equals("E")){
                            ClsDetPag oItem = new ClsDetPag("EFECTIVO",Row.getString("sSumEfe"));
                            aListDetPag.add(oItem);
                        }
                        else if(oSer.getsCveForPag().equals("T")){
                            ClsDetPag oItem = new ClsDetPag("TARJETA",Row.getString("sSumTjc"));
                            aListDetPag.add(oItem);
                        }
                        JSONArray jaExs = Row.getJSONArray("aExtras");
                        for(int a = 0; a < jaExs.length(); a++){
                            JSONObject joExs = jaExs.getJSONObject(a);
                            if(Double.valueOf(joExs.getString("dImp")) > 0){
                                ClsDetPag oItem = new ClsDetPag(joExs.getString("sDes"), joExs.getString("dImp"));
                                aListDetPag.add(oItem);
                            }
                        }
                        // The TOTAL row takes "total" from the top-level response, not from the
                        // row.
                        ClsDetPag oItem = new ClsDetPag("TOTAL",jobj.getString("total"));
                        aListDetPag.add(oItem);
                        oSer.setaDetPag(aListDetPag);
                        // The registered number is stored again from the server's nSer.
                        oVal.setRegSer(oSer.getnRegSer());
                        verifystate();
                    }
                }
                else{
                    dlgerrorconexion("GD", getString(R.string.errordeconexion));
                }
            } catch (Exception e) {
                dlgerrorconexion("GD",e.getMessage());
            }
        }
    }
    /*
        Rutina que obtiene la posición actual del chofer y la marca en el mapa
    */
    private class TaskGetPosicionServicio extends AsyncTask<Void, Void, JSONObject> {
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jObj = null;
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                // Polled by the tracking timer with the registered service number.
                p.add(new BasicNameValuePair("nRegSer", String.valueOf(oVal.getRegSer())));
                jObj = jParser.getJSONFromURL(getString(R.string.svr)+"wsgetposserv.php",p);
            } catch (Exception e) {
            }
            return jObj;
        }
        @Override
        protected void onPostExecute(JSONObject jobj) {
            try {
                if (jobj != null){
                    // Reading nSer only checks that it is there; if it is missing, the catch logs
                    // and this update is skipped.
                    jobj.getString("nSer");
                    Double dLatCho = Double.valueOf(jobj.getString("dLatCho"));
                    Double dLonCho = Double.valueOf(jobj.getString("dLonCho"));
                    mLatLonCho = new LatLng(dLatCho, dLonCho);
                    // An existing driver marker is moved in place; otherwise one is created with
                    // the class icon.
                    if(mMrkCho != null){
                        mMrkCho.setPosition(mLatLonCho);
                    }
                    else{
                        BitmapDescriptor icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                        switch (oSer.getoVeh().getsCveCla()){
                            case "E":
                                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                                break;
                            case "J":
                                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_ejecutivo);
                                break;
                            case "P":
                                icoCho = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_premium);
                                break;
                        }
                        mMrkCho = mMap.addMarker(new MarkerOptions()
                                .position(mLatLonCho)
                                .title("Posicion ryder")
                                .icon(icoCho));
                    }
                }
                else{
                    Log.e(TAG, "No se pudo obtener posición");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "No se pudo obtener posición");
            }
        }
    }
    /*
        Rutina que cancela el servicio
    */
    private class TaskCancelarServicio extends AsyncTask<String, Void, JSONObject> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActPedirTransporte.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage("Cancelando el servicio...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                // Sends the registered number, sTpoCan, the message and the motive, so callers
                // must pass both strings.
                p.add(new BasicNameValuePair("nRegSer", String.valueOf(oVal.getRegSer())));
                p.add(new BasicNameValuePair("sTpoCan",     sTpoCan));
                p.add(new BasicNameValuePair("sMsj",        args[0]));
                p.add(new BasicNameValuePair("sMot",        args[1]));
                jObj = jParser.getJSONFromURL(getString(R.string.svr)+"wscancelaservicio_v3.php", p);
            } catch (Exception e) {
            }
            return jObj;
        }
        @Override
        protected void onPostExecute(JSONObject jobj) {
            try {
                pDialog.dismiss();
                if (jobj != null) {
                    // Success clears the registered number; then "U" returns to ActSplash and "T"
                    // shows the time-out dialog. A refusal shows the server's message.
                    if (jobj.getBoolean("success")) {
                        oVal.setRegSer(0);
                        if(sTpoCan.equals("U")){
                            Intent inMap = new Intent(ActPedirTransporte.this, ActSplash.class);
                            startActivity(inMap);
                            finish();
                        }
                        else if(sTpoCan.equals("T")){
                            dlgCancelaTiempo();
                        }
                    }
                    else{ dlgInformativo(jobj.getString("message")); }
                }
                else{ dlgerrorconexion("C", getString(R.string.errordeconexion)); }
            } catch (Exception e) { dlgerrorconexion("C",e.getMessage()); }

        }
    }
    public class oBcrEstados extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the seven actions registered in onResume; the extras of each are read by
            // name.
            switch(intent.getAction()){
                case "mx.draveto.usuario.confirmaservicio":
                    // Accepted only while the status is "P" or "PC", so a repeated or late
                    // confirmation is ignored. The countdown and its dialog come from
                    // esperandoconfirmacion and are closed here.
                    if(oSer.getsSta().equals("P") || oSer.getsSta().equals("PC")){
                        oCount.cancel();
                        pDlg.dismiss();
                        oSer.setdLatCho(Double.valueOf(intent.getStringExtra("dLatCho")));
                        oSer.setdLonCho(Double.valueOf(intent.getStringExtra("dLonCho")));
                        ClsVehDis oVeh = new ClsVehDis();
                        oVeh.setsNomCho(intent.getStringExtra("sNomCho"));
                        oVeh.setsCelCho(intent.getStringExtra("sCelCho"));
                        oVeh.setsNomVeh(intent.getStringExtra("sNomVeh"));
                        oVeh.setsModVeh(intent.getStringExtra("sModVeh"));
                        oVeh.setsColVeh(intent.getStringExtra("sColVeh"));
                        oVeh.setsPlaVeh(intent.getStringExtra("sPlaVeh"));
                        oVeh.setsImgCho(intent.getStringExtra("sImgCho"));
                        oVeh.setsImgVeh(intent.getStringExtra("sImgVeh"));
                        oVeh.setsCveCla(intent.getStringExtra("sCveCla"));
                        oSer.setoVeh(oVeh);
                        // The status comes from sCnfSer. verifystate then shows the accepted
                        // screen, or cancels if the value is still "P"/"PC".
                        oSer.setsSta(intent.getStringExtra("sCnfSer"));
                        oSer.setsImpSer(intent.getStringExtra("dImpSer"));
                        String sUsoPts = intent.getStringExtra("sUsoPts");
                        // Same payment rows as in TaskGetDatSer, without the extras and the TOTAL
                        // row.
                        aListDetPag = new ArrayList<ClsDetPag>();
                        if(sUsoPts.equals("S")){
                            ClsDetPag oItem = new ClsDetPag("PUNTOS",intent.getStringExtra("dPtsDet"));
                            aListDetPag.add(oItem);
                        }
                        if (oSer.getsCveForPag().equals("E")){
                            ClsDetPag oItem = new ClsDetPag("EFECTIVO",intent.getStringExtra("dEfeDet"));
                            aListDetPag.add(oItem);
                        }
                        else if(oSer.getsCveForPag().equals("T")){
                            ClsDetPag oItem = new ClsDetPag("TARJETA",intent.getStringExtra("dTjcDet"));
                            aListDetPag.add(oItem);
                        }
                        oSer.setaDetPag(aListDetPag);
                        verifystate();
                    }
                    break;
                case "mx.draveto.usuario.confirmallegando":
                    oSer.setsSta(intent.getStringExtra("sSta"));
                    String sMsj = intent.getStringExtra("sMsj");
                    // The in-app dialog appears only while the screen is visible; the notification
                    // is posted either way.
                    if(bVis) dlgLlegando();

                    Intent intentAction = new Intent(context,ActPedirTransporte.class);
                    intentAction.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentAction.putExtra("msg",sMsj);

                    // Request code 0 with FLAG_ONE_SHOT; SINGLE_TOP reuses this activity when it
                    // is already on top instead of stacking another.
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentAction, PendingIntent.FLAG_ONE_SHOT);

                    NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // build notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.llegando))
                            .setSmallIcon(R.mipmap.ic_launcher);

                    builder.setContentIntent(pIntent);
                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                    builder.setContentText(getString(R.string.llegando));
                    builder.setAutoCancel(true);

                    // Notification id 0, so a later arrival replaces the earlier notification.
                    mNM.notify(0, builder.build());
                    // Tracking stops here. bSegCho is already true, so the route redraw that
                    // verifystate triggers does not restart it.
                    if(tmrSegCho != null) tmrSegCho.cancel();
                    verifystate();
                    break;
                case "mx.draveto.usuario.comienzaservicio":
                    oSer.setsSta(intent.getStringExtra("sSta"));
                    verifystate();
                    break;
                case "mx.draveto.usuario.finalizaservicio":
                    oSer.setsSta(intent.getStringExtra("sSta"));
                    verifystate();
                    break;
                case "mx.draveto.usuario.cancelaservicio":
                    // Shows the sender's message; OK clears the registered service and leaves.
                    ServicioCancelado(intent.getStringExtra("sMsj"));
                    break;
                case "mx.draveto.usuario.nuevodestino":
                    // The new registered number replaces the old one before the details are
                    // fetched again.
                    oVal.setRegSer(Integer.valueOf(intent.getStringExtra("nRegSer")));
                    new TaskGetDatSer().execute();
                    break;
                case "mx.draveto.usuario.descuentoservicio":
                    // Only fetches the details again, which rebuilds the payment rows and calls
                    // verifystate.
                    new TaskGetDatSer().execute();
                    break;
            }
        }
    }
    public class CallLoadImagenVehiculo implements com.squareup.picasso.Callback {
        @Override
        public void onSuccess() {
            // The spinner is hidden only on success; on error the placeholder and spinner stay.
            imgPedirVeh.setVisibility(View.VISIBLE);
            pbLoadImgVeh.setVisibility(View.GONE);
        }
        @Override
        public void onError() {  }
    }
    public class CallLoadImagenChofer implements com.squareup.picasso.Callback {
        @Override
        public void onSuccess() {
            // Same swap as the vehicle image, for the driver photo.
            imgPedirCho.setVisibility(View.VISIBLE);
            pbLoadImgCho.setVisibility(View.GONE);
        }
        @Override
        public void onError() {  }
    }
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
            // Set the bitmap into ImageView
            pbLoadImgCho.setVisibility(View.GONE);
            imgPedirCho.setVisibility(View.VISIBLE);
            if(image != null){
                imgPedirCho.setImageBitmap(image);
            }else{
                Toast.makeText(ActPedirTransporte.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void llamar_central(){
        // Dials the central number from the last vehicle search; it uses its own request code so a
        // grant retries this call and not the driver call.
        if ( ActivityCompat.checkSelfPermission( this,android.Manifest.permission.CALL_PHONE )
                != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this,
                    new String[] { android.Manifest.permission.CALL_PHONE },
                    REQUEST_CALL_PHONE_CENTRAL);
        }else{
            Intent i=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ sTelefonoCentral)); startActivity(i);
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The location client is ready, so the current location can be read.
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended");
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
    }

    private void getCurrentLocation() {
        // Habilitar el FusedLocationClient
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this,
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_LOCATION );
        }
        else {
            // The last known location can be null, for example before any fix; then a one-shot
            // update request follows.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
            if (mLastLocation != null) {
                Log.i(TAG,"se obtuvo una ubicacion conocida");

                if (mMap != null) { // el mapa puede llegar despues de la conexion
                    // Turns on the map's location layer but hides its button, since clic_gps does
                    // the recentering.
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
            else {
                Log.i(TAG,"NO se obtuvo una ubicacion conocida");
                startLocationUpdates();
            }
        }
    }

    private void startLocationUpdates() {
        // High accuracy, 10000 ms interval and 2000 ms fastest interval.
        mLocationRequest = LocationRequest.create()
                .setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY )
                .setInterval(UPDATE_INTERVAL )
                .setFastestInterval( FASTEST_INTERVAL );
        // Request location updates
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED ) {
            Log.i(TAG,"solicita permisos actualizacion");
            ActivityCompat.requestPermissions( this,
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_LOCATION );
        }
        else {
            Log.i(TAG,"Comienza la actualizacion de ubicacion");
            // This activity is the listener, so fixes arrive at onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this );
        }
    }
    private void stopLocationUpdates() {
        Log.i(TAG,"stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, this );
    }
    @Override
    public void onLocationChanged(Location location) {
        // Keeps the first fix and stops at once, so updates only serve to get a single position
        // when none was known.
        mLastLocation = location;
        stopLocationUpdates();
    }
}
