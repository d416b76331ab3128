/*
 * Shows the saved favorites of the client given by oVal.getCatCli() in a list, and lets the user
 * delete one by long-pressing it. TaskGetFavoritos posts the client number to wsgetfavoritos.php
 * and fills the list through an AdpFavorito. A confirmed long press stores the chosen favorite in
 * the oFav field and runs TaskDeleteFavorito, which posts its nFav to wsdeletefavorito.php and, on
 * success, reruns the load. Network or parsing failures go to dlgerrorconexion, whose Retry reruns
 * the load ("G") or the delete of the oFav field ("D"), and whose Cancel closes the screen.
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

public class ActFavorito extends AppCompatActivity {

    private ClsValidacion oVal;
    /**
     * Replaced by a new list on every load response, so each reload starts from scratch and never
     * appends to the previous rows.
     */
    private ArrayList<ClsFavorito> aFavorito;
    private AdpFavorito adpFavorito;
    private ListView lstFavorito;
    /**
     * Shared by parsing, the delete confirmation and the retry dialog: the parse loop leaves it on
     * the last favorite read, and a confirmed delete overwrites it with the chosen one, which is
     * what a "D" retry resends.
     */
    private ClsFavorito oFav;

    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_favorito);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lstFavorito = (ListView)findViewById(R.id.listFavorito);
        // Must be created before the task starts, because doInBackground reads oVal.getCatCli() to
        // build the request.
        oVal = new ClsValidacion(this,getApplicationContext());

        // The first load starts as soon as the views exist; the list has no adapter until
        // onPostExecute sets one.
        TaskGetFavoritos oTask = new TaskGetFavoritos();
        oTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads favorites off the main thread; a new instance is created for every run because an
     * AsyncTask can execute only once.
     */
    private class TaskGetFavoritos extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() { // Displays the progress dialog while executing the task
            pDialog = new ProgressDialog(ActFavorito.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            // Not cancelable, so the user cannot interact until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(Void... arg0) { // Requests the client's favorites from the server
            JSONObject jObj = new JSONObject();
            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The request carries only the client number, as the form field nCli.
                params.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                jObj = jParser.getJSONFromURL(getString(R.string.svr) + "wsgetfavoritos.php", params);
            } catch (Exception e) {
                // Any exception becomes null, which onPostExecute treats as a connection error.
                jObj = null;
            }
            return jObj;
        }

        protected void onPostExecute(JSONObject jObj) { // Check for success tag
            try {
                // Dismiss the progress dialog after receiving data from API
                pDialog.dismiss();

                if (jObj != null) {

                    aFavorito = new ArrayList<ClsFavorito>();
                        // The key "sucess" must be present in the response; if it is absent,
                        // getBoolean throws and the catch shows the retry dialog. A false flag
                        // leaves the list with whatever adapter it already had.
                        if (jObj.getBoolean("sucess")) {
                            JSONArray jsonMainNode = jObj.getJSONArray("favoritos");
                            if (jsonMainNode.length() > 0) {
                                // Each entry must carry all six fields with the right types; one
                                // bad value throws and sends the whole load to the error dialog.
                                for (int i = 0; i < jsonMainNode.length(); i++) {
                                    JSONObject json_Service = jsonMainNode.getJSONObject(i);
                                    // Storing the json item in the variable
                                    oFav = new ClsFavorito();
                                    oFav.setnCli(json_Service.getInt("nCli"));
                                    oFav.setnFav(json_Service.getInt("nFav"));
                                    oFav.setsDes(json_Service.getString("sDes"));
                                    oFav.setnLat(json_Service.getDouble("nLat"));
                                    oFav.setnLon(json_Service.getDouble("nLon"));
                                    oFav.setsDir(json_Service.getString("sDir"));

                                    //Adding data into Array List
                                    aFavorito.add(oFav);


                                }
                                // A fresh adapter on every load, so after a delete the reload
                                // drops the removed row.
                                adpFavorito = new AdpFavorito(ActFavorito.this, aFavorito);
                                lstFavorito.setAdapter(adpFavorito);

                                // Attached again on every non-empty load; setting it replaces the
                                // previous listener.
                                lstFavorito.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {

                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                                   View arg1, int index, long arg3) {
                                        // Captured as final so the dialog callbacks act on the row
                                        // that was pressed, even if the adapter changes before the
                                        // user answers.
                                        final ClsFavorito oFav = adpFavorito.getItem(index);

                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActFavorito.this);
                                        builder.setTitle("Importante");
                                        builder.setMessage("¿Desea Borrar de su Lista de Favoritos?");
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Remember the selected favorite so a retry deletes the same one
                                                ActFavorito.this.oFav = oFav;
                                                TaskDeleteFavorito oTaskDelFav = new TaskDeleteFavorito();
                                                oTaskDelFav.execute(oFav);
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.show();

                                        // Returns false, so the long click is reported as not
                                        // consumed.
                                        return false;
                                    }
                                });


                            }else{
                                // An empty response still sets an adapter over the empty list, so
                                // deleting the last favorite clears its row.
                                adpFavorito = new AdpFavorito(ActFavorito.this, aFavorito);
                                lstFavorito.setAdapter(adpFavorito);

                            }
                        }
                }else{
                    // Null means doInBackground caught an exception.
                    dlgerrorconexion("G");
                }

            }catch(Exception e){
                dlgerrorconexion("G");
            }


        }
    }

    /**
     * Takes the favorite to delete as its parameter; only oFav[0] is used.
     */
    private class TaskDeleteFavorito extends AsyncTask<ClsFavorito, Void, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() { // Displays the progress dialog while executing the task
            pDialog = new ProgressDialog(ActFavorito.this);
            pDialog.setTitle(ActFavorito.this.getString(R.string.app_name));
            pDialog.setMessage(ActFavorito.this.getString(R.string.borrandofavorito));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(ClsFavorito... oFav) { // Asks the server to delete the favorite
            JSONObject jObj = new JSONObject();

            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The request carries only the favorite number, nFav.
                params.add(new BasicNameValuePair("nFav",String.valueOf(oFav[0].getnFav())));
                jObj = jParser.getJSONFromURL(getString(R.string.svr) + "wsdeletefavorito.php",params);

            } catch (Exception e) {
                jObj = null;
            }
            return jObj;
        }

        protected void onPostExecute(JSONObject jObj) { // Check for success tag
            try {
                pDialog.dismiss();
                if (jObj !=null){
                    if (jObj.getBoolean("sucess")){
                        Toast.makeText(ActFavorito.this, "Favorito eliminado", Toast.LENGTH_LONG).show();
                        // Reloads from the server instead of removing the row locally, so the list
                        // matches what the server now holds.
                        TaskGetFavoritos oTaskGetFav = new TaskGetFavoritos();
                        oTaskGetFav.execute();
                    }else if(jObj.getBoolean("sucess")==false){
                        // On a false flag the server's message is shown and the list is not
                        // reloaded.
                        Toast.makeText(ActFavorito.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }else
                    dlgerrorconexion("D");
            }catch(Exception e){
                dlgerrorconexion("D");
            }
        }
    }

    /////Función para emitir mensaje de error de conexión y reintentar la operación/////
    private void dlgerrorconexion(final String sAcc) {
        // sAcc chooses what Retry reruns: "G" reloads and "D" repeats the delete of the oFav
        // field; any other value makes Retry only close the dialog. Cancel finishes the activity.
        // The dialog cannot be dismissed with Back, so the user must pick one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if(sAcc.equals("G")){
                                    TaskGetFavoritos oTask = new TaskGetFavoritos();
                                    oTask.execute();
                                }else if (sAcc.equals("D")){
                                    TaskDeleteFavorito oDel = new TaskDeleteFavorito();
                                    oDel.execute(oFav);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returns true without inflating anything, so the activity adds no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
