package mx.draveto.usuario;

import android.app.Activity;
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
import android.widget.Toast;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that turns the card data into a Conekta token and sends only that token and the
 * customer id to the server. The name field is prefilled from the profile.
 */
public class ActAddTarjeta extends AppCompatActivity {

    private String TAG = ActAddTarjeta.class.getName();

    private Toolbar toolbar;          // Declaracion del objeto de la clase Toolbar
    private ProgressDialog pDlg;      // Declaracion del objeto de la clase ProgressDialog
    private ClsValidacion oVal;       // Declaracion de la clase de validacion
    private ClsTarjeta oTar;          // Declaracion de la clase de tarjetas

    private EditText nameText;
    private EditText numberText;
    private EditText monthText;
    private EditText yearText;
    private EditText cvcText;

    private String sNom;
    private String sTjc;
    private String sMesExp;
    private String sAniExp;
    private String sCvv;

    /**
     * Kept so the anonymous token listener and the Conekta calls can reach the activity without a
     * qualified this.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_add_tarjeta);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
                                                                // Indicamos que se active en la toolbar la opcion para regresar al activity anterior
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDlg = new ProgressDialog(this);                        // Inicializamos por primera vez el objeto pDlg de tipo ProgressDialog
        pDlg.setTitle(getString(R.string.app_name));            // Asignamos un texto al titulo del progressdialog
        pDlg.setIndeterminate(false);                           // Indicamos al objeto pDlg si va a estar dando vueltas o si indicara alguna progreso
        pDlg.setCancelable(false);                              // Indicamos al objeto pDlg si se va a poder cancelar presionando el boton para atras
                                                                // Creamos un nuevo objeto llamado oVal de nuestra clase de validacion
        oVal = new ClsValidacion(ActAddTarjeta.this, getApplicationContext());

        nameText = (EditText) findViewById(R.id.nameText);      // Recuperamos el campo del nombre que viene en la tarjeta
        numberText = (EditText) findViewById(R.id.numberText);  // Recuperamos el campo del numero de tarjeta
        monthText = (EditText) findViewById(R.id.monthText);    // Recuperamos el campo del mes de vencimiento de la tarjeta
        yearText = (EditText) findViewById(R.id.yearText);      // Recuperamos el campo del año de vencimiento de la tarjeta
        cvcText = (EditText) findViewById(R.id.cvvText);        // Recuperamos el campo del cvv de la tarjeta

        // The profile result overwrites nameText when it arrives, replacing anything typed before
        // then.
        new TaskGetPerfil().execute();                          // Iniciamos el task para obtener la informacion de nuestro perfil
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Agregamos la opcion de poder regresar a la actividad anterior
            finish(); // Ejecutamos la opcion para cerrar la actividad actual
        }
        // Returns true for every item, so no item reaches the default handling.
        return true;
    }

    public void clic_registrar(View view) {
        tokenzartarjeta();
    }

    /**
     * All five fields are read again on each tap, so edits made after a failed attempt are picked
     * up.
     */
    public void tokenzartarjeta(){
        sNom = nameText.getText().toString();
        sTjc = numberText.getText().toString();
        sMesExp = monthText.getText().toString();
        sAniExp = yearText.getText().toString();
        sCvv = cvcText.getText().toString();

        // Only emptiness is checked, not trimmed content, so whitespace-only values pass. The
        // format of the number, month, year and CVV is not checked here.
        if (sNom.length()>0 && sTjc.length()>0 && sMesExp.length()>0 && sAniExp.length()>0 && sCvv.length()>0){
            pDlg.setMessage(getString(R.string.guardando)); // Asignamos un valor al mensaje de la barra de progreso
            // The dialog is dismissed only in the listener's catch block or in
            // TaskAddTarjeta.onPostExecute.
            pDlg.show();                                    // Indicamos que muestre el progresDailog

            // The public key and API version are set before every tokenization, and device data is
            // collected before the token is created.
            Conekta.setPublicKey(getString(R.string.keypublica));
            Conekta.setApiVersion("1.0.0");
            Conekta.collectDevice(activity);

            Card card = new Card(sNom, sTjc, sCvv, sMesExp, sAniExp);
            Token token = new Token(activity);

            // The listener is registered before token.create so the result has a receiver.
            token.onCreateTokenListener(new Token.CreateToken() {
                @Override
                public void onCreateTokenReady(JSONObject data) {
                    try {
                        // Only the customer id and the token id are kept; TaskAddTarjeta never
                        // sends the card number itself.
                        oTar = new ClsTarjeta();            // Creamos un nuevo objeto para la tarjeta
                        oTar.setnCli(oVal.getCatCli());     // Asignamos al objeto tarjeta el valor recuperado de la instancia catcli
                        // getString throws JSONException when the response has no "id" key, for
                        // example an error object. The catch then dismisses pDlg and shows the
                        // exception text.
                        oTar.setsTok(data.getString("id")); // Asignamos al objeto tarjeta el valor resultante del token

                        // Registration runs off the UI thread, and pDlg stays visible until its
                        // onPostExecute.
                        new TaskAddTarjeta().execute();
                    } catch (Exception ex){
                        pDlg.dismiss(); // Ocultamos el progressdaliog
                        Toast.makeText(ActAddTarjeta.this, ex.toString(), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "Error: " + ex.toString());
                    }
                }
            });

            token.create(card);
        }else{
            dlgDatosRequeridos();
        }
    }

    /**
     * JSONObject.quote escapes quotes and backslashes, so a name containing " cannot break the
     * literal. The name is not trimmed but the other fields are. Returns null if parsing fails.
     */
    public JSONObject getDatos() {
        JSONObject jsonObject = null;
        try {
            //Creamos un JsonObject; los valores se escapan para no romper el JSON
            jsonObject = new JSONObject("{"
                    + "'card':{"
                    + "'name': " + JSONObject.quote(String.valueOf(nameText.getText())) + ","
                    + "'number': " + JSONObject.quote(String.valueOf(numberText.getText()).trim()) + ","
                    + "'exp_month': " + JSONObject.quote(String.valueOf(monthText.getText()).trim()) + ","
                    + "'exp_year': " + JSONObject.quote(String.valueOf(yearText.getText()).trim()) + ","
                    + "'cvc': " + JSONObject.quote(String.valueOf(cvcText.getText()).trim())
                    + "}}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * sAcc chooses what the retry button repeats: "I" repeats card registration and "P" repeats
     * the profile load. Any other value repeats nothing. Cancel always closes the activity.
     */
    private void dlgerrorconexion(final String sAcc) {
        // Mostramos un dialogo para informar que ocurrio un error en la comunicacion con el servidor
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.errordeconexion)                     // Asignamos el mensaje que va a mostrar el dialogo
                .setTitle(R.string.app_name)                                        // Asignamos un titulo al dialogo
                .setCancelable(false)                                               // Indicamos si se puede cancelar el dialogo al dar clic sobre alguna parte de la misma
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() { // Asignamos una accion que ejecutara el dialogo al dar clic sobre alguna parte de la misma
                    public void onClick(DialogInterface dialog, int id) {           // Recuperamos los valores seleccinados por el usuario
                        // This path shows pDlg itself because TaskAddTarjeta.onPreExecute is
                        // empty. TaskGetPerfil shows it in its own onPreExecute.
                        if(sAcc.equals("I")) {
                            pDlg.setMessage(getString(R.string.guardando)); // Asignamos un valor al mensaje de la barra de progreso
                            pDlg.show();                                    // Indicamos que muestre el progresDailog
                            // The retry reuses oTar from the last token and does not tokenize the
                            // card again.
                            new TaskAddTarjeta().execute(); // Ejecutamos el task para registrar la tarjeta
                        }else if(sAcc.equals("P")){
                            new TaskGetPerfil().execute(); // Ejecutamos el task para obtener el perfil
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

    /**
     * Shown when any field is empty. The button only closes the dialog and leaves the form as it
     * was.
     */
    private void dlgDatosRequeridos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));

        builder.setMessage(getString(R.string.datosrequeridos));
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() { // Creamos el dialogo con la accion por usar cuando se haya dado clic sobre el boton del mismo

            @Override
            public void onClick(DialogInterface dialog, int id) { // Ejecutamos las acciones cuando se haya seleccionado alguna de las opciones del dialogo
            }
        });

        // get reference to the alert from builder
        AlertDialog alert = builder.create();
        // show it
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the Up arrow.
        return true;
    }

    /*Inicia la clase para Registrar la tarjeta del usuario*/
    private class TaskAddTarjeta extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns null on any exception, and onPostExecute treats that as a connection error.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            try {
                // Obtenemos todos los datos
                JSONParser jParser = new JSONParser();
                //Creamos elementos pares (nombre,valor) para mandar en la peticion
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                //Agregamos elementos que mandaremos en la distintas peticiones
                parametros.add(new BasicNameValuePair("nCli", String.valueOf(oTar.getnCli())));
                // getsTok holds the token id taken from onCreateTokenReady.
                parametros.add(new BasicNameValuePair("sTokCar", String.valueOf(oTar.getsTok())));
                //Se envia la id del usuario
                json = jParser.getJSONFromURL(getString(R.string.svr) + "wsaddtarjeta.php", parametros);

            } catch (Exception e) {

            }
            return json;
        }


        protected void onPostExecute(JSONObject json) {
            try {
                pDlg.dismiss();

                if (json != null) {

                    Log.i(TAG, json.toString());
                    //Si se realizo de manera correcta la petición seguimos con el proceso
                    int nNvo = json.getInt("nNvo");
                    String sMsj = json.getString("sMsj");

                    // Zero or a negative value shows the server's sMsj and keeps the form open so
                    // the data can be corrected.
                    if (nNvo > 0){ // Si el valor es superior a 0 indicara que la tarjeta fue agregada con exito
                        finish(); // Cerrando la actividad
                    }else{
                        // En caso contrario mostramos el mensaje recibido del servidor
                        Toast.makeText(ActAddTarjeta.this, sMsj, Toast.LENGTH_LONG).show();
                    }
                } else {
                    dlgerrorconexion("I");
                }


            } catch (Exception ex) {
                //Capturamos el error cuando existe un problema en la comunicacion con el servidor
                dlgerrorconexion("I");

            }
        }
    }

    /**
     * Loads the profile for oVal.getCatCli() to prefill the card holder name.
     */
    private class TaskGetPerfil extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDlg.setMessage(getString(R.string.obteniendoinformacion)); // Asignamos un valor al mensaje de la barra de progreso
            pDlg.show();                                  // Indicamos que muestre el progresDailog
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Starts as an empty object rather than null. If the request throws, json stays empty,
            // getJSONArray then throws, and the catch shows the connection dialog. A null from
            // getJSONFromURL goes to the else branch instead.
            JSONObject json = new JSONObject();
            try {
                // Obtenemos todos los datos por enviar al servidor
                JSONParser jParser = new JSONParser();
                //Creamos elementos pares (nombre,valor) para mandar en la peticion
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                //Agregamos elementos que mandaremos en la distintas peticiones
                parametros.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                //Se envia la id del usuario
                json = jParser.getJSONFromURL(getString(R.string.svr) + "wsperfil.php", parametros);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }


        protected void onPostExecute(JSONObject json) {
            try {
                pDlg.dismiss(); // Ocultamos el progressdaliog

                if (json != null) {
                    Log.i(TAG, json.toString());

                    // Recuperamos el arrar de aperfil del jsonobjet json
                    JSONArray aPerfil = json.getJSONArray("aPerfil");

                    // Each element overwrites nameText, so the last one wins. An empty array
                    // leaves the field unchanged.
                    for (int i = 0; i < aPerfil.length(); i++) { // Recuperando con un ciclo for todos los valores del jsonarray
                        JSONObject oPer = aPerfil.getJSONObject(i); // Recuperando el objeto JSON

                        String sNom = oPer.getString("sNom"); // Recuperando el nombre del objeto JSON
                        String sApe = oPer.getString("sApe"); // Recuperando el apellido del objeto JSON

                        // For example, sNom "Ana" and sApe "Ruiz" give "Ana Ruiz".
                        nameText.setText(sNom + " " + sApe); // Indicando a nuestro objeto tipo EditText la informacion recuperada del objeto JSON
                    }

                } else {
                    dlgerrorconexion("P");
                }
            } catch (Exception ex) {
                //Capturamos el error cuando existe un problema en la comunicacion con el servidor
                dlgerrorconexion("P");
            }
        }

    }
}
