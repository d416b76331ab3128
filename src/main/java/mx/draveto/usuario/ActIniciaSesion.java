/*
 * Sign-in screen. clic_login copies the email and password fields into sEma and sPwd, which
 * TaskIniciarSesion posts to the sign-in script. On a "sesion" of "S" the task saves the client
 * number through ClsValidacion and restarts the app at ActSplash in a cleared task. On "N" it
 * shows the server's message. clic_olvido_constrasenia posts only the email to the password reset
 * script through TaskRestablece and shows the reply. A null reply or an exception opens
 * dlgerrorconexion with a code that picks which task Retry repeats.
 */
package mx.draveto.usuario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActIniciaSesion extends AppCompatActivity {
    private String TAG= ActIniciaSesion.class.getName();
    private EditText edtEma,edtPwd;
    /**
     * Written on the main thread just before a task starts and read in doInBackground, so a Retry
     * resends the values captured at the last click.
     */
    private String sEma,sPwd;
    private ClsValidacion oVal;
    /***INICIO EVENTOS MEMORIA ACTIVIDAD***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_inicia_sesion);
        edtEma= (EditText)findViewById(R.id.edtIniciaEmail);
        edtPwd= (EditText)findViewById(R.id.edtiniciaPassword);
        oVal= new ClsValidacion(this,getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /***FIN EVENTOS MEMORIA ACTIVIDAD***/

    /***EVENTOS DEL USUARIO***/
    public void clic_login(View sender){
        sEma=edtEma.getText().toString();
        sPwd=edtPwd.getText().toString();
        // Both fields only need to be non-empty; text made only of spaces counts as filled in.
        if(sEma.length() > 0 && sPwd.length() > 0){
            TaskIniciarSesion oSes= new TaskIniciarSesion();
            oSes.execute();
        }else{
            dlgDatosRequeridos();
        }
    }

    /**
     * Shows the server's rejection message, and its OK button only closes the dialog.
     */
    private void dlgNoExiste(String sMsj){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.app_name));
        builder.setMessage(sMsj);
        builder.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlgNoExiste= builder.create();
        dlgNoExiste.show();
    }

    /**
     * Public View handler that closes the sign-in screen.
     */
    public void cancelar (View sender ){
        this.finish();
    }

    private void dlgDatosRequeridos(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.app_name));
        builder.setMessage(this.getString(R.string.datosrequeridos));
        builder.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlgDatosRequeridos= builder.create();
        dlgDatosRequeridos.show();
    }

    /**
     * sAcc picks what Retry repeats: "I" signs in again with the current sEma and sPwd, "R" sends
     * the password reset again. Cancel closes the screen.
     */
    private void dlgerrorconexion(final String sAcc){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion).setTitle(R.string.app_name).setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               // Any code other than "R" repeats the sign-in, so "I" needs no
                               // check of its own.
                               if(sAcc.equals("R")){
                                   new TaskRestablece().execute();
                               }else{
                                   TaskIniciarSesion oInicia = new TaskIniciarSesion();
                                   oInicia.execute();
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

    public void clic_olvido_constrasenia(View sender){
        // length() here is the field's text length. sEma is refreshed only when the field is
        // non-empty, so the reset always uses the text currently shown.
        if(edtEma.length() > 0){
            sEma=edtEma.getText().toString();
            TaskRestablece oRest= new TaskRestablece();
            oRest.execute();
        }else{
            dlgEmailRequeridos();
        }
    }

    private void dlgEmailRequeridos(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.app_name));
        builder.setMessage(this.getString(R.string.email_requerido));
        builder.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlgEmailRequeridos= builder.create();
        dlgEmailRequeridos.show();
    }

    private void dlgMensaje(String sMsj){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.app_name));
        builder.setMessage(sMsj);
        builder.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dlgMensaje= builder.create();
        dlgMensaje.show();
    }
    /***FIN EVENTOS DEL USUARIO***/

    /***INICIO CLASES INTERNAS***/
    private class TaskIniciarSesion extends AsyncTask<Void, Void,JSONObject>{
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(ActIniciaSesion.this);
            pDialog.setTitle(ActIniciaSesion.this.getString(R.string.app_name));
            // Fixed text here, unlike the reset dialog, which takes its message from a string
            // resource.
            pDialog.setMessage("Iniciando Sesión...");
            pDialog.setIndeterminate(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(Void...params){
            JSONObject objJson= null;

            try{
                JSONParser objParse= new JSONParser();
                List<NameValuePair> nvpPar= new ArrayList<NameValuePair>();

                nvpPar.add(new BasicNameValuePair("sEma",sEma));
                nvpPar.add(new BasicNameValuePair("sPwd", sPwd));
                // sGcm goes out empty and sTpoDis as "A" on every sign-in.
                nvpPar.add(new BasicNameValuePair("sGcm", ""));
                nvpPar.add(new BasicNameValuePair("sTpoDis", "A"));

                objJson= objParse.getJSONFromURL(ActIniciaSesion.this.getString(R.string.svr) + "wsiniciosesion.php",nvpPar);

            }catch(Exception ex){

            }
            return objJson;
        }

        protected void onPostExecute(JSONObject objJson){
            try{
                // Closed first, so any dialog shown after it does not sit beneath the spinner.
                pDialog.dismiss();
                if(objJson != null){
                    // A missing "sesion" key throws, and the catch offers a Retry of the sign-in.
                    String sSes= objJson.getString("sesion");
                    // Values other than "S" or "N" end with the spinner closed and nothing else
                    // shown.
                    if(sSes.equals("S")){
                        JSONArray aUsu= objJson.getJSONArray("oUsu");
                        // For each user entry the client number is saved and ActSplash is started.
                        // An empty "oUsu" array leaves the user on this screen with no message.
                        for(int i=0;i<aUsu.length();i++){
                            JSONObject objUsu= aUsu.getJSONObject(i);
                            oVal.savCatCli(objUsu.getInt("nCli"));

                            Intent intInicia=  new Intent(ActIniciaSesion.this,ActSplash.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the
                            // splash does not return to sign-in or the entry screen.
                            intInicia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intInicia);

                            finish();
                        }

                    }else if(sSes.equals("N")){
                        dlgNoExiste(objJson.getString("message"));
                    }

                }else{
                    dlgerrorconexion("I");
                }
            }catch (Exception ex){
                dlgerrorconexion("I");
            }
        }
    }

    private class TaskRestablece extends AsyncTask<Void, Void,JSONObject>{
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(ActIniciaSesion.this);
            pDialog.setTitle(ActIniciaSesion.this.getString(R.string.app_name));
            pDialog.setMessage((ActIniciaSesion.this.getString(R.string.restableciendo_contrasenia)));
            pDialog.setIndeterminate(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(Void...params){
            JSONObject objJson= null;

            try{
                JSONParser objParse= new JSONParser();
                List<NameValuePair> nvpPar= new ArrayList<NameValuePair>();

                // The reset sends only the email; the password field is ignored.
                nvpPar.add(new BasicNameValuePair("sEma", sEma));

                objJson= objParse.getJSONFromURL(ActIniciaSesion.this.getString(R.string.svr) + "wsrestablecerpasswordusuario.php",nvpPar);

            }catch(Exception ex){

            }
            return objJson;
        }

        protected void onPostExecute(JSONObject objJson){
            try{
                pDialog.dismiss();
                if(objJson != null){
                        // The server's message is shown whatever the outcome, because no success
                        // flag is read from this reply.
                        dlgMensaje(objJson.getString("message"));
                }else{
                    // "R" makes Retry send the reset again instead of signing in.
                    dlgerrorconexion("R");
                }
            }catch (Exception ex){
                dlgerrorconexion("R");
            }
        }
    }
    /***FIN CLASES INTERNAS***/
}
