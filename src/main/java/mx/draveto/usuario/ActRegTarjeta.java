/*
 * Final sign-up step: it turns card data into a Conekta token and registers the user through
 * wsaltaregistro.php. clic_registrar shows the progress dialog and reads the stored GCM
 * registration id; when that id is empty, it registers the device in the background before
 * tokenizing. The token callback stores the token id in the ClsUsuario received under the extra
 * "oUsu" and starts TaskRegistro. When nNvo > 0, it saves the client number and GCM id and
 * restarts at ActSplash in a fresh task. Incomplete card fields offer sign-up without a card, and
 * network failures offer a retry.
 */
package mx.draveto.usuario;

import android.app.Activity;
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
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActRegTarjeta extends AppCompatActivity
{

    private EditText nameText;
    private EditText numberText;
    private EditText monthText;
    private EditText yearText;
    private EditText cvcText;
    private ClsValidacion oVal;
    private ClsUsuario oUsu;
    private ProgressDialog pDlg;
    private Toolbar toolbar;
    private GoogleCloudMessaging oGcm;
    /**
     * sGcm is shared by clic_registrar, getRegId and TaskRegistro, which stores it after a
     * successful sign-up.
     */
    private String sGcm, sTjc, sNom, sMesExp, sAniExp, sCvv, TAG = ActRegTarjeta.class.getName();
    /**
     * Set from resources in onCreate and passed to GCM register as the sender number.
     */
    private String PROJECT_NUMBER = "";
    /**
     * Gives anonymous classes access to the activity, since this inside them is the inner object.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reg_tarjeta);
        PROJECT_NUMBER = getString(R.string.numberproject);
        Bundle oBun = getIntent().getExtras();
        // The starting intent must carry a serializable ClsUsuario under "oUsu"; without extras,
        // getExtras returns null and this line throws.
        oUsu = (ClsUsuario) oBun.getSerializable("oUsu");
        oVal = new ClsValidacion(this, getApplicationContext());
        nameText = (EditText) findViewById(R.id.nameText);
        numberText = (EditText) findViewById(R.id.numberText);
        monthText = (EditText) findViewById(R.id.monthText);
        yearText = (EditText) findViewById(R.id.yearText);
        cvcText = (EditText) findViewById(R.id.cvvText);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A single dialog is reused: clic_registrar shows it, and error paths or TaskRegistro's
        // result dismiss it.
        pDlg = new ProgressDialog(this);
        pDlg.setTitle(getString(R.string.app_name));
        pDlg.setMessage(getString(R.string.guardando));
        pDlg.setIndeterminate(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void clic_registrar(View v)
    {
        // The dialog stays up across GCM registration, tokenization and the sign-up request.
        pDlg.show();
        sGcm = oVal.getRegistrationId(ActRegTarjeta.this);
        oUsu.setsGcm(sGcm);
        // An empty stored id means the device has no GCM registration yet.
        if (sGcm.equals(""))
            getRegId();
        else
            tokenzartarjeta();
    }

    public void getRegId()
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String sNvoMsj = "";
                try
                {
                    // The GCM instance is created lazily and kept in oGcm for later calls.
                    if (oGcm == null)
                        oGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    // register blocks on the network; on IOException sGcm keeps its previous
                    // value, and onPostExecute still goes on to tokenization.
                    sGcm = oGcm.register(PROJECT_NUMBER);
                    if(!sGcm.equals(""))
                    {
                        // This message is returned but onPostExecute ignores it.
                        sNvoMsj = "Device registered, registration ID=" + sGcm;
                        Log.i("GCM", "Device registered");
                    }
                }
                catch (IOException ex)
                {
                    sNvoMsj = "Error :" + ex.getMessage();
                }
                return sNvoMsj;
            }
            @Override
            protected void onPostExecute(String msg)
            {
                // Copied again because register may have replaced the value set in clic_registrar.
                oUsu.setsGcm(sGcm);
                tokenzartarjeta();
            }
        }.execute(null, null, null);

    }

    public void tokenzartarjeta()
    {
        sNom = String.valueOf(nameText.getText());
        sTjc = String.valueOf(numberText.getText());
        sMesExp = String.valueOf(monthText.getText());
        sAniExp = String.valueOf(yearText.getText());
        sCvv = String.valueOf(cvcText.getText());
        // Only emptiness is checked here; any field left blank leads to the no-card dialog instead
        // of tokenization.
        if(sNom.length() > 0 && sTjc.length() > 0 && sMesExp.length() > 0 && sAniExp.length() > 0 && sCvv.length() > 0)
        {
            // The public key, API version and device data are set on every attempt, before the
            // token is created.
            Conekta.setPublicKey(getString(R.string.keypublica));
            Conekta.setApiVersion("1.0.0");
            Conekta.collectDevice(activity);
            // The Card constructor takes name, number, cvc, month and year in that order.
            Card card = new Card(sNom, sTjc,sCvv,sMesExp,sAniExp);
            Token token = new  Token(activity);
            // The callback receives the response JSON; without an "id" field, getString throws and
            // the catch shows the exception text.
            token.onCreateTokenListener(new Token.CreateToken()
            {
                @Override
                public void onCreateTokenReady(JSONObject data)
                {
                    try
                    {
                        // Obtengo el ID del token
                        oUsu.setsTjc(data.getString("id"));
                        // Continuar con el alta de registro
                        new TaskRegistro().execute();
                    }
                    catch (Exception e)
                    {
                        pDlg.dismiss();
                        String error = e.toString();
                        Toast.makeText(ActRegTarjeta.this, error,Toast.LENGTH_SHORT).show();
                        // Clears the token so that a later attempt doesn't send a stale value.
                        oUsu.setsTjc("");
                    }
                }
            });
            // Starts the token request; the listener above runs once it completes.
            token.create(card);
        }
        else
            dlgaltasintarjeta();
    }

    /**
     * Builds {"card": {name, number, exp_month, exp_year, cvc}} from the fields, trimming all
     * values except the name; returns null if a put fails.
     */
    public JSONObject getDatos()
    {
        JSONObject jsBody = null;
        try
        {
            JSONObject jsCard = new JSONObject();
            jsCard.put("name", String.valueOf(nameText.getText()));
            jsCard.put("number", String.valueOf(numberText.getText()).trim());
            jsCard.put("exp_month", String.valueOf(monthText.getText()).trim());
            jsCard.put("exp_year", String.valueOf(yearText.getText()).trim());
            jsCard.put("cvc", String.valueOf(cvcText.getText()).trim());
            jsBody = new JSONObject();
            jsBody.put("card", jsCard);
        } catch (JSONException e)
        {
            e.printStackTrace();
            jsBody = null;
        }
        return jsBody;
    }

    private class TaskRegistro extends AsyncTask<Void, Void, JSONObject>
    {
        /**
         * No dialog of its own; pDlg from clic_registrar is still showing.
         */
        @Override
        protected void onPreExecute() {}

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject jsoRegistro = null;
            try
            {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                // All values come from oUsu rather than the screen; sGcm and sTjc were set
                // earlier, and sTjc is empty for sign-up without a card.
                parametros.add(new BasicNameValuePair("sNom", oUsu.getsNom()));
                parametros.add(new BasicNameValuePair("sApe", oUsu.getsApe()));
                parametros.add(new BasicNameValuePair("sEma", oUsu.getsEma()));
                parametros.add(new BasicNameValuePair("sCel", oUsu.getsCel()));
                parametros.add(new BasicNameValuePair("sPwd", oUsu.getsPwd()));
                parametros.add(new BasicNameValuePair("sGcm", oUsu.getsGcm()));
                parametros.add(new BasicNameValuePair("sTjc", oUsu.getsTjc()));
                // Any exception is swallowed and leaves null, which leads to the retry dialog.
                jsoRegistro = jParser.getJSONFromURL(getString(R.string.svr) + "wsaltaregistro.php", parametros);
            } catch (Exception e){}
            return jsoRegistro;
        }
        @Override
        protected void onPostExecute(JSONObject jsoRespuesta)
        {
            try
            {
                pDlg.dismiss();
                if (jsoRespuesta != null)
                {
                    Log.i(TAG, jsoRespuesta.toString());
                    // nNvo is the new client number: above 0 means registered, otherwise sMsj
                    // holds the server's explanation.
                    int nNvo = jsoRespuesta.getInt("nNvo");
                    String sMsj = jsoRespuesta.getString("sMsj");
                    if(nNvo > 0) // Registrado
                    {
                        //Guardar el id autoincrementado en el celular
                        oVal.savCatCli(nNvo);
                        //Guardar el id de google cloud messaging
                        oVal.storeRegistrationId(ActRegTarjeta.this, sGcm);
                        // Iniciar la pantalla de bienvenida
                        Intent oInt = new Intent(ActRegTarjeta.this, ActSplash.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back can't
                        // return to the sign-up screens.
                        oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(oInt);
                        finish();
                    }
                    else
                        Toast.makeText(ActRegTarjeta.this, sMsj, Toast.LENGTH_LONG).show();
                }
                else
                    dlgerrorconexion();

            }
            catch (Exception e)
            {
                dlgerrorconexion();
            }
        }
    }

    /**
     * Retry reruns only TaskRegistro with the token and GCM id already stored in oUsu; Cancel
     * closes the screen.
     */
    private void dlgerrorconexion()
    {
        AlertDialog.Builder alb = new AlertDialog.Builder(this);
        alb.setMessage(R.string.errordeconexion).setTitle(R.string.app_name).setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                new TaskRegistro().execute();
                            }
                        }
                )
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                            }
                        }
                );
        AlertDialog alt = alb.create();
        alt.show();
    }

    /**
     * Shown when card fields are incomplete. Accepting clears the token and registers without a
     * card; cancelling dismisses the progress dialog so the user can fill in the fields.
     */
    private void dlgaltasintarjeta()
    {
        AlertDialog.Builder alb = new AlertDialog.Builder(this);
        alb.setMessage(R.string.altasintarjeta).setTitle(R.string.app_name).setCancelable(false)
                .setPositiveButton(R.string.aceptar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                oUsu.setsTjc("");
                                new TaskRegistro().execute();
                            }
                        }
                )
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                pDlg.dismiss();
                            }
                        }
                );
        AlertDialog alt = alb.create();
        alt.show();
    }
}
