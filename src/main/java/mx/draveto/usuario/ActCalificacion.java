package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the rating and comments for the service in oVal.getRegSer(). On any response it clears the
 * stored id and moves to RydeRenta.
 */
public class ActCalificacion extends AppCompatActivity {
    private RatingBar rtbCalificacion;
    private EditText edtObsSer;
    private String TAG = ActCalificacion.class.getName();
    private ClsValidacion oVal;

    private Toolbar toolbar;        // Declaracion del Toolbar


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_act_calificacion);

        rtbCalificacion = (RatingBar)findViewById(R.id.rtbCalificacion);
        edtObsSer = (EditText)findViewById(R.id.edtObsSer);

        // The same activity is passed as both arguments.
        oVal = new ClsValidacion(this, this);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*Inicia funcion para enviar datos al servidor y termine el servicio*/
    public void clic_calificar(View view){
        // Each tap starts a new task. The non-cancelable dialog shown in onPreExecute blocks
        // further taps while the task runs.
        new TaskFinalizaServicio().execute();
    }

    /**
     * Only "U" retries. Cancel closes the screen without the rating being stored.
     */
    private void dlgerrorconexion(final String sAcc) {
        // Mostramos un dialogo para informar que ocurrio un error en la comunicacion con el servidor
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.errordeconexion)                     // Asignamos el mensaje que va a mostrar el dialogo
                .setTitle(R.string.app_name)                                        // Asignamos un titulo al dialogo
                .setCancelable(false)                                               // Indicamos si se puede cancelar el dialogo al dar clic sobre alguna parte de la misma
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() { // Asignamos una accion que ejecutara el dialogo al dar clic sobre alguna parte de la misma
                    public void onClick(DialogInterface dialog, int id) {           // Recuperamos los valores seleccinados por el usuario
                        if(sAcc.equals("U")) {
                            new TaskFinalizaServicio().execute(); // Ejecutamos el task para finalizar el servicio
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() { // Asignamos una accion que ejecutara el dialogo al dar clic sobre alguna parte de la misma
                    public void onClick(DialogInterface dialog, int id) {           // Recuperamos los valores seleccinados por el usuario
                        finish(); // Ejecutamos la opcion para finalizar la opcion actual
                    }
                });
        // Creamos la instancia del mensaje y lo mostramos
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private class TaskFinalizaServicio extends AsyncTask<Void, Void, JSONObject> {

        /**
         * A new dialog is created for each run, so every retry shows and dismisses its own.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActCalificacion.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.guardando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null on any exception, which onPostExecute handles as a connection error.
            JSONObject json = null;
            try {
                // Obtenemos todos los datos
                JSONParser jParser = new JSONParser();
                //Creamos elementos pares (nombre,valor) para mandar en la peticion
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                //Agregamos elementos que mandaremos en la distintas peticiones
                parametros.add(new BasicNameValuePair("nRegSer", String.valueOf(oVal.getRegSer())));
                // getRating returns a float, so four stars are sent as "4.0".
                parametros.add(new BasicNameValuePair("nCalSer", String.valueOf(rtbCalificacion.getRating())));
                // Sent as typed, and an empty comment is allowed.
                parametros.add(new BasicNameValuePair("sObsSer", edtObsSer.getText().toString()));
                // sTpoCal is always the fixed value "CLI" from this screen.
                parametros.add(new BasicNameValuePair("sTpoCal", "CLI"));
                //Se envia la calificacion del servicio
                json = jParser.getJSONFromURL(getString(R.string.svr) + "wscalificaservicio" + getString(R.string.sApiVer) + ".php", parametros);

            } catch (Exception e) {

            }
            return json;
        }


        protected void onPostExecute(JSONObject json) {
            try {
                pDialog.dismiss();
                // Any non-null response counts as success, and its contents are not checked.
                if (json!=null) {
                    Log.i(TAG, json.toString());
                    // The stored service id is reset to 0 before leaving.
                    oVal.setRegSer(0);
                    Intent intent = new Intent(ActCalificacion.this, RydeRenta.class);
                    startActivity(intent);
                    // Finishing after starting RydeRenta keeps Back from returning to the rating
                    // screen.
                    finish();
                }else{
                    dlgerrorconexion("U");
                }

            } catch (Exception ex) {
                //Capturamos el error cuando existe un problema en la comunicacion con el servidor
                dlgerrorconexion("U");

            }
        }
    }
}
