/*
 * Lets a user pick an available vehicle on a map near a trip's origin, request it, wait for the
 * driver to confirm, and then follow the service through its states until it ends, is cancelled or
 * is rejected. onResume either reloads an active service by the stored service number
 * (TaskGetDatSer) or builds oSer from intent extras; TaskGetTaxis then fills aLstVehDis, keyed by
 * map marker id, and the user's selection (oMrkSer) or BuscaTransporteDisponible picks the vehicle
 * passed to TaskSolServicio. A successful request stores the service number through oVal and
 * starts a 60-second wait. Status updates arrive either as broadcasts to oBcrEstados or as server
 * reloads, and both write oSer's status and call verifystate, which redraws the map or shows the
 * matching dialog. Every network task reports a null or malformed reply through dlgerrorconexion,
 * whose code tells the retry button which task to run again.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map-ready callback, the Google API client connection callbacks and the location
 * listener itself, so the map, the fused-location connection and single location updates all
 * report back into this same activity instance.
 */
public class ActRentarTransporte extends AppCompatActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = ActRentarTransporte.class.getSimpleName();
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Vehicles from the latest TaskGetTaxis result, keyed by Marker.getId(). Lookups through
     * oMrkSer.getId() only work while the marker and this table come from the same fetch; each
     * fetch clears the map and replaces the table. The table stays null until the first fetch
     * succeeds.
     */
    private Hashtable<String,ClsVehDis> aLstVehDis;
    private ImageButton imgPedirAuto;
    /**
     * First vehicle marker of the latest fetch; its info window is opened once loading ends. It is
     * set to null when the server reports no vehicles, so that no stale marker is shown.
     */
    private Marker markerFirst;
    /**
     * Countdown started by esperandoconfirmacion. The confirmation broadcast cancels it once the
     * driver accepts, and onDestroy cancels it so it cannot fire after the screen is gone.
     */
    private CountDownTimer oCount;
    /**
     * Set to true in onCreate; while it is true, clic_buscartransporte loads the vehicle list
     * instead of sending a request.
     */
    private Boolean bFndTra;
    /**
     * Waiting dialog shown during the confirmation countdown. It is dismissed either when the
     * countdown finishes or when the confirmation broadcast arrives.
     */
    private ProgressDialog pDlg;
    private ClsValidacion oVal;
    private String sDatVeh,sTelefonoCentral;
    /**
     * Payment breakdown lines (points, cash or card). They are rebuilt from scratch on each
     * confirmation broadcast and on each service reload, so entries never pile up.
     */
    private ArrayList<ClsDetPag> aListDetPag;
    private AdpDetPag adpDetFor;
    private Toolbar toolbar;
    /**
     * Snapshot of the stored service number taken in onResume; a value above zero means an
     * existing service is loaded instead of a new one being prepared.
     */
    private int nSer;
    /**
     * Marker the user last tapped. Null means no choice was made, so requests fall back to
     * BuscaTransporteDisponible. A map click and each vehicle fetch reset it to null, and an
     * info-window click sets it before a call is registered.
     */
    private Marker oMrkSer;
    /**
     * Service being requested or followed. It is rebuilt in each onResume and then filled from
     * intent extras, server replies and broadcasts.
     */
    private ClsServicio oSer;
    /**
     * Set false in onCreate and after every vehicle fetch. While false, clic_pedirAuto checks for
     * pending comments instead of confirming a request.
     */
    private Boolean bPedir;
    private Marker mMrkCho;
    /**
     * sTpoCan records who started a cancellation: "U" when the user cancels from the dialog, "T"
     * when the confirmation wait runs out or a pending status is found. TaskCancelarServicio reads
     * it to choose what to do next.
     */
    private String sPreAut,sTpoCan;
    private Menu mnuAct;
    /**
     * Set true by verifystate for every status except "A" and "P".
     */
    private Boolean bSegCho;
    /**
     * Timer created by seguimientoChofer that polls the driver's position. The arrival broadcast
     * and onDestroy cancel it.
     */
    private Timer tmrSegCho;
    /**
     * nMil is worked out once, when the fields are initialised: 60 * 1000 = 60000 ms for the
     * confirmation countdown. Changing nSeg later does not change nMil.
     */
    private int nSeg = 60;
    private int nMil = nSeg * 1000;
    /**
     * Origin, destination and driver coordinates. verifystate and mrkDesOri rebuild them from oSer
     * before each redraw.
     */
    private LatLng mLatLonCho,mLatLonOri,mLatLonDes;
    private Marker mMrkOri,mMrkDes;
    private ClsDireccion oDirOri,oDirDes;
    private Button btnReservaAuto;
    /**
     * Info-window adapter; TaskGetTaxis passes it the vehicle table so it can render the vehicle
     * behind each marker.
     */
    private CustomInfoWindowAdapterRenta oAdpInfo;

    /**
     * Per-class prices taken from oSer's tariffs in onResume, using class keys "E", "J" and "P". A
     * class that has no tariff leaves its field unchanged, which is null on the first pass.
     * TaskGetTaxis copies these into each vehicle's price.
     */
    private Double dTarEco,dTarEje,dTarPre;
    /**
     * Server flag from the vehicle list; "S" shows the reservation button, which calls the central
     * phone number.
     */
    private String sMostrarBoton;
    //para calcualr el gps
    private LatLng mLatLonGps;
    /**
     * Latest device location, from getLastLocation or from one update. setGpsIndicator uses it to
     * recenter the camera.
     */
    private Location mLastLocation;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request codes 1, 2 and 3 are distinct, so onRequestPermissionsResult can tell the location
     * request apart from the two call requests.
     */
    private int REQUEST_LOCATION = 1;
    /**
     * Interval for the high-accuracy location request; FASTEST_INTERVAL caps how often updates may
     * arrive.
     */
    private long UPDATE_INTERVAL = 10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    /**
     * Default camera zoom; each successful vehicle fetch replaces it with the server's zoom_camara
     * value.
     */
    private int zoom_camara=15;
    //Permiso para llamadas telefonicas
    private int REQUEST_CALL_PHONE = 2;
    private int REQUEST_CALL_PHONE_CENTRAL = 3;
    /**
     * Only binds views and resets flags. The map, the API client, the receiver and the service
     * loading are all set up in onResume, so coming back from the settings screens opened by the
     * GPS or connection dialogs runs those checks again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_act_rentar_transporte);

        btnReservaAuto          = (Button)findViewById(R.id.btnReservaAuto);
        imgPedirAuto            = (ImageButton)findViewById(R.id.imgPedirAuto);
        bFndTra                 = true;
        oMrkSer                 = null;
        bPedir                  = false;
        // Must exist before ServicioAceptado adds route endpoints to it.
        aOriDes                 = new ArrayList<LatLng>();
        bSegCho                 = false;
        sPreAut = "";

        // Helper used for the device checks and for reading and writing the stored service number
        // and client id.
        oVal = new ClsValidacion(this,getApplicationContext());

        //Se obtiene la referencia del layout disenhado
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar becomes the action bar, so the menu created in onCreateOptionsMenu (and kept
        // in mnuAct for verifystate) appears on it.
        setSupportActionBar(toolbar);
    }
    /**
     * True between onStart/onResume and onPause/onStop. The arrival broadcast only shows its
     * dialog when this is true. Because the field is static, every instance of this activity
     * shares it.
     */
    private static boolean bVis =true;

    /**
     * Runs three checks in order: Play services, then GPS, then connectivity. Each failure shows a
     * dialog that either opens a settings screen or finishes the activity, and the remaining setup
     * only runs once all three pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bVis=true;
        if(oVal.checkPlayServices())
        {
            if(oVal.isGpsEnabled())
            {
                if(oVal.isConnectingToInternet())
                {
                    // Creates the map and the API client once per instance. getMapAsync later
                    // calls onMapReady and connect later calls onConnected, in no fixed order,
                    // which is why getCurrentLocation checks mMap for null.
                    if(mapFragment==null)
                    {
                        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.mappedirtransporte);
                        mapFragment.getMapAsync(this);

                        //Conexion al api de google
                        if (mGoogleApiClient == null) {
                            mGoogleApiClient = new GoogleApiClient.Builder(this)
                                    .addConnectionCallbacks(this)
                                    .addOnConnectionFailedListener(this)
                                    .addApi(LocationServices.API)
                                    .build();

                            mGoogleApiClient.connect();
                        }
                    }

                    // Registers the status receiver only once. Senders must hold
                    // Constants.kPermisoEstados, and onDestroy unregisters the receiver and sets
                    // it back to null.
                    if(oRecEstados==null)
                    {
                        oRecEstados = new oBcrEstados();
                        IntentFilter filtrotarea = new IntentFilter();
                        filtrotarea.addAction("mx.draveto.usuario.confirmaservicio");
                        filtrotarea.addAction("mx.draveto.usuario.confirmallegando");
                        filtrotarea.addAction("mx.draveto.usuario.comienzaservicio");
                        filtrotarea.addAction("mx.draveto.usuario.finalizaservicio");
                        filtrotarea.addAction("mx.draveto.usuario.cancelaservicio");
                        filtrotarea.addAction("mx.draveto.usuario.nuevodestino");
                        filtrotarea.addAction("mx.draveto.usuario.descuentoservicio");

                        registerReceiver(oRecEstados, filtrotarea, Constants.kPermisoEstados, null);
                    }

                    // A stored number above zero means a service already exists, so its data is
                    // loaded from the server and the intent extras are not read.
                    nSer    = oVal.getRegSer();
                    oSer    = new ClsServicio();
                    if(nSer>0)
                    {
                        new TaskGetDatSer().execute();
                    }
                    else
                    {
                        // New-request path. It requires the launching intent to carry the
                        // serializable extras oDirOri, oDirDes and oSer.
                        Bundle oTra = getIntent().getExtras();

                        oDirOri = (ClsDireccion)oTra.getSerializable("oDirOri");
                        oDirDes = (ClsDireccion)oTra.getSerializable("oDirDes");

                        oSer.setdLatOri(oDirOri.getdLat());
                        oSer.setdLonOri(oDirOri.getdLon());
                        oSer.setdLatDes(oDirDes.getdLat());
                        oSer.setdLonDes(oDirDes.getdLon());

                        ClsServicio oTemSer = (ClsServicio)oTra.getSerializable("oSer");

                        oSer.setdKmsSer(oTemSer.getdKmsSer());
                        oSer.setdCosSer(oTemSer.getdCosSer());
                        oSer.setsCveCla(oTemSer.getsCveCla());
                        oSer.setaTarifas(oTemSer.getaTarifas());
                        oSer.setsDirOri(oTemSer.getsDirOri());
                        oSer.setsDirDes(oTemSer.getsDirDes());
                        oSer.setsRefSer(oTemSer.getsRefSer());
                        oSer.setnTjc(oTemSer.getnTjc());
                        oSer.setsCveForPag(oTemSer.getsCveForPag());
                        oSer.setsDesForPag(oTemSer.getsDesForPag());
                        // A newly prepared service starts as pending ("P"), which is the status
                        // that oBcrEstados waits for before it accepts a confirmation.
                        oSer.setsSta("P");
                        oSer.setsUsoPts(oTemSer.getsUsoPts());
                        oSer.setnSumPts(oTemSer.getnSumPts());
                        oSer.setsTipoServicio(oTemSer.getsTipoServicio());
                        //ir por las tarifas
                        ArrayList<ClsTarifa> aTemTar = oSer.getaTarifas();
                        for(int nI=0;nI<aTemTar.size();nI++)
                        {
                            ClsTarifa oTar = aTemTar.get(nI);
                            switch (oTar.getsCveCla()){
                                case "E":
                                    dTarEco = Double.valueOf(oTar.getdImp());
                                    break;
                                case "J":
                                    dTarEje = Double.valueOf(oTar.getdImp());
                                    break;
                                case "P":
                                    dTarPre = Double.valueOf(oTar.getdImp());
                                    break;
                            }
                        }
                    }

                }
                else
                {
                   // Each of these three dialogs leaves setup unfinished; it runs again on the
                   // next onResume.
                   dlgconection();
                }
            }
            else
            {
                dlggpsenabled();
            }
        }
        else
        {
            dlgplayservices();
        }
    }

    /**
     * Keeps the menu in mnuAct so that verifystate can hide the cancel item once the trip starts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_pedir_transporte, menu);
        mnuAct=menu;
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancel opens dlgCancelar. Refresh reloads the service only when a stored number exists;
     * after starting the reload, control falls out of the switch to the superclass call, while
     * with no stored number the event is consumed and nothing else happens.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cancel_servicio:
                dlgCancelar();
                return true;
            case R.id.action_refresh_servicio:
                if(oVal.getRegSer()>0)
                {
                    new TaskGetDatSer().execute();
                }
                else
                {
                        return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Installs the info-window adapter, the bottom padding and the three listeners that drive
     * vehicle selection. ServicioAceptado later replaces the marker listener.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        oAdpInfo = new CustomInfoWindowAdapterRenta(ActRentarTransporte.this);
        mMap.setInfoWindowAdapter(oAdpInfo);
        mMap.setPadding(5, 0, 0, 55);

        // Tapping empty map clears the selection, so the next request lets
        // BuscaTransporteDisponible choose the vehicle.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                oMrkSer=null;
            }
        });

        // Selects the tapped marker, opens its info window and pans to it at the current zoom.
        // Returning true consumes the event, so the map's default marker handling does not also
        // run.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                oMrkSer = marker;
                oMrkSer.showInfoWindow();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(oMrkSer.getPosition().latitude, oMrkSer.getPosition().longitude), mMap.getCameraPosition().zoom );
                mMap.animateCamera(cameraUpdate);
                return true;
            }
        });

        // Only markers tagged by TaskGetTaxis carry a vehicle. Origin, destination and driver
        // markers have no tag, so clicking their info window does nothing. A tagged click
        // registers the call first and then dials.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                if(marker.getTag()!=null)
                {
                    oMrkSer = marker;
                    new TaskRegistroLlamada().execute();
                }
            }
        });
    }
    /**
     * Asks for both location permissions only when neither is held. Otherwise it turns on the
     * my-location layer and hides the built-in button; recentering is done by clic_gps. mMap must
     * already be set.
     */
    public void habilitarGps()
    {
        // Check Permissions Now
        if ((ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED)&&
                (ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION )!= PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION);
        }
        else
        {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }
    /**
     * Routes the result by request code. Location needs both permissions granted, and if it is
     * granted the location lookup is retried. Each call code re-runs the call that asked for the
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION)
        {
            // Example: fine granted and coarse denied gives grantResults {GRANTED, DENIED}, which
            // takes the denied branch and only logs.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission was granted.
                Log.i(TAG, "permisos aceptados");
                getCurrentLocation();
            }
            else
            {
                // Permission denied, Disable the functionality that depends on this permission.
                Log.i(TAG, "permisos denegados");
            }
            return;
        }
        else if(requestCode == REQUEST_CALL_PHONE){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Log.i(TAG, "permisos aceptados");
                llamarChofer();

            }else{
                Log.i(TAG, "permisos denegados");
            }
            return;
        }
        else if(requestCode == REQUEST_CALL_PHONE_CENTRAL){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Log.i(TAG, "permisos aceptados");
                llamar_central();

            }else{
                Log.i(TAG, "permisos denegados");
            }
            return;
        }

    }
    ////////ciclo de vida android
    @Override
    protected void onStart() {
        super.onStart();
        bVis=true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        bVis=false;
    }
    @Override
    public void onPause() {
        super.onPause();
        bVis=false;
    }
    /**
     * Releases the receiver, both timers and the API client before super.onDestroy, so no
     * broadcast, tick or poll reaches this instance after it is gone.
     */
    @Override
    protected void onDestroy() {

        if(oRecEstados!=null)
        {
            unregisterReceiver(oRecEstados);
            oRecEstados = null;
        }
        if(tmrSegCho!=null)
        {
            tmrSegCho.cancel();
        }
        if(oCount!=null)
        {
            oCount.cancel();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }
    ////////fin del ciclo de vida del android
    //te permite saber si lo disposito esta disponible o no para usar los gms
    //sirve para el api de geolocalizacion de google
    private boolean checkPlayServices() {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * First loads vehicles. If a marker is selected, that vehicle is requested; otherwise
     * BuscaTransporteDisponible chooses one.
     */
    public void clic_buscartransporte(View v)
    {
        if(bFndTra)
        {
            new TaskGetTaxis().execute();
        }
        else
        {
            if(oMrkSer!=null)
            {
                // The selected marker must come from the current fetch, or the lookup returns
                // null. The vehicle's messaging token is copied to oSer before the request.
                ClsVehDis oTemDis = aLstVehDis.get(oMrkSer.getId());
                oSer.setsGcmCho(oTemDis.getsGcmCho());
                new TaskSolServicio().execute(oTemDis);
            }
            else
            {
                BuscaTransporteDisponible();
            }
        }

    }
    /**
     * With bMrk true, it replaces the origin and destination markers and zooms to 15; with false,
     * it only moves the camera to the origin at zoom 12. Any exception, for instance when mMap is
     * not ready yet, is swallowed and the camera stays where it was.
     */
    public void mrkDesOri(Boolean bMrk)
    {
        int zoom = 12;
        try {
            mLatLonOri = new LatLng(oSer.getdLatOri(),oSer.getdLonOri());
            mLatLonDes = new LatLng(oSer.getdLatDes(),oSer.getdLonDes());
            if(bMrk)
            {

                if(mMrkOri!=null)
                {mMrkOri.remove();}
                if(mMrkDes!=null)
                {mMrkDes.remove();}

                mMrkOri     = mMap.addMarker(new MarkerOptions().position(mLatLonOri).
                                             icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_origen)));
                mMrkDes     = mMap.addMarker(new MarkerOptions().position(mLatLonDes).
                                             icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_destino)));
                zoom = 15;
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLonOri, zoom));

        }
        catch (Exception oEx)
        {
        }

    }
    /**
     * aOriDes must hold at least two points: index 0 is the origin and index 1 the destination.
     * Example: (19.4, -99.1) and (19.5, -99.2) give
     * .../directions/json?origin=19.4,-99.1&destination=19.5,-99.2&sensor=true&alternatives=true.
     */
    private String getMapsApiDirectionsUrl() {
        String origin       = "origin="+aOriDes.get(0).latitude +","+ aOriDes.get(0).longitude+"";//sorigen
        String destination  = "destination="+aOriDes.get(1).latitude +","+ aOriDes.get(1).longitude+"";//sdestino
        String sensor       = "sensor=true";
        String alternatives = "alternatives=true";
        String params       = origin + "&" + destination + "&" + sensor+"&"+alternatives;
        String output       = "json";
        String url          = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + params;
        Log.e(TAG,url);

        return url;
    }
    /**
     * The Handler binds to the calling thread's looper, so this must be called from the UI thread.
     * The Timer thread posts each tick there so that AsyncTask.execute runs on the main thread.
     * The first poll starts at once and then repeats every 10000 ms.
     */
    public void seguimientoChofer()
    {
        final Handler handler   = new Handler();

        tmrSegCho = new Timer();
        TimerTask oTarea = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try
                        {
                            new TaskGetPosicionServicio().execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        tmrSegCho.schedule(oTarea, 0, 10000);
    }
    /**
     * Animates to the last known location at zoom_camara only when bLoc is true and a location
     * exists; otherwise it does nothing.
     */
    public void setGpsIndicator(Boolean bLoc)
    {
        if(bLoc && mLastLocation!=null)
        {
            mLatLonGps          = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
            CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(mLatLonGps, zoom_camara);
            mMap.animateCamera(camUpd);
        }
    }

    /**
     * Shows the server's "no vehicles" message; OK only closes the dialog.
     */
    private void dlgTransportesNoDisponibles(String msjError)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msjError).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    //Dialog de llegada
    private void dlgLlegando()
    {
        // Shown when the arrival broadcast comes in while the screen is visible.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.llegando).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    /**
     * Shown when the request reply carries nRegSer of zero or less.
     */
    private void dlgTransporteOcupado()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.transporteocupado).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Status receiver; null means it is not registered, which is the guard used in onResume and
     * onDestroy.
     */
    private oBcrEstados oRecEstados;
    //origen y destino de la ruta mostrada
    private ArrayList<LatLng> aOriDes;
    /**
     * Requires aLstVehDis from a fetch. It walks the marker ids in sorted order and requests the
     * first vehicle whose bSerPed flag is still true, clearing that flag. Ids are compared as
     * strings, so a suffix of 10 sorts before 2. An empty table requests nothing.
     */
    public void BuscaTransporteDisponible()
    {
        Boolean bChecked= false;
        //ordenar por id de marcador
        List<String> list = new ArrayList<String>(aLstVehDis.keySet());
        Collections.sort(list);

        for(String key : list)
        {
            ClsVehDis oTemDis = aLstVehDis.get(key);
            if(oTemDis.getbSerPed())
            {
                bChecked = true;
                oTemDis.setbSerPed(false);
                new TaskSolServicio().execute(oTemDis);
                break;
            }
        }
        // When every flag is false, all of them are reset to true and the search runs once more.
        // Example: keys a, b, both already tried; the reset makes a true again, and the second
        // pass requests a.
        if(!bChecked && !list.isEmpty())
        {
            for(String key : list)
            {
                ClsVehDis oTemDis = aLstVehDis.get(key);
                oTemDis.setbSerPed(true);
            }
            BuscaTransporteDisponible();
        }
    }
    //cada que se actualiza el estado del servicio se necesita ver que mostrar ya sea si esta en proceso o se termino o cancelo
    public void verifystate()
    {
        String sSta  = oSer.getsSta();
        mLatLonOri = new LatLng(oSer.getdLatOri(),oSer.getdLonOri());
        mLatLonDes = new LatLng(oSer.getdLatDes(),oSer.getdLonDes());
        mLatLonCho = new LatLng(oSer.getdLatCho(),oSer.getdLonCho());
        switch (sSta)
        {
            // In progress: hiding the cancel item needs mnuAct, which only exists after
            // onCreateOptionsMenu has run.
            case "I":
                mnuAct.findItem(R.id.action_cancel_servicio).setVisible(false);
                bSegCho = true;
                setTitle("Yendo a tu lugar de destino");
                ServicioAceptado();
                break;
            // Still pending when checked, for example after the 60 s countdown reload, so the
            // service is cancelled as "T" with an empty reason.
            case "P":
                sTpoCan = "T";
                String msj = getString(R.string.serviciocancelado);
                new TaskCancelarServicio().execute(msj,"");
                break;
            case "A":
                setTitle("Servicio Aceptado");
                ServicioAceptado();
                break;
            case "L":
                bSegCho = true;
                setTitle(getString(R.string.llegando));
                ServicioAceptado();
                break;
            // Finished: opens the rating screen and closes this one.
            case "F":
                bSegCho = true;
                startActivity(new Intent(this,ActCalificacion.class));
                finish();
                break;
            // Rejected: the dialog clears the stored number but keeps this screen open so another
            // vehicle can be chosen.
            case "R":
            case "RA":
                bSegCho = true;
                setTitle("Servicio Rechazado");
                ServicioRechazado();
                break;
            // These cancellation codes and every unknown status share the same cancelled dialog,
            // which returns to the splash screen.
            case "CT":
            case "CUP":
            case "CUB":
            case "CCP":
            case "CCB":
            case "CCSP":
            case "CCTD":
                bSegCho = true;
                setTitle("Servicio Cancelado");
                ServicioCancelado(getString(R.string.servicio_cancelado));
                break;
            default:
                bSegCho = true;
                setTitle("Servicio Cancelado");
                ServicioCancelado(getString(R.string.servicio_cancelado));
                break;
        }
    }
    //cuando el servicio es aceptado se muestra el mapa segun su estatus A(aceptado), L(llegando) o I(en curso)
    public void ServicioAceptado()
    {
        mMap.clear();
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
            public boolean onMarkerClick(Marker oMrkSer)
            {
                return true;
            }});
        ClsVehDis oVeh = oSer.getoVeh();
        sDatVeh = oVeh.getsNomVeh()+" ";
        sDatVeh+= oVeh.getsModVeh()+" ";
        sDatVeh+= oVeh.getsColVeh()+" ";
        sDatVeh+= oVeh.getsPlaVeh();

        aListDetPag = oSer.getaDetPag();
        // The adapter is only created when there is at least one payment line.
        if(aListDetPag.size()>0)
        {
            adpDetFor = new AdpDetPag(ActRentarTransporte.this, aListDetPag);
        }

        if(mMrkCho!=null)
        {
            mMrkCho.remove();
        }

        switch (oSer.getsSta())
        {
            // Accepted: draws the driver's car with an icon for its class (economy when the class
            // is unknown), and the route goes from the driver to the pickup point.
            case "A":

                //posicion del auto del chofer
                BitmapDescriptor taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                switch (oSer.getoVeh().getsCveCla()) {
                    case "E" :
                        taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                        break;
                    case "J":
                        taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_ejecutivo);
                        break;
                    case "P":
                        taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_premium);
                        break;
                }
                mMrkCho = (mMap.addMarker(new MarkerOptions().position(mLatLonCho).
                        icon(taxi_icon)));

                aOriDes.clear();
                aOriDes.add(mLatLonCho);
                aOriDes.add(mLatLonOri);

            break;
            // Arriving and in progress both route from origin to destination; neither redraws the
            // driver here.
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

            default:
                break;
        }
        mrkDesOri(true);
    }
    /**
     * Posts to the UI thread because it is also called from the receiver, and skips the dialog
     * once the activity is finishing. OK clears the stored number and returns to the splash
     * screen.
     */
    public void ServicioCancelado(final String msjError)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(!isFinishing())
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActRentarTransporte.this);
                    dialogBuilder.setMessage(msjError).setTitle(R.string.app_name).setCancelable(false).
                            setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    oVal.setRegSer(0);
                                    Intent oTra = new Intent(ActRentarTransporte.this,ActSplash.class);
                                    startActivity(oTra);
                                    finish();
                                }
                            });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                }
            }
        });
    }
    /**
     * OK only clears the stored number; the screen stays so the user can request again.
     */
    public void ServicioRechazado()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(!isFinishing())
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActRentarTransporte.this);
                    dialogBuilder.setMessage(R.string.serviciorechazado).setTitle(R.string.app_name).setCancelable(false).
                            setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    oVal.setRegSer(0);
                                }
                            });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                }
            }
        });
    }
    /**
     * Shown after a timeout cancel succeeds. OK runs TaskBuscaComentario, which either opens a
     * pending comment or fetches vehicles again.
     */
    public void dlgCancelaTiempo()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.canceladotiempo).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        new TaskBuscaComentario().execute();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    /**
     * With a stored service, asks for a reason. The buttons get null listeners in the builder and
     * their real listeners in onShow, so an empty reason shows a toast and leaves the dialog open.
     * With no service, it returns to the splash screen.
     */
    private void dlgCancelar()
    {
        if(oVal.getRegSer()>0)
        {
            LayoutInflater oLyt = LayoutInflater.from(this);
            View oVwe = oLyt.inflate(R.layout.lyt_dialog_cancel, null);

            AlertDialog.Builder oDlg = new AlertDialog.Builder(this);
            oDlg.setView(oVwe);

            final EditText edtMot = (EditText) oVwe.findViewById(R.id.edtMotivo);

            oDlg.setTitle(R.string.app_name).setCancelable(false).
            setPositiveButton(R.string.si, null
            ).setNegativeButton(R.string.no, null);

            final AlertDialog alert = oDlg.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button oBtnEnt = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    oBtnEnt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            if(edtMot.getText().length()>0)
                            {
                                alert.dismiss();

                                // Marks a user cancellation, so a successful reply goes straight
                                // to the splash screen.
                                sTpoCan="U";
                                new TaskCancelarServicio().execute(getString(R.string.serviciocancelado), edtMot.getText().toString());
                            }
                            else
                            {
                                Toast.makeText(ActRentarTransporte.this, getString(R.string.observacion_requerida), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    Button oBtnCan = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    oBtnCan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                }
            });
            alert.show();
        }
        else
        {
            startActivity(new Intent(this,ActSplash.class));
            finish();
        }
    }
    //Estado de esperando confirmacion del chofer
    public void esperandoconfirmacion()
    {
        pDlg = new ProgressDialog(this);
        pDlg.setTitle(R.string.app_name);
        pDlg.setMessage(getString(R.string.esperando_respuesta_ryder));
        pDlg.setCancelable(false);
        pDlg.show();
        oCount = new CountDownTimer(nMil, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Local nSeg hides the field. Example: 59500 ms left → 59 → "00:59"; 5000 ms →
                // "00:5", since the value is not padded.
                int nSeg = (int) (millisUntilFinished / 1000);
                pDlg.setMessage(getString(R.string.esperando_respuesta_ryder) + " 00:" + String.valueOf(nSeg) + " Segundos");
            }
            public void onFinish()
            {
                pDlg.dismiss();
                sTpoCan = "T";
                //consultar el estado; si sigue pendiente se cancela
                new TaskGetDatSer().execute();
            }
        }.start();
    }
    /**
     * Recenters on the device through setGpsIndicator.
     */
    public void clic_gps(View v)
    {
        setGpsIndicator(true);
    }
    /**
     * OK opens the data-roaming settings and onResume retries when the user comes back; Cancel
     * finishes the activity.
     */
    private void dlgconection()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage(R.string.noconection).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent myIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(myIntent);
                    }
                }).setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    /**
     * Shows a server message; OK only closes the dialog.
     */
    private void dlgInformativo(String msj)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msj).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    /**
     * Not set non-cancelable, so Back dismisses it without finishing the activity.
     */
    private void dlggpsenabled()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.app_name));
        dialogBuilder.setMessage(getString(R.string.activargps));
        dialogBuilder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    /**
     * OK finishes the activity, since nothing on this screen works without Play services.
     */
    private void dlgplayservices()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.noplayservices).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * When bPedir is true, confirms and then requests the selected vehicle or an automatic pick;
     * otherwise it checks for pending comments, which in turn may load vehicles.
     */
    public void clic_pedirAuto(View v)
    {
        if(bPedir)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.atencion_solicitar_servicio).setTitle(R.string.app_name).setCancelable(false).
                    setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(oMrkSer!=null)
                            {
                                ClsVehDis oTemDis = aLstVehDis.get(oMrkSer.getId());
                                oSer.setsGcmCho(oTemDis.getsGcmCho());
                                new TaskSolServicio().execute(oTemDis);
                            }
                            else
                            {
                                BuscaTransporteDisponible();
                            }

                        }
                    }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
        else
        {
            //checar comentarios
            new TaskBuscaComentario().execute();
        }
    }
    //cancela el servicio
    private class TaskCancelarServicio extends AsyncTask<String,Void,JSONObject>
    {
        private ProgressDialog pDialog;

        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage("Cancelando el servicio...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... arg)
        {
            JSONObject json = null;
            try
            {
                JSONParser jParser  = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nRegSer"         , String.valueOf(oVal.getRegSer())));
                params.add(new BasicNameValuePair("sTpoCan"         , sTpoCan));
                params.add(new BasicNameValuePair("sMsj"            , arg[0]));
                params.add(new BasicNameValuePair("sMot"            , arg[1]));

                json = jParser.getJSONFromURL(getString(R.string.svr)+"wscancelaservicio_v3.php", params);
            }
            catch(Exception oEx)
            {

            }
            return json;
        }
        /**
         * Success clears the stored number and branches on sTpoCan: "U" goes to the splash screen
         * and "T" shows dlgCancelaTiempo. A refusal shows the server message, and a null or
         * malformed reply offers retry code "C".
         */
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                pDialog.dismiss();
                if(json!=null)
                {
                    if(json.getBoolean("success"))
                    {
                        oVal.setRegSer(0);
                        if(sTpoCan.equals("U"))
                        {
                            Intent oTra = new Intent(ActRentarTransporte.this,ActSplash.class);
                            startActivity(oTra);
                            finish();
                        }
                        else if(sTpoCan.equals("T"))
                        {
                            dlgCancelaTiempo();
                        }
                    }
                    else
                    {
                        dlgInformativo(json.getString("message"));
                    }
                }
                else
                {
                    dlgerrorconexion("C");
                }
            }
            catch (Exception oEx)
            {
                dlgerrorconexion("C");
            }
        }
    }
    /**
     * Retry codes: G loads vehicles, S requests a vehicle, GD reloads the service, C cancels, L
     * registers a call, BC checks comments. An unknown code does nothing, and Cancel finishes the
     * activity.
     */
    private void dlgerrorconexion(final String sAcc)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.errordeconexion).setTitle(R.string.app_name).setCancelable(false).
                setPositiveButton(R.string.reintentar,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(sAcc.equals("G"))
                        {
                            new TaskGetTaxis().execute();
                        }
                        else if(sAcc.equals("S"))
                        {
                            if(oMrkSer!=null)
                            {
                                ClsVehDis oTemDis = aLstVehDis.get(oMrkSer.getId());
                                oSer.setsGcmCho(oTemDis.getsGcmCho());
                                new TaskSolServicio().execute(oTemDis);
                            }
                            else
                            {
                                BuscaTransporteDisponible();
                            }
                        }
                        else if(sAcc.equals("GD"))
                        {
                            new TaskGetDatSer().execute();
                        }
                        else if(sAcc.equals("C"))
                        {
                            // A retried cancellation sends an empty reason and keeps the current
                            // sTpoCan.
                            new TaskCancelarServicio().execute(getString(R.string.serviciocancelado), "");
                        }
                        else if(sAcc.equals("L"))
                        {
                            new TaskRegistroLlamada().execute();
                        }
                        else if(sAcc.equals("BC"))
                        {
                            new TaskBuscaComentario().execute();
                        }
                    }
                }).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    //Llamada telefonica
    private void llamarChofer()
    {
        // Check if the CALL_PHONE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE ) != PackageManager.PERMISSION_GRANTED)
        {
            // CALL_PHONE permission has not been granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        else
        {
            ClsVehDis oTemVeh = (ClsVehDis)oMrkSer.getTag();
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + oTemVeh.getsCelCho())));
        }
    }

    /**
     * Once the client is connected, the device location can be read.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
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

    //obtener la ubicacion del dispositivo
    private void getCurrentLocation(){

        // Check Permissions Now
        if ((ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED)&&(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION )!= PackageManager.PERMISSION_GRANTED) )
        {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION);

        }
        else
        {
            // getLastLocation returns the current location (or null), and then requestLocationUpdates registers for location updates.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Log.i(TAG, "se obtuvo una ubicacion conocida");

                if(mMap!=null) //el mapa puede llegar despues de la conexion
                {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }else
            {
                Log.i(TAG, "NO se obtuvo una ubicacion conocida");
                startLocationUpdates();
            }


        }
    }
    //iniciando las actualizaciones de la ubicacion
    private void startLocationUpdates()
    {
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(UPDATE_INTERVAL).setFastestInterval(FASTEST_INTERVAL);
        // Check Permissions Now
        if ((ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED)&&(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION )!= PackageManager.PERMISSION_GRANTED))
        {
            Log.i(TAG, "solicita permisos actualizacion");
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION);
        }
        else
        {   Log.i(TAG, "Comienza la actualizacion de ubicacion");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }
    //deteniendo las actualizaciones de la ubicacion
    private void stopLocationUpdates()
    {
        Log.i(TAG, "stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Keeps the first new location and stops updates at once, so only one update is taken.
     */
    @Override
    public void onLocationChanged(Location location) {
        // New location has now been determined
        mLastLocation = location;
        stopLocationUpdates();

    }
    //posicion del chofer durante el servicio
    private class TaskGetPosicionServicio extends AsyncTask<Void,Void,JSONObject>
    {
        protected void onPreExecute()
        {
        }
        @Override
        protected JSONObject doInBackground(Void... args)
        {
            JSONObject json = null;
            try
            {
                JSONParser jParser  = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nRegSer"         , String.valueOf(oVal.getRegSer())));
                json = jParser.getJSONFromURL(getString(R.string.svr)+"wsgetposserv.php", params);
            }
            catch(Exception oEx)
            {

            }
            return json;
        }
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                if(json!=null)
                {
                    // The value is discarded, but a reply without "nSer" throws here and the
                    // update is skipped through the catch.
                    json.getString("nSer");
                    Double dLatCho = Double.valueOf(json.getString("dLatCho"));
                    Double dLonCho = Double.valueOf(json.getString("dLonCho"));
                    mLatLonCho = new LatLng(dLatCho, dLonCho);
                    if(mMrkCho!=null)
                    {
                        mMrkCho.setPosition(mLatLonCho);
                    }
                    else
                    {
                        BitmapDescriptor taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                        switch (oSer.getoVeh().getsCveCla()) {
                            case "E" :
                                taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_eco);
                                break;
                            case "J":
                                taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_ejecutivo);
                                break;
                            case "P":
                                taxi_icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_top_premium);
                                break;
                        }
                        mMrkCho = mMap.addMarker(new MarkerOptions().position(mLatLonCho).
                                title("Posicion ryder").icon(taxi_icon));
                    }
                }
                else
                {
                    Log.e(TAG, "No se pudo obtener posici\u00f3n");
                }
            }
            catch (Exception oEx)
            {
                oEx.printStackTrace();
                Log.e(TAG, "No se pudo obtener posici\u00f3n");
            }
        }
    }
    /**
     * Dispatches on the broadcast action; each branch updates oSer or the screen and most of them
     * end in verifystate.
     */
    public class oBcrEstados extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            switch (intent.getAction())
            {
                    case "mx.draveto.usuario.confirmaservicio":
                        // Only a pending service accepts a confirmation, so a repeated
                        // confirmation is ignored once the status has changed. It relies on oCount
                        // and pDlg from esperandoconfirmacion.
                        if(oSer.getsSta().equals("P"))
                        {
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
                            oSer.setsSta(intent.getStringExtra("sCnfSer"));
                            oSer.setsImpSer(intent.getStringExtra("dImpSer"));

                            // Example: sUsoPts "S" with payment "E" gives [PUNTOS, EFECTIVO]; with
                            // a payment code other than E or T, only the points line remains.
                            String sBanSer = intent.getStringExtra("sUsoPts");

                            //det pago
                            aListDetPag=new ArrayList<ClsDetPag>();
                            if(sBanSer.equals("S"))
                            {
                                aListDetPag.add(new ClsDetPag("PUNTOS",intent.getStringExtra("dPtsDet")));
                            }
                            if(oSer.getsCveForPag().equals("E"))
                            {
                                aListDetPag.add(new ClsDetPag("EFECTIVO",intent.getStringExtra("dEfeDet")));
                            }
                            else if(oSer.getsCveForPag().equals("T"))
                            {
                                aListDetPag.add(new ClsDetPag("TARJETA",intent.getStringExtra("dTjcDet")));
                            }
                                oSer.setaDetPag(aListDetPag);
                            verifystate();
                        }
                        break;
                    // The dialog only shows while the screen is visible, but the notification is
                    // always posted with id 0, so it replaces an earlier one. Position polling
                    // stops here.
                    case "mx.draveto.usuario.confirmallegando":
                        oSer.setsSta(intent.getStringExtra("sSta"));
                        String msj = intent.getStringExtra("sMsj");
                        if(bVis)
                        {
                            dlgLlegando();
                        }
                        Intent intentAction = new Intent(c, ActRentarTransporte.class);
                        intentAction.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentAction.putExtra("msg",msj);

                        // FLAG_ONE_SHOT lets the notification's intent be used once;
                        // FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already on top.
                        PendingIntent pIntent = PendingIntent.getActivity(c,0,intentAction,PendingIntent.FLAG_ONE_SHOT);

                        NotificationManager mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c).setContentTitle(getString(R.string.app_name))
                                .setContentText(getString(R.string.llegando))
                                .setSmallIcon(R.mipmap.ic_launcher);

                        mBuilder.setContentIntent(pIntent);
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        mBuilder.setContentText(getString(R.string.llegando));
                        mBuilder.setAutoCancel(true);
                        mNotificationManager.notify(0,mBuilder.build());
                        // ya no buscar los datos
                        if(tmrSegCho!=null)
                        {
                            tmrSegCho.cancel();
                        }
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
                    // Shows the sender's message; OK clears the stored number and returns to the
                    // splash screen.
                    case "mx.draveto.usuario.cancelaservicio":
                        ServicioCancelado(intent.getStringExtra("sMsj"));
                        break;
                    // Stores the service number from the broadcast before reloading, so the reload
                    // fetches the updated service.
                    case "mx.draveto.usuario.nuevodestino":
                        oVal.setRegSer(Integer.valueOf(intent.getStringExtra("nRegSer")));
                        new TaskGetDatSer().execute();
                        break;
                    case "mx.draveto.usuario.descuentoservicio":
                        new TaskGetDatSer().execute();
                        break;
            }
        }
    }
//taxis disponibles
    private class TaskGetTaxis extends AsyncTask<Void,Void,JSONObject>
    {
        private ProgressDialog pDialog;

        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.buscartransporte));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... args)
        {
            JSONObject json = null;
            try
            {
                JSONParser jParser  = new JSONParser();

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("dLatOri"     , String.valueOf(oSer.getdLatOri())));
                params.add(new BasicNameValuePair("dLonOri"     , String.valueOf(oSer.getdLonOri())));
                params.add(new BasicNameValuePair("nCli"        , String.valueOf(oVal.getCatCli())));

                String sUrlApi;

                if(oSer.getsTipoServicio().equals("H"))
                {
                    sUrlApi = "wsdisponiblesrenta.php";
                }
                else
                {
                    sUrlApi = "wsdisponibles_v2.php";
                }

                json = jParser.getJSONFromURL(getString(R.string.svr)+sUrlApi, params);
            }
            catch(Exception oEx)
            {

            }
            return json;
        }
        /**
         * Clears the map and the selection and starts a new vehicle table. The keys mostrar_boton,
         * telefono_central and zoom_camara must be present, or the catch offers retry "G".
         */
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                if(json!=null)
                {
                    JSONArray jAryDis;
                    JSONObject jObjDis;
                    mMap.clear();

                    oMrkSer = null;

                    aLstVehDis = new Hashtable<String,ClsVehDis>();
                    sMostrarBoton = json.getString("mostrar_boton");
                    sTelefonoCentral = json.getString("telefono_central");
                    zoom_camara      = json.getInt("zoom_camara");

                    //boton de reserva: llama a la central si el servidor lo indica
                    if(sMostrarBoton.equals("S"))
                    {
                        btnReservaAuto.setVisibility(View.VISIBLE);
                        btnReservaAuto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                llamar_central();
                            }
                        }); }
                    else
                    {
                        btnReservaAuto.setVisibility(View.GONE);
                        btnReservaAuto.setOnClickListener(null);
                    }

                    if(json.getJSONArray("vehiculos").length()>0)
                    {
                        jAryDis = json.getJSONArray("vehiculos");
                        for( int nInd=0;nInd<jAryDis.length();nInd++)
                        {
                            jObjDis = jAryDis.getJSONObject(nInd);
                            ClsVehDis oDisVehiculo = new ClsVehDis(
                                    jObjDis.getInt("nTur")            , jObjDis.getString("sNomCho")          , jObjDis.getString("sNomVeh"),
                                    jObjDis.getString("sModVeh")      , jObjDis.getString("sColVeh")          , jObjDis.getString("sPlaVeh"),
                                    jObjDis.getString("sGcmVeh")      , jObjDis.getString("sImgVeh")          , jObjDis.getDouble("dLatVeh"),
                                    Double.valueOf(jObjDis.getString("dLonVeh")), true                        , jObjDis.getString("sCveCla"),
                                    jObjDis.getString("sImgCho")      , jObjDis.getString("sCelCho")          , jObjDis.getString("sEstCho"),
                                    0.0   , jObjDis.getString("sTpoDisponibilidad") , jObjDis.getString("tiempo_llegada"),0
                            );
                            LatLng oMak = new LatLng(oDisVehiculo.getdLatVeh(),oDisVehiculo.getdLonVeh());
                            Marker marker = mMap.addMarker(new MarkerOptions().position(oMak));

                                // The vehicle's price comes from its class tariff; a class other
                                // than E, J or P keeps the default marker icon and gets no tariff
                                // here.
                                switch (oDisVehiculo.getsCveCla()){
                                    case "E":
                                        oDisVehiculo.setdImpVehDis(dTarEco);
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_eco));
                                        break;
                                    case "J":
                                        oDisVehiculo.setdImpVehDis(dTarEje);
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_ejecutivo));
                                        break;
                                    case "P":
                                        oDisVehiculo.setdImpVehDis(dTarPre);
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tipo_de_coche_premier));
                                        break;
                                }

                            // The tag lets the info-window and call code get the vehicle straight
                            // from the marker, while the table supports lookups by id.
                            marker.setTag(oDisVehiculo);
                            aLstVehDis.put(marker.getId(), oDisVehiculo);

                            if(nInd == 0)
                            {
                                markerFirst = marker;
                            }
                        }
                        oAdpInfo.setaLstVeh(aLstVehDis);
                    }
                    else
                    {
                        markerFirst = null;
                        String msj = json.getString("message");
                        dlgTransportesNoDisponibles(msj);
                    }

                    // mrkDesOri(false) moves the camera to the origin at zoom 12, and
                    // setGpsIndicator then animates to the device when a location is known, so
                    // that is where the view ends up.
                    bPedir = false;
                    imgPedirAuto.setBackgroundResource(R.mipmap.ic_buscar_ryders);

                    mrkDesOri(false);
                    setGpsIndicator(true);

                    if(markerFirst!=null)
                    {
                        markerFirst.showInfoWindow();
                    }
                }
                else
                {
                    dlgerrorconexion("G");
                }
                // Dismissed only after the whole reply is handled; if an exception happens
                // partway, the catch dismisses the dialog instead.
                pDialog.dismiss();
            }
            catch (Exception oEx)
            {
                pDialog.dismiss();
                dlgerrorconexion("G");
            }
        }
    }

    //buscar los datos del servicio si es que se recupero la app y si hay un servicio fuera
    private class TaskGetDatSer extends AsyncTask<Void,Void,JSONObject>
    {
        private ProgressDialog pDialog;

        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... args)
        {
            JSONObject json = null;
            try
            {
                JSONParser jParser  = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nRegSer"         , String.valueOf(oVal.getRegSer())));
                json = jParser.getJSONFromURL(getString(R.string.svr)+"wsdatosservicio.php", params);
            }
            catch(Exception oEx)
            {

            }
            return json;
        }
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                pDialog.dismiss();
                if(json!=null)
                {
                    JSONArray oAryVeh;
                    JSONObject objVeh;
                    oAryVeh = json.getJSONArray("oSer");
                    for (int nI=0;nI<oAryVeh.length();nI++) {
                        objVeh = oAryVeh.getJSONObject(nI);
                        oSer.setnRegSer(objVeh.getInt("nSer"));
                        oSer.setsDirOri(objVeh.getString("sDirOri"));
                        oSer.setsDirDes(objVeh.getString("sDirDes"));
                        oSer.setsNomUsu(objVeh.getString("sNomCli"));
                        oSer.setdLatOri(objVeh.getDouble("dLatOri"));
                        oSer.setdLonOri(objVeh.getDouble("dLonOri"));
                        oSer.setdLatDes(objVeh.getDouble("dLatDes"));
                        oSer.setdLonDes(objVeh.getDouble("dLonDes"));
                        oSer.setdLatCho(objVeh.getDouble("dLatVeh"));
                        oSer.setdLonCho(objVeh.getDouble("dLonVeh"));
                        oSer.setsSta(objVeh.getString("sStaSer"));
                        oSer.setsImpSer(objVeh.getString("dImpSer"));
                        oSer.setsCveForPag(objVeh.getString("sCveForPag"));
                        oSer.setsDesForPag(objVeh.getString("sDesForPag"));

                        ClsVehDis oVeh = new ClsVehDis();
                        oVeh.setsNomCho(objVeh.getString("sNomCho"));
                        oVeh.setsCelCho(objVeh.getString("sCelCho"));
                        oVeh.setsNomVeh(objVeh.getString("sNomVeh"));
                        oVeh.setsModVeh(objVeh.getString("sModVeh"));
                        oVeh.setsColVeh(objVeh.getString("sColVeh"));
                        oVeh.setsPlaVeh(objVeh.getString("sPlaVeh"));
                        oVeh.setsImgCho(objVeh.getString("sImgCho"));
                        oVeh.setsImgVeh(objVeh.getString("sImgVeh"));
                        oVeh.setsCveCla(objVeh.getString("sCveCla"));
                        oSer.setoVeh(oVeh);

                        String sBanSer      = objVeh.getString("sUsoPts");

                        //det pago
                        aListDetPag=new ArrayList<ClsDetPag>();
                        if(sBanSer.equals("S"))
                        {
                            aListDetPag.add(new ClsDetPag("PUNTOS",objVeh.getString("dPtsDet")));
                        }
                        if(oSer.getsCveForPag().equals("E"))
                        {
                            aListDetPag.add(new ClsDetPag("EFECTIVO",objVeh.getString("dEfeDet")));
                        }
                        else if(oSer.getsCveForPag().equals("T"))
                        {
                            aListDetPag.add(new ClsDetPag("TARJETA",objVeh.getString("dTjcDet")));
                        }
                        oSer.setaDetPag(aListDetPag);
                        //se guarda el servicio activo y se verifica su estado
                        oVal.setRegSer(oSer.getnRegSer());
                        verifystate();
                    }
                }
                else
                {
                    dlgerrorconexion("GD");
                }
            }
            catch (Exception oEx)
            {
                dlgerrorconexion("GD");
            }
        }
    }
//se solicita el servicio al servidor
    private class TaskSolServicio extends AsyncTask<ClsVehDis,Void,JSONObject>
    {
        private ProgressDialog pDialog;

        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.solicitatransporte));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(ClsVehDis... args)
        {
            JSONObject json = null;
            try
            {
                ClsVehDis oTemDis = args[0];
                JSONParser jParser  = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                oSer.setnTur(oTemDis.getnTur());
                oSer.setsSta("P");

                params.add(new BasicNameValuePair("nCli"      , String.valueOf(oVal.getCatCli())));
                params.add(new BasicNameValuePair("dLatOri"   , String.valueOf(oSer.getdLatOri())));
                params.add(new BasicNameValuePair("dLonOri"   , String.valueOf(oSer.getdLonOri())));
                params.add(new BasicNameValuePair("sDirOri"   , oSer.getsDirOri()));
                params.add(new BasicNameValuePair("dLatDes"   , String.valueOf(oSer.getdLatDes())));
                params.add(new BasicNameValuePair("dLonDes"   , String.valueOf(oSer.getdLonDes())));
                params.add(new BasicNameValuePair("sDirDes"   , oSer.getsDirDes()));
                params.add(new BasicNameValuePair("sRefSer"   , oSer.getsRefSer()));
                params.add(new BasicNameValuePair("dCosSer"   , String.valueOf(oTemDis.getdImpVehDis())));
                params.add(new BasicNameValuePair("dKmsSer"   , String.valueOf(oSer.getdKmsSer())));
                params.add(new BasicNameValuePair("nTur"      , String.valueOf(oSer.getnTur())));
                params.add(new BasicNameValuePair("nTjc"      , String.valueOf(oSer.getnTjc())));
                params.add(new BasicNameValuePair("sFor"      , oSer.getsCveForPag()));
                params.add(new BasicNameValuePair("sUsoPts"   , oSer.getsUsoPts()));
                params.add(new BasicNameValuePair("nSumPts"   , String.valueOf(oSer.getnSumPts())));
                params.add(new BasicNameValuePair("sTpoSer"   , oSer.getsTipoServicio()));
                // Clearing the flag here too keeps BuscaTransporteDisponible from picking this
                // vehicle again before the others have been tried.
                oTemDis.setbSerPed(false); //ya lo pedí, se hace el proceso de solicitar

                json = jParser.getJSONFromURL(getString(R.string.svr)+"wspedirtransporte"+getString(R.string.sApiVer)+".php", params);
            }
            catch(Exception oEx)
            {

            }
            return json;
        }
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                pDialog.dismiss();
                if(json!=null)
                {
                    // A number above zero is stored and starts the confirmation wait; zero or less
                    // means the driver is busy. A missing key leads to retry "S".
                    int nReg = json.getInt("nRegSer");
                    if(nReg>0 )
                    {
                        oVal.setRegSer(nReg);
                        esperandoconfirmacion();
                    }
                    else
                    {
                        //indicar que esta ocupado el chofer
                        dlgTransporteOcupado();
                    }
                }
                else
                {
                    dlgerrorconexion("S");
                }
            }
            catch (Exception oEx)
            {
                dlgerrorconexion("S");
            }
        }
    }

    //Task para obtener comentarios
    private class TaskBuscaComentario extends AsyncTask<Void,Void,JSONObject>
    {
        private ProgressDialog pDialog;

        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.espere_un_momento));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... args)
        {
            JSONObject json = null;
            try
            {
                //buscar comentarios
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                params.add(new BasicNameValuePair("sTipo", "B"));
                json = jParser.getJSONFromURL(getString(R.string.svr) + "wscalificarenta.php", params);
            }
            catch(Exception oEx)
            {
            }
            return json;
        }
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                pDialog.dismiss();
                if(json!=null)
                {
                    if(json.getBoolean("success"))
                    {
                        JSONArray aAryCom = json.getJSONArray("servicios");
                        if(aAryCom.length()<=0)
                        {
                            new TaskGetTaxis().execute();
                        }
                        else
                        {
                            JSONObject objCom = aAryCom.getJSONObject(0);
                            Intent oTra = new Intent(ActRentarTransporte.this,ActComentarioRenta.class);
                            oTra.putExtra("nLlamada",objCom.getInt("IDELLAREN"));
                            startActivity(oTra);
                        }
                    }
                    else
                    {
                        dlgInformativo(json.getString("message"));
                    }
                }
                else
                {
                    dlgerrorconexion("BC");
                }
            }
            catch (Exception oEx)
            {
                dlgerrorconexion("BC");
            }
        }
    }
    //llamada telefotica central
    public void llamar_central()
    {
        // Check if the CALL_PHONE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE ) != PackageManager.PERMISSION_GRANTED)
        {
            // CALL_PHONE permission has not been granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},REQUEST_CALL_PHONE_CENTRAL);
        }
        else
        {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sTelefonoCentral)));
        }
    }
    //Task para registrar llamadas
    private class TaskRegistroLlamada extends AsyncTask<Void,Void,JSONObject>
    {
        private ProgressDialog pDialog;
        private ClsVehDis oVehDis;

        protected void onPreExecute()
        {
            // Read on the UI thread before the background work. oMrkSer must be a tagged vehicle
            // marker, and the captured vehicle supplies the turn sent to the server.
            oVehDis = (ClsVehDis)oMrkSer.getTag();

            pDialog = new ProgressDialog(ActRentarTransporte.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.espere_un_momento));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(Void... args)
        {
            JSONObject json = null;
            try
            {
                //REGISTRAR LLAMADA
                JSONParser jParser  = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nCli"        ,String.valueOf(oVal.getCatCli())));
                params.add(new BasicNameValuePair("sTurno"      ,String.valueOf(oVehDis.getnTur())));

                json = jParser.getJSONFromURL(getString(R.string.svr) + "wsllamarrenta.php", params);
            }
            catch(Exception oEx)
            {
            }
            return json;
        }
        protected void onPostExecute(JSONObject json)
        {
            try
            {
                pDialog.dismiss();
                if(json!=null)
                {
                    if(json.getBoolean("success"))
                    {
                        // llamarChofer reads oMrkSer again, so it calls the marker that is
                        // selected when the reply arrives.
                        llamarChofer();
                    }
                    else
                    {
                        dlgInformativo(json.getString("message"));
                    }
                }
                else
                {
                    dlgerrorconexion("L");
                }
            }
            catch (Exception oEx)
            {
                dlgerrorconexion("L");
            }
        }
    }
}
