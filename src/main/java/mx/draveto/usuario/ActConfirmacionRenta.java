package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Shows the car and dates of the "registro_renta" record and, on confirm, posts it to
 * wsconfirmarenta.php; a confirmed rental goes back to the home screen.
 */
public class ActConfirmacionRenta extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private modRegRen registroRenta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_confirmacion_renta);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.renta_confirmacion));

        registroRenta = (modRegRen) getIntent().getExtras().getSerializable("registro_renta");
        ((TextView) findViewById(R.id.txvAuto)).setText(getString(R.string.renta_auto, registroRenta.getCVECLAVEH()));
        ((TextView) findViewById(R.id.txvPrecioDia)).setText(getString(R.string.renta_precio_dia, registroRenta.getDIAPRECIOTOTAL()));
        ((TextView) findViewById(R.id.txvFecEnt)).setText(getString(R.string.renta_entrega, registroRenta.getFYHENTREN()));
        ((TextView) findViewById(R.id.txvFecDev)).setText(getString(R.string.renta_devolucion, registroRenta.getFYHDEVREN()));
    }

    public void clic_confirmar(View v) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.guardando));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AppController(this).makeJsonObjectRequest(Request.Method.POST,
                getString(R.string.svr) + "wsconfirmarenta.php", new Gson().toJson(registroRenta), confirmarRenta);
    }

    VolleyResponseListener confirmarRenta = new VolleyResponseListener() {
        @Override
        public void onError(String message) {
            mensajeDialog(getString(R.string.errordeconexion), false);
        }

        @Override
        public void onResponse(Object mensaje) {
            try {
                JSONObject jso = new JSONObject(mensaje.toString());
                mensajeDialog(jso.getString("message"), jso.getBoolean("success"));
            } catch (Exception e) {
                mensajeDialog(getString(R.string.error_load_json), false);
            }
        }
    };

    /**
     * After a confirmed rental, OK returns to the home screen, closing the rental screens above it.
     */
    public void mensajeDialog(String sMensaje, final boolean bExito) {
        progressDialog.dismiss();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(sMensaje);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (bExito) {
                            Intent intent = new Intent(ActConfirmacionRenta.this, RydeRenta.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
