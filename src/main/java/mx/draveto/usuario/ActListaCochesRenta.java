/*
 * Lists the vehicle classifications available for a rental request. onCreate shows a blocking
 * spinner and POSTs the modRegRen extra "registro_renta" as Gson JSON to the inventory script
 * through AppController. The getClasificaciones listener reads the return date and time, the day
 * count and the "inventario" array into modClasificacion items shown by AdpClasificacionAutos.
 * Tapping an item reads the request from the intent again, fills in the chosen classification and
 * opens ActConfirmacionRenta with it. CerrarDialog closes the spinner on every outcome, including
 * errors.
 */
package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActListaCochesRenta extends AppCompatActivity implements AdpClasificacionAutos.OnItemClickListener {
    private Toolbar toolbar;
    private static final String TAG = ActListaCochesRenta.class.getSimpleName();
    private ProgressDialog progressDialog;// dialogo de progreso
    RecyclerView recyclerView;
    private ArrayList<modClasificacion> lista_clasificaciones;
    private AdpClasificacionAutos adapter;
    private TextView circle1, circle2, circle3, barra1, barra2;
    final SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    final SimpleDateFormat output = new SimpleDateFormat("dd/MMMM/yyyy HH:mm", Locale.getDefault());
    /**
     * Filled from the server reply, and copied into the request only for rentals whose CVETMPREN
     * is "6H".
     */
    private String FYHDEVREN, HRADEVREN,FECDEVREN;
    /**
     * One day count per reply, stamped onto every item.
     */
    private int num_dias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_lista_coches_renta);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.elige_unauto));

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView_Lista_Coches);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The spinner is shown before the request, so the callback's CerrarDialog has a dialog to
        // close.
        loadingDialog();
        makeJsonObjectRequest();

    }

    public void loadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.cargando_datos));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        // Neither Back nor a touch outside closes it, so CerrarDialog is the only way it goes
        // away.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void makeJsonObjectRequest() {

        try {
            AppController controller = new AppController(this);
            String url_web_service = getString(R.string.svr) + "wsinventariorenta.php";
            Intent intent = getIntent();
            // getExtras() returns null when the intent has no extras. The resulting
            // NullPointerException, or a ClassCastException from a wrong extra type, is caught
            // below and shows the error dialog.
            modRegRen registroRenta = (modRegRen) intent.getExtras().getSerializable("registro_renta");
            controller.makeJsonObjectRequest(
                    Request.Method.POST,
                    url_web_service,
                    new Gson().toJson(registroRenta),
                    getClasificaciones);
        } catch (Exception ex) {
            errorDialog();
        }

    }


    /**
     * Created as a field initialiser, and refers to the activity only inside its callbacks, which
     * run after onCreate.
     */
    VolleyResponseListener getClasificaciones = new VolleyResponseListener() {
        @Override
        public void onError(String message) {
            errorDialog();
        }

        @Override
        public void onResponse(Object mensaje) {
            try {
                // Closed before parsing, so the spinner is gone even when a JSONException follows.
                CerrarDialog();
                lista_clasificaciones = new ArrayList<>();
                JSONObject jsonRootObject = new JSONObject(mensaje.toString());

                FYHDEVREN = jsonRootObject.getString("fecha_y_hora_devolucion");
                HRADEVREN = jsonRootObject.getString("hora_devolucion");
                FECDEVREN = jsonRootObject.getString("fecha_devolucion");
                // getInt throws JSONException when the key is missing or not numeric, and that
                // ends in errorDialog.
                num_dias = jsonRootObject.getInt("num_dias");

                JSONArray jsonArray = jsonRootObject.getJSONArray("inventario");

                // An empty inventory shows a message and sets no adapter.
                if (jsonArray.length() == 0) {
                    autosDialog(getString(R.string.no_hay_vehiculos_disponibles));
                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        modClasificacion modClasificacion = new modClasificacion();
                        //Seteo los valores del JSON a la lista (arreglo) de clasificaciones
                        modClasificacion.setIDECATVEH(jsonObject.getInt("IDECATVEH"));
                        modClasificacion.setNOMCATVEH(jsonObject.getString("NOMCATVEH"));
                        modClasificacion.setMODCATVEH(jsonObject.getString("MODCATVEH"));
                        modClasificacion.setCOLCATVEH(jsonObject.getString("COLCATVEH"));
                        modClasificacion.setPLACATVEH(jsonObject.getString("PLACATVEH"));
                        modClasificacion.setIMGCLAVEH(jsonObject.getString("IMGCLAVEH"));
                        modClasificacion.setDESCLAVEH(jsonObject.getString("DESCLAVEH"));
                        modClasificacion.setCVECLAVEH(jsonObject.getString("CVECLAVEH"));
                        modClasificacion.setTRACATVEH(jsonObject.getString("TRACATVEH"));
                        modClasificacion.setEJECLAVEH(jsonObject.getString("EJECLAVEH"));
                        modClasificacion.setIMPREGGEN(jsonObject.getDouble("IMPREGREN"));
                        modClasificacion.setPrecio_display(jsonObject.getString("precio_display"));
                        modClasificacion.setDIAPRECIOTOTAL(jsonObject.getString("DIAPRECIOTOTAL"));
                        modClasificacion.setNOMCATVEH(jsonObject.getString("NOMCATVEH"));
                        modClasificacion.setMODCATVEH(jsonObject.getString("MODCATVEH"));
                        modClasificacion.setCOLCATVEH(jsonObject.getString("COLCATVEH"));
                        modClasificacion.setPLACATVEH(jsonObject.getString("PLACATVEH"));
                        modClasificacion.setIMGCATVEH(jsonObject.getString("IMGCATVEH"));
                        modClasificacion.setIDETPOTRA(jsonObject.getInt("IDETPOTRA"));
                        modClasificacion.setNUMDIAS(num_dias);
                        // The same key is also stored as a string above. Here getDouble parses it,
                        // so "1500.50" gives 1500.5, and a non-numeric value throws and shows the
                        // error dialog.
                        modClasificacion.setIMPORTEPRECIODIA(jsonObject.getDouble("DIAPRECIOTOTAL"));
                        modClasificacion.setIDETMPREN(jsonObject.getInt("IDETMPREN"));

                        lista_clasificaciones.add(modClasificacion);
                        // The adapter shows lista_clasificaciones, so a position passed to
                        // onItemClick indexes that same list.
                        adapter = new AdpClasificacionAutos(ActListaCochesRenta.this, lista_clasificaciones);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(ActListaCochesRenta.this);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorDialog();
            }
        }
    };

    /**
     * Closes the spinner first. OK only dismisses the alert, so the screen stays open with
     * whatever list it had.
     */
    public void errorDialog() {
        CerrarDialog();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getString(R.string.error_load_json));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Like errorDialog, but shows the given message, used when no vehicles are available.
     */
    public void autosDialog(String mensaje) {
        CerrarDialog();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(mensaje);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(int position) {

        Intent intent = getIntent();
        // The request is read from the launching intent on each tap, then filled in and passed on.
        modRegRen registroRenta = (modRegRen) intent.getExtras().getSerializable("registro_renta");

        modClasificacion clsItem = lista_clasificaciones.get(position);


        registroRenta.setCVECLAVEH(clsItem.getCVECLAVEH());
        // Stores the tapped list position in the request.
        registroRenta.setComienzo(position);
        registroRenta.setDIAPRECIOTOTAL(clsItem.getDIAPRECIOTOTAL());

        // Only "6H" rentals take the return date and time from the server's reply; other types
        // keep the values they came with.
        if(registroRenta.getCVETMPREN().equals("6H")){
            registroRenta.setFYHDEVREN(FYHDEVREN);
            registroRenta.setHRADEVREN(HRADEVREN);
            registroRenta.setFECDEVREN(FECDEVREN);
        }

        Intent confirmacionIntent = new Intent(this, ActConfirmacionRenta.class);
        // modRegRen travels as a Serializable extra under the same key this screen received.
        confirmacionIntent.putExtra("registro_renta", registroRenta);
        startActivity(confirmacionIntent);
    }

    /**
     * Setting the field to null after a dismiss makes later calls no-ops, so errorDialog can run
     * after onResponse has already closed the spinner. Any exception while dismissing is
     * swallowed.
     */
    public void CerrarDialog() {

        try {
            if (progressDialog != null) {
                // A dialog that exists but is not showing is left in the field untouched.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

}
