/*
 * Collects a star rating and a comment for a rental and sends them to the server. onCreate takes
 * the rental id nLlamada from the Intent extras. clic_calificar copies the rating bar and comment
 * into fields, then TaskFinalizaServicio posts them with type "C". A confirmed save closes the
 * screen, a refusal shows the server's message, and a connection or parsing failure shows a dialog
 * whose accept button resends the same values.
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
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActComentarioRenta extends AppCompatActivity{
    private String TAG = ActComentarioRenta.class.getName();
    /**
     * Keeps its default of 0 when the Intent has no extras, and that 0 is then sent as the rental
     * id.
     */
    private int nLlamada;
    /**
     * Both values are copied on the UI thread before the task starts, so retries resend what was
     * captured, not the current widget state.
     */
    private float calificacion;
    private String comentario;
    private RatingBar rtbCalificacion;
    private EditText edtObsSer;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentario_renta);

        rtbCalificacion = (RatingBar)findViewById(R.id.rtbCalificacion);
        edtObsSer       = (EditText)findViewById(R.id.edtObsSer);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // A missing "nLlamada" key also yields 0.
            nLlamada = extras.getInt("nLlamada");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void clic_calificar(View view) {
        calificacion = rtbCalificacion.getRating();
        comentario   = edtObsSer.getText().toString();

        new TaskFinalizaServicio().execute();
    }

    private class TaskFinalizaServicio extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ActComentarioRenta.this);
            pDialog.setTitle(R.string.app_name);
            pDialog.setMessage(getString(R.string.guardando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json       = null;

            try {
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("nLlamada", String.valueOf(nLlamada)));
                // The float rating goes as text, e.g. three and a half stars becomes "3.5" and no
                // stars "0.0".
                pairs.add(new BasicNameValuePair("calificacion", String.valueOf(calificacion)));
                pairs.add(new BasicNameValuePair("comentario", comentario));
                // Every request from this screen carries the fixed type "C".
                pairs.add(new BasicNameValuePair("sTipo", "C"));

                json = jsonParser.getJSONFromURL(getString(R.string.svr)+"wscalificarenta.php", pairs);
            } catch (Exception e) {
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                pDialog.dismiss();
                if (json != null) {
                    // A reply lacking "success" or "message" throws and shows the error dialog.
                    // The screen closes only when the rating was saved; otherwise it shows why.
                    boolean bSuccess = json.getBoolean("success");
                    String  sMessage = json.getString("message");

                    if (bSuccess) {
                        finish();
                    } else {
                        Toast.makeText(ActComentarioRenta.this, sMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // "U" tells the dialog that accepting should resend the rating.
                    dlgerrorconexion("U");
                }
            } catch (Exception e) {
                dlgerrorconexion("U");
            }
        }
    }

    /**
     * Only the value "U" makes the accept button resend; any other value just closes the dialog.
     * Cancel closes the screen, and the dialog cannot be dismissed otherwise.
     */
    private void dlgerrorconexion(final String sAcc){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(sAcc.equals("U")){
                            new TaskFinalizaServicio().execute();
                        }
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

        // Returns true without inflating a menu, so no items appear in the bar.
        return true;
    }
}
