package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rental filters: the catalogues of wscatalogosrenta.php in seven spinners, plus delivery date and
 * time and, except for the "6H" rental, a return date. Fills a modRegRen and opens
 * ActListaCochesRenta with it.
 */
public class ActFiltrosRenta extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private Spinner spnLocalidad, spnTransmision, spnTiempoRenta, spnDomicilio, spnSaleEstado, spnSeguro, spnTipoVehiculo;
    private EditText edtFecEnt, edtHraEnt, edtFecDev;
    private ClsValidacion oVal;
    private final SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filtros_renta);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.renta_filtros));
        oVal = new ClsValidacion(this, getApplicationContext());

        spnLocalidad = (Spinner) findViewById(R.id.spnLocalidad);
        spnTransmision = (Spinner) findViewById(R.id.spnTransmision);
        spnTiempoRenta = (Spinner) findViewById(R.id.spnTiempoRenta);
        spnDomicilio = (Spinner) findViewById(R.id.spnDomicilio);
        spnSaleEstado = (Spinner) findViewById(R.id.spnSaleEstado);
        spnSeguro = (Spinner) findViewById(R.id.spnSeguro);
        spnTipoVehiculo = (Spinner) findViewById(R.id.spnTipoVehiculo);
        edtFecEnt = (EditText) findViewById(R.id.edtFecEnt);
        edtHraEnt = (EditText) findViewById(R.id.edtHraEnt);
        edtFecDev = (EditText) findViewById(R.id.edtFecDev);

        // Delivery tomorrow at 10:00, return the day after.
        Calendar oCal = Calendar.getInstance();
        oCal.add(Calendar.DAY_OF_MONTH, 1);
        edtFecEnt.setText(sdfFecha.format(oCal.getTime()));
        edtHraEnt.setText("10:00");
        oCal.add(Calendar.DAY_OF_MONTH, 1);
        edtFecDev.setText(sdfFecha.format(oCal.getTime()));

        // The "6H" rental returns the same day and the server answers its return time; "3D" or
        // "1S" suggest a return 3 days or 1 week after delivery.
        spnTiempoRenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sCve = ((modTiempo) parent.getItemAtPosition(position)).getCVETMPREN();
                edtFecDev.setVisibility("6H".equals(sCve) ? View.GONE : View.VISIBLE);
                fijarDevolucion(sCve);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.cargando_datos));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AppController(this).makeJsonObjectRequest(Request.Method.POST,
                getString(R.string.svr) + "wscatalogosrenta.php", "{}", getCatalogos);
    }

    /** "3D" or "1S": the return 3 days or 1 week after the delivery date. */
    private void fijarDevolucion(String sCve) {
        if (sCve != null && sCve.matches("\\d+[DS]")) {
            int nDias = Integer.parseInt(sCve.substring(0, sCve.length() - 1)) * (sCve.endsWith("S") ? 7 : 1);
            try {
                Calendar oCal = Calendar.getInstance();
                oCal.setTime(sdfFecha.parse(edtFecEnt.getText().toString().trim()));
                oCal.add(Calendar.DAY_OF_MONTH, nDias);
                edtFecDev.setText(sdfFecha.format(oCal.getTime()));
            } catch (ParseException e) {
            }
        }
    }

    private <T> T lista(JSONObject jso, String sLlave, Type tipo) throws JSONException {
        return new Gson().fromJson(jso.getJSONArray(sLlave).toString(), tipo);
    }

    VolleyResponseListener getCatalogos = new VolleyResponseListener() {
        @Override
        public void onError(String message) {
            errorDialog();
        }

        @Override
        public void onResponse(Object mensaje) {
            try {
                progressDialog.dismiss();
                JSONObject jso = new JSONObject(mensaje.toString());
                spnLocalidad.setAdapter(new AdpLocalidad(ActFiltrosRenta.this,
                        lista(jso, "localidades", new TypeToken<ArrayList<modLocalidad>>() {}.getType())));
                spnTransmision.setAdapter(new AdpTransmisiones(ActFiltrosRenta.this,
                        lista(jso, "transmisiones", new TypeToken<ArrayList<modTransmision>>() {}.getType())));
                spnTiempoRenta.setAdapter(new AdpTiempoRenta(ActFiltrosRenta.this,
                        lista(jso, "tiempos", new TypeToken<ArrayList<modTiempo>>() {}.getType())));
                spnDomicilio.setAdapter(new AdpDomicilio(ActFiltrosRenta.this,
                        lista(jso, "domicilios", new TypeToken<ArrayList<modDomicilio>>() {}.getType())));
                spnSaleEstado.setAdapter(new AdpSaleEstado(ActFiltrosRenta.this,
                        lista(jso, "estados", new TypeToken<ArrayList<modStatus>>() {}.getType())));
                spnSeguro.setAdapter(new AdpSeguroAdicional(ActFiltrosRenta.this,
                        lista(jso, "seguros", new TypeToken<ArrayList<modSeguro>>() {}.getType())));
                spnTipoVehiculo.setAdapter(new AdpTipoVehiculo(ActFiltrosRenta.this,
                        lista(jso, "tipos_vehiculo", new TypeToken<ArrayList<modTipoVehiculo>>() {}.getType())));
            } catch (JSONException e) {
                errorDialog();
            }
        }
    };

    public void clic_buscar_autos(View v) {
        modLocalidad oLoc = (modLocalidad) spnLocalidad.getSelectedItem();
        modTransmision oTra = (modTransmision) spnTransmision.getSelectedItem();
        modTiempo oTmp = (modTiempo) spnTiempoRenta.getSelectedItem();
        modDomicilio oDom = (modDomicilio) spnDomicilio.getSelectedItem();
        modStatus oSta = (modStatus) spnSaleEstado.getSelectedItem();
        modSeguro oSeg = (modSeguro) spnSeguro.getSelectedItem();
        modTipoVehiculo oTpo = (modTipoVehiculo) spnTipoVehiculo.getSelectedItem();
        String sFecEnt = edtFecEnt.getText().toString().trim();
        String sHraEnt = edtHraEnt.getText().toString().trim();
        // A return that is not after the delivery follows it, as when the rental time is chosen.
        if (oTmp != null && edtFecDev.getText().toString().trim().compareTo(sFecEnt) <= 0)
            fijarDevolucion(oTmp.getCVETMPREN());
        String sFecDev = edtFecDev.getText().toString().trim();
        boolean b6H = oTmp != null && "6H".equals(oTmp.getCVETMPREN());
        SimpleDateFormat sdfFyh = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        sdfFyh.setLenient(false);
        boolean bFecOk = true;
        try {
            sdfFyh.parse(sFecEnt + " " + sHraEnt);
            if (!b6H)
                sdfFyh.parse(sFecDev + " " + sHraEnt);
        } catch (ParseException e) {
            bFecOk = false;
        }
        if (!bFecOk || oLoc == null || oTra == null || oTmp == null || oDom == null || oSta == null || oSeg == null || oTpo == null) {
            Toast.makeText(this, R.string.datosrequeridos, Toast.LENGTH_LONG).show();
            return;
        }
        modRegRen registroRenta = new modRegRen();
        registroRenta.setIDECATLOC(oLoc.getIDECATLOC());
        registroRenta.setIDETPOTRA(oTra.getIDETPOTRA());
        registroRenta.setIDETMPREN(oTmp.getIDETPOREN());
        registroRenta.setCVETMPREN(oTmp.getCVETMPREN());
        registroRenta.setIDESTADOM(oDom.getIDESTADOM());
        registroRenta.setCVESTADOM(oDom.getCVESTADOM());
        registroRenta.setIDESTABOL(oSta.getIDESTABOL());
        registroRenta.setIDSEGADC(oSeg.getIDSEGADC());
        registroRenta.setIDTPOVEH(oTpo.getIDTPOVEH());
        registroRenta.setFECENTREN(sFecEnt);
        registroRenta.setHRAENTREN(sHraEnt);
        registroRenta.setFYHENTREN(sFecEnt + " " + sHraEnt);
        if (!b6H) {
            registroRenta.setFECDEVREN(sFecDev);
            registroRenta.setHRADEVREN(sHraEnt);
            registroRenta.setFYHDEVREN(sFecDev + " " + sHraEnt);
        }
        registroRenta.setIDECATCLI(oVal.getCatCli());
        Intent intent = new Intent(this, ActListaCochesRenta.class);
        intent.putExtra("registro_renta", registroRenta);
        startActivity(intent);
    }

    public void errorDialog() {
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.error_load_json)
                .setPositiveButton(R.string.aceptar, null).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
