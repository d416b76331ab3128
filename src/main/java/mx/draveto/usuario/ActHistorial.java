/*
 * Shows the signed-in client's service history in a list. onCreate wires up the toolbar and list,
 * builds the ClsValidacion helper, then starts TaskGetHistorial. The task posts the client number
 * kept by that helper to the server's history script off the main thread. Back on the main thread
 * it turns the "servicios" array into ClsVistas items for an AdpHistorial adapter. A null reply or
 * any parse exception closes the progress dialog and opens dlgerrorconexion, whose Retry starts a
 * new task and whose Cancel closes the screen.
 */
package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActHistorial extends AppCompatActivity {
    private String TAG= ActHistorial.class.getName();
    private Toolbar toolbar;
    private ListView lstHistorial;
    /**
     * Replaced by a new list on each load that returns at least one service, and stays null until
     * then.
     */
    private ArrayList<ClsVistas> aServicios;
    private AdpHistorial adpServicios;
    private ClsValidacion oVal;
    /*** INICIO METODOS PROPIOS DEL LIFE CYCLE ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_historial);
        lstHistorial= (ListView)findViewById(R.id.lstHistorial);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must exist before the task starts, because doInBackground reads the client number from
        // it.
        oVal= new ClsValidacion(ActHistorial.this,getApplicationContext());
        TaskGetHistorial oHist= new TaskGetHistorial();
        oHist.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar carries only the up arrow enabled above.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than the up arrow goes to the superclass, and up simply closes the
        // screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /***FIN METODOS PROPIOS DEL LIFE CYCLE ***/

    /***INICIO CLASES INTERNAS ***/
    private class TaskGetHistorial extends AsyncTask<Void, Void, JSONObject>{
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute(){
            // Each task, including one started by Retry, owns its own dialog, so a dismiss only
            // closes the dialog of its own run.
            pDialog = new ProgressDialog(ActHistorial.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params){
            // Stays null when the request throws, and onPostExecute treats null as a connection
            // error.
            JSONObject objJson= null;

            try{
                JSONParser objParser = new JSONParser();

                List<NameValuePair> nvpPar = new ArrayList<NameValuePair>();

                nvpPar.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                // The URL is the svr string resource with the script name appended directly, so
                // that resource has to end where a path can follow.
                objJson = objParser.getJSONFromURL(getString(R.string.svr) + "wshistorialservicios.php", nvpPar);

            }catch (Exception ex){

            }
            return objJson;
        }

        @Override
        protected void onPostExecute(JSONObject objJson){

            try{
                if(objJson != null){
                    // A missing key or a non-boolean value throws, which lands in the catch and
                    // shows the connection error dialog.
                    Boolean lOk= objJson.getBoolean("sucess");
                    // When the flag is false, neither branch runs and only the progress dialog
                    // closes, so any list shown before stays on screen.
                    if(lOk){
                        JSONArray aServ= objJson.getJSONArray("servicios");
                        // An empty array shows the server's message as a toast and leaves the
                        // current adapter, if any, in place.
                        if(aServ.length() > 0){
                            aServicios= new ArrayList<ClsVistas>();
                            JSONObject objSer;
                            ClsVistas oVis;
                            // Every getter throws on a missing key or a wrong type, so one bad
                            // entry drops the whole batch and shows the error dialog.
                            for(int i= 0; i< aServ.length(); i ++){
                                objSer= aServ.getJSONObject(i);

                                oVis= new ClsVistas();
                                oVis.setnSer(objSer.getInt("nSer"));
                                oVis.setnCli(objSer.getInt("nCli"));
                                oVis.setsNomVeh(objSer.getString("sNomVeh"));
                                oVis.setsModVeh(objSer.getString("sModVeh"));
                                oVis.setsImgVeh(objSer.getString("sImgVeh"));
                                oVis.setsImgCho(objSer.getString("sImgCho"));
                                oVis.setdFecSer(objSer.getString("dFecSer"));
                                oVis.setsHraSer(objSer.getString("sHraSer"));
                                oVis.setdImpSer(objSer.getString("dImpSer"));
                                oVis.setdLatOri(objSer.getDouble("dLatOri"));
                                oVis.setdLonOri(objSer.getDouble("dLonOri"));
                                oVis.setdLatDes(objSer.getDouble("dLatDes"));
                                oVis.setdLonDes(objSer.getDouble("dLonDes"));
                                oVis.setsCodSer(objSer.getString("sCodSer"));

                                aServicios.add(oVis);
                            }
                            // The adapter is set only after all entries have parsed, so the list
                            // never shows a partial batch.
                            adpServicios= new AdpHistorial(ActHistorial.this,aServicios);
                            lstHistorial.setAdapter(adpServicios);
                        }else{
                            String sMsj= objJson.getString("message");

                            Toast.makeText(ActHistorial.this,sMsj, Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    dlgerrorconexion("G");
                }
                // Reached after both the success path and the null path, so the dialog closes
                // whichever way the reply went.
                pDialog.dismiss();
            }catch(Exception ex){
                pDialog.dismiss();
                dlgerrorconexion("G");
            }
        }
    }
    /*** FIN CLASES INTERNAS ***/

    /*** INICIO METODOS PROPIOS ***/

    private void dlgerrorconexion(final String sAcc){
        // sAcc "G" makes Retry load the history again, and any other value leaves Retry with
        // nothing to do but close the dialog. Because setCancelable(false) is set, the user has to
        // pick Retry or Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion).setTitle(R.string.app_name).setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (sAcc.equals("G")) {
                                    TaskGetHistorial obj= new TaskGetHistorial();
                                    obj.execute();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*** FIN METODOS PROPIOS ***/
}
