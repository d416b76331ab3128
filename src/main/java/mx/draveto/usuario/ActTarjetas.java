/*
 * Lists the customer's saved cards from the server and lets a long press delete one. TaskTarjetas
 * fetches the list on every onResume, rebuilds the adapter and attaches the long-press handler. A
 * confirmed deletion stores the card in oTjcBor and runs TaskDeleteCard, which reloads the list on
 * success. Both tasks report failures through dlgerrorconexion, whose action code tells Retry
 * which task to repeat.
 */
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActTarjetas extends AppCompatActivity {

    private String TAG = ActTarjetas.class.getName();

    //Adaptadores
    private AdpTarjetas adpTarjetas;

    /**
     * Supplies the customer id, from getCatCli, that is sent with the card list request.
     */
    private ClsValidacion oVal;

    //LISTAS
    private ArrayList<ClsTarjeta> aTarjetas;
    // The card whose deletion was confirmed last, resent by the "D" retry.
    private ClsTarjeta oTjcBor;

    private Toolbar toolbar;
    private ListView lstTarjetas;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_tarjetas);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        oVal = new ClsValidacion(this,getApplicationContext());
        lstTarjetas = (ListView) findViewById(R.id.lstTarjetas);
    }

    @Override
    protected void onResume(){
        super.onResume();

        new TaskTarjetas().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_tarjetas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            // Opens the new-card screen; the list refreshes in onResume when the user returns.
            case R.id.action_new:
                Intent oInt = new Intent(ActTarjetas.this, ActAddTarjeta.class);
                startActivity(oInt);
                break;
        }

        // Every id, known or not, is reported as handled.
        return true;
    }

    /**
     * sAcc picks what Retry repeats: "G" reloads the list and "D" deletes oTjcBor again. Any other
     * value just closes the dialog. Cancel closes the whole screen.
     */
    private void dlgerrorconexion(final String sAcc) {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(sAcc.equals("G"))
                            new TaskTarjetas().execute();
                        else if(sAcc.equals("D"))
                            new TaskDeleteCard().execute(oTjcBor);

                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });

        adb.create().show();
    }

    /**
     * Loads the cards for the customer id from oVal. Each run creates and owns its own progress
     * dialog, so a reload started by a deletion and the deleting task never close each other's
     * dialog.
     */
    private class TaskTarjetas extends AsyncTask<Void, Void, JSONObject>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(ActTarjetas.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The empty object is always replaced, by the server's result or, when the request
            // throws, by null.
            JSONObject oRes = new JSONObject();;
            JSONParser jParser = null;

            try
            {
                jParser = new JSONParser();
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();

                parametros.add(new BasicNameValuePair("nCli",String.valueOf(oVal.getCatCli())));

                oRes = jParser.getJSONFromURL(getString(R.string.svr) + "wstarjetascliente.php",parametros);
            }
            catch(Exception ex) {
                oRes = null;
            }

            return oRes;
        }

        @Override
        protected void onPostExecute(JSONObject oRes) {
            JSONArray oTar;
            JSONObject oJs;
            ClsTarjeta oTjc;

            try {
                if (oRes != null) {
                    // A missing key or a wrong type anywhere in the reply throws, which closes the
                    // dialog and offers a "G" retry.
                    aTarjetas = new ArrayList<ClsTarjeta>();
                    Log.i(TAG, oRes.toString());

                    oTar = oRes.getJSONArray("tarjetas");

                    for(int i =0; i < oTar.length() ; i++){
                        oJs = oTar.getJSONObject(i);

                        oTjc = new ClsTarjeta(oJs.getInt("nTjc"),oJs.getInt("nCli"),oJs.getString("sTok"),
                                oJs.getString("sNum"),oJs.getString("sTpo"),oJs.getString("sMes"),
                                oJs.getString("sAni"),oJs.getString("sBen"));

                        aTarjetas.add(oTjc);
                    }

                    // A fresh adapter is set on each load instead of updating the old one, and the
                    // long-press handler is attached again each time.
                    adpTarjetas = new AdpTarjetas(ActTarjetas.this,aTarjetas);
                    lstTarjetas.setAdapter(adpTarjetas);

                    lstTarjetas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Declared final so the confirm button's listener can use the pressed
                            // card.
                            final ClsTarjeta oTjc = adpTarjetas.getItem(position);

                            android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(ActTarjetas.this);
                            dlg.setTitle("Importante");
                            dlg.setMessage("¿Acepta borrar la tarjeta seleccionada?");
                            dlg.setCancelable(false);
                            dlg.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Stored before the task starts, so a "D" retry after a
                                    // failure resends the same card.
                                    oTjcBor = oTjc;
                                    new TaskDeleteCard().execute(oTjc);
                                }
                            });
                            dlg.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            dlg.show();
                            // Returning false reports the long press as not consumed.
                            return false;
                        }
                    });
                } else {
                    dlgerrorconexion("G");

                }
                pDialog.dismiss();


            } catch (Exception ex) {
                pDialog.dismiss();
                dlgerrorconexion("G");
            }
        }
    }

    /**
     * Deletes one card, sending only its nTjc to the server.
     */
    private class TaskDeleteCard extends AsyncTask<ClsTarjeta, Void, JSONObject>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(ActTarjetas.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.borrandotarjeta));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(ClsTarjeta... params) {
            JSONObject oRes = new JSONObject();;
            JSONParser jParser = null;

            try
            {
                jParser = new JSONParser();
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                ClsTarjeta oTjc = params[0];

                parametros.add(new BasicNameValuePair("nTjc",String.valueOf(oTjc.getnTjc())));

                oRes = jParser.getJSONFromURL(getString(R.string.svr) + "wsdeltarjeta.php",parametros);
            }
            catch(Exception ex) {
                oRes = null;
            }

            return oRes;
        }

        @Override
        protected void onPostExecute(JSONObject oRes) {
            try {
                if (oRes != null) {
                    // nNvo 1 means the card was deleted, so a toast and a full reload follow. nNvo
                    // 0 shows the server's sMsj, and any other value shows nothing.
                    if(oRes.getInt("nNvo") == 1){
                        Toast.makeText(ActTarjetas.this,"Tarjeta eliminada",Toast.LENGTH_LONG).show();
                        // execute runs the new task's onPreExecute at once, so its dialog appears
                        // before this task's dialog is dismissed below.
                        new TaskTarjetas().execute();
                    }else if(oRes.getInt("nNvo") == 0){
                        Toast.makeText(ActTarjetas.this,oRes.getString("sMsj"),Toast.LENGTH_LONG).show();

                    }

                } else {
                    // Null means the request failed; Retry will resend oTjcBor.
                    dlgerrorconexion("D");

                }
                pDialog.dismiss();


            } catch (Exception ex) {
                pDialog.dismiss();
                dlgerrorconexion("D");
            }
        }
    }
}
