/*
 * Shows the client's promotion code and lets the user change it. onCreate runs GetCodigoPromocion,
 * which loads the code and an explanatory text for the client id kept by ClsValidacion and locks
 * the field. One button toggles modes through envCodigoPromocion: the first tap unlocks the field
 * via validaAccion, the second sends the text with UpdateCodigoPromocion. The shared isEdit flag
 * decides both the button icon and what a tap does; a successful load or update sets it back to
 * false. Failures reapply the current mode and show a dialog whose retry reloads the code.
 */
package mx.draveto.usuario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActCodigoPromocion extends AppCompatActivity {

    private TextView txtTexto;
    private ImageButton btnGuardar;
    private EditText edtCodigoPromo;
    private ClsValidacion oVal;
    /**
     * sCodPro is captured on the UI thread in updateCodigo, so the background task reads a fixed
     * value and not the live field.
     */
    private String sCodPro,nCli;
    /**
     * True while the field is unlocked. It decides whether the next button tap saves or starts
     * editing.
     */
    private boolean isEdit;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_codigo_promocion);

        edtCodigoPromo = (EditText)findViewById(R.id.edtCodigoPromocion);
        txtTexto    = (TextView)findViewById(R.id.txtTexto);
        oVal   = new ClsValidacion(this, getApplicationContext());
        btnGuardar  = (ImageButton)findViewById(R.id.btnGuardar);
        toolbar          = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The screen starts in view mode; GetCodigoPromocion locks the field once a code arrives.
        isEdit = false;

        new GetCodigoPromocion().execute();
    }

    /**
     * Toggle: in edit mode the tap saves; otherwise it switches to edit mode and updates the
     * widgets.
     */
    public void envCodigoPromocion(View view){
        if(isEdit){
            updateCodigo();
        }
        else{
            isEdit = true;
            validaAccion();
        }
    }

    /**
     * Applies the current isEdit to the widgets without changing its value. Edit mode shows the
     * save icon, enables the field and puts the cursor at the end of the text; view mode shows the
     * edit icon and disables the field.
     */
    public void validaAccion(){
        if(isEdit){
            btnGuardar.setImageResource(R.mipmap.ic_action_save);
            edtCodigoPromo.setEnabled(true);
            edtCodigoPromo.setSelection(edtCodigoPromo.getText().length());
            isEdit = true;
        }
        else{
            btnGuardar.setImageResource(R.mipmap.ic_action_edit);
            edtCodigoPromo.setEnabled(false);
            isEdit = false;
        }
    }

    public void updateCodigo(){
        sCodPro = edtCodigoPromo.getText().toString();

        new UpdateCodigoPromocion().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class UpdateCodigoPromocion extends AsyncTask<Void, Void, JSONObject>{

        private ProgressDialog pDialog;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActCodigoPromocion.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.guardando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json     = null;

            try{
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // Sends the client id stored by ClsValidacion, converted to text.
                pairs.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                pairs.add(new BasicNameValuePair("sCodPro", sCodPro));

                json = jsonParser.getJSONFromURL(getString(R.string.svr) + "ws_update_codigo_promocion.php", pairs);
            }catch(Exception e){}

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try{
                pDialog.dismiss();
                if(json != null) {
                    // The reply nests everything under "respuesta"; an empty "message" means the
                    // code was saved and "aCodigo" holds it as stored.
                    JSONObject aRespuesta = json.getJSONObject("respuesta");
                    String sMsj = aRespuesta.getString("message");

                    Log.i("MENSAJE:::",sMsj);

                    if(sMsj.equals("")) {
                        JSONObject aCodigo = aRespuesta.getJSONObject("aCodigo");

                        Log.i("CODIGO::::", aCodigo.getString("sCodPro"));

                        // The field shows the code returned by the server, not the typed text,
                        // then returns to view mode.
                        edtCodigoPromo.setText(aCodigo.getString("sCodPro"));
                        edtCodigoPromo.setEnabled(false);
                        btnGuardar.setImageResource(R.mipmap.ic_action_edit);

                        isEdit = false;

                        Toast.makeText(ActCodigoPromocion.this, getString(R.string.codigo_exito), Toast.LENGTH_LONG).show();
                    }
                    else{
                        // A non-empty message is shown as is; isEdit stays true, so the field
                        // remains editable and the next tap retries the save.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActCodigoPromocion.this);
                        builder.setMessage(sMsj)
                                .setTitle("Mensaje")
                                .setCancelable(false)
                                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                }
                else {
                    // After a failed update isEdit is still true, so the field stays unlocked. The
                    // dialog's retry, however, reloads the stored code.
                    validaAccion();

                    dlgerrorconexion();
                }
            }catch(Exception ce){
                validaAccion();

                dlgerrorconexion();
            }

        }
    }

    private class GetCodigoPromocion extends AsyncTask<Void, Void, JSONObject>{

        private ProgressDialog pDialog;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActCodigoPromocion.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.Cargando));
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json     = null;

            try{
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));

                json = jsonParser.getJSONFromURL(getString(R.string.svr) + "ws_get_codigo_promocion.php", pairs);
            }catch(Exception e){}

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try{
                pDialog.dismiss();
                if(json != null) {
                    // Each element overwrites the field, so the last one wins. With an empty array
                    // the loop does not run and neither the field nor the text changes.
                    JSONArray aCodigo = json.getJSONArray("aCodigo");

                    for(int i = 0; i < aCodigo.length(); i++){
                        JSONObject dato = aCodigo.getJSONObject(i);

                        edtCodigoPromo.setText(dato.getString("sCodPro"));
                        // "texto" is read from the top-level reply, not from the array element.
                        txtTexto.setText(json.getString("texto"));
                        edtCodigoPromo.setEnabled(false);
                        btnGuardar.setImageResource(R.mipmap.ic_action_edit);

                        isEdit = false;
                    }

                }
                else {
                    validaAccion();

                    dlgerrorconexion();
                }
            }catch(Exception ce){
                validaAccion();

                dlgerrorconexion();
            }

        }
    }

    /**
     * Used by both tasks, but Retry always reruns the load, even after a failed update; Cancel
     * closes the screen.
     */
    private void dlgerrorconexion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new GetCodigoPromocion().execute();
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated, so only the up arrow appears in the bar.
        return true;
    }

}
