/*
 * Confirms a ride before it is requested. On every resume, TaskPresupuesto sends the origin and
 * destination coordinates, the origin state and the customer id to the quote service. It fills the
 * fare label, the saved-card spinner, the points panel and the distance into the shared oSer.
 * Before accepting, the user picks cash or card with clic_formapago and can tick the points
 * checkbox. clic_aceptar then runs valformapago, which uses the lock flag and point data the quote
 * left in the fields and forwards oDirOri, oDirDes and oSer to ActPedirTransporte.
 */
package mx.draveto.usuario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActConfirmaDireccion extends AppCompatActivity {

    private String TAG = ActConfirmaDireccion.class.getName();
    private TextView lblImporteTarifa;
    private TextView txvCalleOrigen;
    private EditText edtReferencias;
    private TextView txvCalleDestino;

    private RadioButton rbtEfectivo;
    private RadioButton rbtTarjeta;
    /**
     * Lock flag copied from the quote's "bLck". While true, valformapago only shows sMsjLck and
     * does not continue.
     */
    private Boolean bLck;
    private String sMsjLck;
    private String dCosMax;
    private Spinner spnTarjetas;
    private ArrayList<ClsTarjeta> aTarjetas;
    private AdpTarjetas adpTarjetas;
    private CheckBox cbxPuntos;
    private Toolbar toolbar;
    private LinearLayout lyt_puntos;
    private TextView txvPuntos;


    /**
     * The starting intent must carry both "oDirOri" and "oDirDes" extras, because onCreate
     * dereferences them without null checks.
     */
    private ClsDireccion oDirOri;
    private ClsDireccion oDirDes;
    private ClsValidacion oVal;
    /**
     * Id of the chosen card. 0 means no card, and this value is copied into oSer before
     * forwarding.
     */
    private int nTjc;

    /**
     * Request being assembled here and handed on as the "oSer" extra. The quote fills its amounts,
     * points and distance, and the payment buttons fill its payment key.
     */
    private ClsServicio oSer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_confirma_direccion_v2);


        oVal = new ClsValidacion(this,getApplicationContext());
        Intent intent = this.getIntent();
        Bundle extra = intent.getExtras();


        oDirOri = (ClsDireccion)extra.getSerializable("oDirOri");
        oDirDes = (ClsDireccion)extra.getSerializable("oDirDes");

        oSer = new ClsServicio();

        // An empty payment key means nothing is chosen yet. valformapago then asks the user to
        // choose through dlgEligeForma.
        oSer.setsCveForPag("");

        txvCalleOrigen = (TextView)findViewById(R.id.txvCalleOrigen);
        edtReferencias = (EditText)findViewById(R.id.edtReferencias);
        txvCalleDestino = (TextView)findViewById(R.id.txvCalleDestino);

        txvPuntos = (TextView)findViewById(R.id.txvPuntos);

        rbtEfectivo = (RadioButton)findViewById(R.id.rbtEfectivo);
        rbtTarjeta = (RadioButton)findViewById(R.id.rbtTarjeta);

        txvCalleOrigen.setText(oDirOri.getsCalle());
        txvCalleDestino.setText(oDirDes.getsCalle());
        spnTarjetas = (Spinner)findViewById(R.id.spnTarjetas);
        cbxPuntos= (CheckBox)findViewById(R.id.cbxPuntos);
        lblImporteTarifa= (TextView)findViewById(R.id.lblImporteTarifa);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lyt_puntos =(LinearLayout)findViewById(R.id.lyt_puntos);
        // Stays false until a quote reports otherwise, so an accept before the first quote
        // finishes is not blocked.
        bLck=false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The quote runs on each resume, so returning from ActAddTarjeta reloads the cards. Each
        // run replaces the spinner adapter, which resets the card selection.
        new TaskPresupuesto().execute();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
    public void clic_aceptar(View v)
    {
        // Class "E" and type "M" are set before validation, so every forwarded request carries
        // them.
        oSer.setsCveCla("E");
        oSer.setsTipoServicio("M");
        valformapago();

    }
    public void clic_cancelar(View v){
        finish();
    }
    /**
     * Returns the text with every comma turned into a space; for example, "a,b,c" becomes "a b c".
     * The first replace already converts all commas, and an empty string comes back unchanged.
     */
    public String EliminarComas(String texto)
    {
        int i,cantidad=texto.length();
        for(i=0;i<cantidad;i++)
        {
            if(texto.charAt(i)==',')
            {
                texto = texto.replace(',',' ');
            }
        }
        return texto;
    }
    /**
     * Shows a dialog that cannot be cancelled. Retry reruns the quote only when sAcc is "P" and
     * otherwise just closes the dialog. Cancel finishes the activity.
     */
    private void dlgerrorconexion(final String sAcc)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActConfirmaDireccion.this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (sAcc.equals("P")){
                            new TaskPresupuesto().execute();
                        }

                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ActConfirmaDireccion.this.finish();
                    }
                })
        ;
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * When points are ticked and the balance reaches the maximum amount, payment becomes "P",
     * overriding a chosen card or cash. For example, 150 points against 120.0 gives "P", but 100
     * points keep the chosen key with usage "S".
     */
    public void valformapago(){
        if(!bLck){

            if(cbxPuntos.isChecked()){
                oSer.setsUsoPts("S");
                int nPts = oSer.getnSumPts();
                double dMax = oSer.getdImpMaxSer();

                // The int is widened to double for the comparison. dMax is the "E" tariff amount
                // from the last quote, or 0.00 if no "E" tariff came back, in which case a balance
                // of 0 or more qualifies.
                if(nPts>=dMax){
                    oSer.setsCveForPag("P");
                    oSer.setsDesForPag("PUNTOS");
                }
            }else{
                oSer.setsUsoPts("N");
            }

            // Card payment needs a spinner item whose nTjc is above 0. Otherwise a toast appears
            // and ActAddTarjeta opens while this activity stays, and the next resume requotes.
            if (oSer.getsCveForPag().equals("T")){
                nTjc = 0;
                // getSelectedItem gives null when the adapter is empty or not set yet, which is
                // treated as no card.
                ClsTarjeta oTarj = (ClsTarjeta)spnTarjetas.getSelectedItem();

                if (oTarj != null){
                    nTjc = oTarj.getnTjc();
                }else{
                    nTjc = 0;
                }

                if(nTjc > 0 ){
                        Intent intent = new Intent(ActConfirmaDireccion.this, ActPedirTransporte.class);

                        oSer.setsDirOri(oDirOri.getsCalle());
                        oSer.setsDirDes(oDirDes.getsCalle());
                        oSer.setsRefSer(edtReferencias.getText().toString());

                        oSer.setnTjc(nTjc);

                        intent.putExtra("oDirOri",oDirOri);
                        intent.putExtra("oDirDes",oDirDes);
                        intent.putExtra("oSer",oSer);

                        // NEW_TASK with CLEAR_TASK makes ActPedirTransporte the root of a fresh
                        // task and clears the back stack, so Back cannot return to this
                        // confirmation.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                }else{
                    Toast.makeText(ActConfirmaDireccion.this, "Agrega una tarjeta valida", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(ActConfirmaDireccion.this, ActAddTarjeta.class);
                    startActivity(i);
                }

            }else if(oSer.getsCveForPag().equals("E")){

                // Cash sends no card, so nTjc is reset even if a card was picked earlier.
                nTjc = 0;

                Intent intent = new Intent(ActConfirmaDireccion.this, ActPedirTransporte.class);

                oSer.setsDirOri(oDirOri.getsCalle());
                oSer.setsDirDes(oDirDes.getsCalle());
                oSer.setsRefSer(edtReferencias.getText().toString());

                oSer.setnTjc(nTjc);

                intent.putExtra("oDirOri",oDirOri);
                intent.putExtra("oDirDes",oDirDes);
                intent.putExtra("oSer",oSer);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }else if(oSer.getsCveForPag().equals("P")) {
                // Points covered the whole maximum amount, so the request is forwarded without a
                // card.
                nTjc = 0;

                Intent intent = new Intent(ActConfirmaDireccion.this, ActPedirTransporte.class);

                oSer.setsDirOri(oDirOri.getsCalle());
                oSer.setsDirDes(oDirDes.getsCalle());
                oSer.setsRefSer(edtReferencias.getText().toString());

                oSer.setnTjc(nTjc);

                intent.putExtra("oDirOri", oDirOri);
                intent.putExtra("oDirDes", oDirDes);
                intent.putExtra("oSer", oSer);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }else if (oSer.getsCveForPag().isEmpty()){
                dlgEligeForma();
            }

        }else {
            // Locked accounts only see the server's message, and the request is not sent.
            dlgBaneo(sMsjLck);
        }
    }


    /**
     * Handles both radio buttons. The card button shows the spinner and sets key "T"; any other
     * state hides it and sets cash "E", replacing an earlier "P" key.
     */
    public void clic_formapago(View v){

        if(rbtTarjeta.isChecked()){
            spnTarjetas.setVisibility(View.VISIBLE);
            oSer.setsCveForPag("T");
            oSer.setsDesForPag("TARJETA");

        }else{
            spnTarjetas.setVisibility(View.GONE);
            oSer.setsCveForPag("E");
            oSer.setsDesForPag("EFECTIVO");
        }
    }
    /**
     * Informational dialog only. OK just dismisses it and changes no state.
     */
    private void dlgBaneo(String sMsg)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActConfirmaDireccion.this);
        builder.setMessage(sMsg)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //NO hacer nada
                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * When points were used but did not cover the cost, the complement text is prefixed so the
     * user knows a second payment form is needed.
     */
    private void dlgEligeForma()
    {
        String sMsg = "";
        if (oSer.getsUsoPts().equals("S")) {
            sMsg = sMsg + getString(R.string.complemento_forma_de_pago);
        }

        sMsg = sMsg + getString(R.string.selecciona_forma_de_pago);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActConfirmaDireccion.this);
        builder.setMessage(sMsg)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //NO hacer nada
                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows a blocking progress dialog on the UI thread, calls the quote service in the
     * background, then parses the reply back on the UI thread.
     */
    private class TaskPresupuesto extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActConfirmaDireccion.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.presupuestando_servicio));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(Void... args) {

            // Any exception while building parameters or calling the service leaves json null, and
            // onPostExecute turns that into the retry dialog.
            JSONParser oParser = new JSONParser();
            JSONObject json = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {

                params.add(new BasicNameValuePair("dLatOri", String.valueOf(oDirOri.getdLat())));
                params.add(new BasicNameValuePair("dLonOri", String.valueOf(oDirOri.getdLon())));
                params.add(new BasicNameValuePair("sCveEst", String.valueOf(oDirOri.getsEstado())));
                params.add(new BasicNameValuePair("dLatDes", String.valueOf(oDirDes.getdLat())));
                params.add(new BasicNameValuePair("dLonDes", String.valueOf(oDirDes.getdLon())));
                params.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));


                Log.e("PARAMS:::", params.toString());
                // The endpoint is the base address from the svr resource with the script name
                // appended.
                json = oParser.getJSONFromURL(getString(R.string.svr) + "wspresupuesto_v3.php", params);
                return json;

            } catch (Exception e) {
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null) {
                    // Resets the maximum so a value from an earlier quote cannot survive one
                    // without an "E" tariff.
                    oSer.setdImpMaxSer(0.00);

                    // getBoolean and getString throw on missing keys. The catch below then shows
                    // the retry dialog, keeping any fields already set.
                    bLck = json.getBoolean("bLck");
                    sMsjLck = json.getString("sMsjLck");

                    JSONArray jsonTar = json.getJSONArray("tarifas");

                    //... loop through each object
                    for (int i = 0; i < jsonTar.length(); i++) {
                        JSONObject c = jsonTar.getJSONObject(i);
                        ClsTarifa oTar = new ClsTarifa(c.getInt("nTar"), c.getInt("nCla"), c.getInt("nEst"), c.getString("nImpTot"), c.getString("sCveCla"));
                        // Only class "E" tariffs set the cost and the maximum. If several appear,
                        // the last one wins for both the label and oSer.
                        if (oTar.getsCveCla().equals("E")) {
                            oSer.setCostos_servicio(Double.valueOf(oTar.getdImp()));


                            // The currency format uses the device's default locale.
                            NumberFormat nf = NumberFormat.getCurrencyInstance();
                            lblImporteTarifa.setText(nf.format(oSer.getCostos_servicio()));

                            oSer.setdImpMaxSer(Double.valueOf(oTar.getdImp()));
                        }
                    }

                    JSONArray jsonST = json.getJSONArray("tarjetas");

                    // A new list on each quote means cards removed elsewhere disappear from the
                    // spinner.
                    aTarjetas = new ArrayList<>();
                    for (int i = 0; i < jsonST.length(); i++) {
                        JSONObject c = jsonST.getJSONObject(i);

                        ClsTarjeta oTar = new ClsTarjeta(c.getInt("nTjc"), c.getInt("nCli"), c.getString("sTok"), c.getString("sNum"), c.getString("sTpo"), c.getString("sMes"), c.getString("sAni"), c.getString("sBen"));
                        aTarjetas.add(oTar);
                    }

                    adpTarjetas = new AdpTarjetas(ActConfirmaDireccion.this, aTarjetas);
                    spnTarjetas.setAdapter(adpTarjetas);

                    String dKmtSer = json.getString("dKmtSer");
                    json.getString("nTimSer");

                    String sSum = json.getString("nSumPts");
                    // A non-numeric "nSumPts" throws NumberFormatException and ends in the retry
                    // dialog.
                    int nSumPts = Integer.valueOf(sSum);

                    oSer.setnSumPts(nSumPts);

                    // The points panel, and with it the checkbox, only shows for a positive
                    // balance.
                    if(oSer.getnSumPts() > 0)
                    {
                        lyt_puntos.setVisibility(View.VISIBLE);
                        txvPuntos.setText(getString(R.string.puntosacumulados) + " " + String.valueOf(nSumPts) + " \n" + getString(R.string.deseautilizarlos));
                    }else
                    {
                        lyt_puntos.setVisibility(View.GONE);
                    }

                    // Strips thousands separators and keeps the text before the first space. For
                    // example, "1,234.5 km" becomes "1234.5 km", the space at index 6 gives
                    // "1234.5", and that parses to 1234.5. With no space, indexOf returns -1,
                    // substring throws, and the catch shows the retry dialog.
                    dKmtSer = dKmtSer.replace(",","");

                    // keep only the number before the unit
                    int index = dKmtSer.indexOf(" ");
                    dKmtSer = dKmtSer.substring(0, index);

                    oSer.setdKmsSer(Double.valueOf(dKmtSer));

                } else {
                    dlgerrorconexion("P");
                }
                // The progress dialog is dismissed on every path, so a failure never leaves it
                // blocking the screen behind the error dialog.
                pDialog.dismiss();
            } catch (Exception e) {
                pDialog.dismiss();
                dlgerrorconexion("P");
            }
        }

    }

}
