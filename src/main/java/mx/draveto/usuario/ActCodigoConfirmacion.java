/*
 * Confirms the user's mobile number with a PIN and then registers the user on the server. onCreate
 * reads the user from the Intent. If that user asks for verification, a verify client sends a PIN
 * to the number and the typed code is checked through comprobarcodigo; otherwise registration
 * starts at once. Both a verified PIN and the no-verification branch lead to siguiente, which runs
 * TaskRegistro. On a positive client id the task stores it and the push id through ClsValidacion,
 * then opens ActSplash in a fresh task. The single progress dialog pDlg is shown by the task and
 * dismissed both by the task and by verification error callbacks.
 */
package mx.draveto.usuario;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nexmo.sdk.NexmoClient;
import com.nexmo.sdk.core.client.ClientBuilderException;
import com.nexmo.sdk.verify.client.VerifyClient;
import com.nexmo.sdk.verify.event.UserObject;
import com.nexmo.sdk.verify.event.VerifyClientListener;
import com.nexmo.sdk.verify.event.VerifyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActCodigoConfirmacion extends AppCompatActivity {
    private String TAG = ActCodigoConfirmacion.class.getName();
    private EditText edtCodigo;
    /**
     * Set once in onCreate; read later by the verification request, by every registration attempt
     * and by the stored push id, so all retries send the same data.
     */
    private ClsUsuario oUsu;
    private ClsValidacion oVal;
    private String sGcm;
    private GoogleCloudMessaging oGcm;
    private Toolbar toolbar;
    private TextView txvError;
    /**
     * Stays null unless verification was requested and the client built without a
     * ClientBuilderException.
     */
    private VerifyClient verifyClient;
    /**
     * One non-cancelable dialog reused by every TaskRegistro run, so the user cannot leave the
     * screen while a request is pending.
     */
    private ProgressDialog pDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_act_codigo_confirmacion);

        txvError = (TextView)findViewById(R.id.txvError);
        edtCodigo = (EditText)findViewById(R.id.edtCodigo);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        oVal = new ClsValidacion(this,getApplicationContext());

        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which just finishes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDlg = new ProgressDialog(this);
        pDlg.setTitle(getString(R.string.app_name));
        pDlg.setMessage(getString(R.string.espere_un_momento));
        pDlg.setIndeterminate(false);
        pDlg.setCancelable(false);

        // The user object comes from the "oUsu" extra. It is dereferenced on the next line, so the
        // launching Intent must carry that extra.
        oUsu = (ClsUsuario)getIntent().getSerializableExtra("oUsu");

        txvError.setText("Hemos enviado un código de verificación al número: " + oUsu.getsCel() + "\n" +
                         "Esto puede tardar unos minutos, espera un momento por favor.");

        // verifyClient is created only on this branch. comprobarcodigo does nothing without it.
        if(oUsu.getbVerificar()) {
            createVerifyClient();
        }
        else{
            siguiente();
        }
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

    /**
     * Takes the tapped View and only delegates; the PIN check itself is in comprobarcodigo.
     */
    public void clic_comprobar(View v) {
        comprobarcodigo();
    }

    public void comprobarcodigo() {
        // With no PIN sent (no verification asked, or the client could not be built) there is
        // nothing to check.
        if(verifyClient == null) return;
        // Whitespace-only input counts as empty, but the text passed on is the raw field contents,
        // not the trimmed copy.
        if(edtCodigo.getText().toString().trim().length() > 0) {
            // The result arrives later through the listener: onUserVerified on a match, onError
            // otherwise.
            verifyClient.checkPinCode(edtCodigo.getText().toString());
        }
        else{
            showDialog(getString(R.string.codigo_requerido));
        }
    }

    /**
     * Builds the client from the app id and shared secret string resources. If the builder throws,
     * the message is shown and verifyClient remains null, so later code checks do nothing.
     */
    private void createVerifyClient() {
        final Context context = getApplicationContext();
        try {
            final NexmoClient verifyClientBase = new NexmoClient.NexmoClientBuilder()
                    .context(context)
                    .applicationId(getString(R.string.nexmo_MY_APP_ID))
                    .sharedSecretKey(getString(R.string.nexmo_MY_APP_SHARED_SECRET))
                    .build();
            verifyClient = new VerifyClient(verifyClientBase);

            verifyClient.addVerifyListener(new VerifyClientListener() {

                @Override
                public void onVerifyInProgress(VerifyClient verifyClient, UserObject user) {
                    Log.d(TAG, "onVerifyInProgress for number: " + user.getPhoneNumber());
                }

                @Override
                public void onUserVerified(VerifyClient verifyClient, UserObject user) {
                    // A verified PIN moves on to server registration.
                    siguiente();
                }

                @Override
                public void onError(VerifyClient verifyClient, VerifyError verifyError, UserObject user) {
                    pDlg.dismiss();
                    // After an error the client is kept, so the user can type another code and
                    // check again.
                    showDialog("onError: " + verifyError + " for number: " + user.getPhoneNumber());
                }

                @Override
                public void onException(IOException exception) {
                    pDlg.dismiss();
                }
            });
            // Asks for verification of the user's mobile number with country code "MX"; progress
            // is reported through onVerifyInProgress.
            verifyClient.getVerifiedUser("MX", oUsu.getsCel());
        } catch (ClientBuilderException e) {
            showDialog(e.getMessage());
        }

    }

    /**
     * Each call starts a new registration task; it is reached from the no-verification branch and
     * from a verified PIN.
     */
    public void siguiente(){
        new TaskRegistro().execute();
    }

    private class TaskRegistro extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            pDlg.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any exception while building or sending the request leaves this null, which
            // onPostExecute treats as a connection error.
            JSONObject json = null;

            try {
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("sNom", oUsu.getsNom()));
                pairs.add(new BasicNameValuePair("sApe", oUsu.getsApe()));
                pairs.add(new BasicNameValuePair("sEma", oUsu.getsEma()));
                pairs.add(new BasicNameValuePair("sCel", oUsu.getsCel()));
                pairs.add(new BasicNameValuePair("sPwd", oUsu.getsPwd()));
                pairs.add(new BasicNameValuePair("sGcm", oUsu.getsGcm()));
                pairs.add(new BasicNameValuePair("sTpoDis", "A"));
                pairs.add(new BasicNameValuePair("sVerCli", oUsu.getsVerCli()));

                // The endpoint name is appended to the server base URL held in the svr string
                // resource.
                json = jsonParser.getJSONFromURL(getString(R.string.svr) + "wsaltaregistro_v3.php", pairs);
            } catch (Exception e) {
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try{
                pDlg.dismiss();
                if(json != null) {
                    Log.i(TAG, json.toString());
                    // A missing "nNvo" or "sMsj" throws and lands in the catch below, which offers
                    // a retry.
                    int nNvo = json.getInt("nNvo");
                    String sMsj = json.getString("sMsj");
                    // A positive nNvo is the new client id; zero or negative means the server
                    // refused, and its message sMsj is shown as a toast while the screen stays
                    // open.
                    if (nNvo > 0) {
                        AppEventsLogger.newLogger(ActCodigoConfirmacion.this).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                        // The id and the push id are saved before leaving, since ActSplash is
                        // opened next.
                        oVal.savCatCli(nNvo);
                        oVal.storeRegistrationId(ActCodigoConfirmacion.this, oUsu.getsGcm());

                        Intent oIntent = new Intent(ActCodigoConfirmacion.this, ActSplash.class);
                        // NEW_TASK together with CLEAR_TASK makes ActSplash the only activity in a
                        // new task, so Back cannot return to this screen.
                        oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(oIntent);

                        finish();
                    } else {
                        Toast.makeText(ActCodigoConfirmacion.this, sMsj, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    dlgerrorconexion();
                }
            }catch(Exception ce){
                dlgerrorconexion();
            }
        }
    }

    /**
     * Retry runs a fresh TaskRegistro with the same oUsu; Cancel closes the screen. The dialog
     * cannot be dismissed any other way.
     */
    private void dlgerrorconexion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new TaskRegistro().execute();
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

    /**
     * The argument becomes the message body, not the title; the title is always the app name, and
     * the button only closes the dialog.
     */
    public void showDialog(String strTitulo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(strTitulo);
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the bar shows no menu items.
        return true;
    }
}
