/*
 * Entry screen that offers a choice between registering a new account and signing in. On creation
 * it sets the update-token flag through ClsValidacion. Each click handler opens its screen on top
 * of this one, so Back returns here.
 */
package mx.draveto.usuario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class ActIniReg extends AppCompatActivity {
    private ClsValidacion oVal;

    /***INICIO EVENTOS MEMORIA ACTIVIDAD***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_act_ini_reg);
        oVal= new ClsValidacion(ActIniReg.this,getApplicationContext());
        // Set again each time this screen is created.
        oVal.setUpdate_token(true);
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
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /***FIN EVENTOS MEMORIA ACTIVIDAD***/

    /***INICIO EVENTOS DEL USUARIO**/
    public void clic_nuevoregistro(View sender){
       // This screen is not finished, so it stays under the registration screen.
       Intent intRegister= new Intent(ActIniReg.this,ActRegistro.class);
        startActivity(intRegister);
    }

    public void clic_iniciarsesion(View sender){
        Intent intLogin= new Intent(ActIniReg.this,ActIniciaSesion.class);
        startActivity(intLogin);
    }
    /***FIN EVENTOS DEL USUARIO**/
}
