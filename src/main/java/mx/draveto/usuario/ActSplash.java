/*
 * Shows a splash layout for three seconds, then opens the next screen based on values read through
 * ClsValidacion and closes itself.
 */
package mx.draveto.usuario;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class ActSplash extends AppCompatActivity {

    private int nCatCli;
    private ClsValidacion oVal;

    public static final int nMilSeg = 3000;
    /**
     * Delay in whole seconds: 3000 / 1000 = 3.
     */
    public static final int nSeg = nMilSeg/1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.lyt_splash);
        oVal = new ClsValidacion(this,getApplicationContext());
        LoadSplash();
    }

    public void LoadSplash(){

        new Handler().postDelayed(new Runnable() {
            public void run() {

                nCatCli = oVal.getCatCli();
                int nRegSer = oVal.getRegSer();

                Intent intent = new Intent();

                // A positive getCatCli goes to ActPedirTransporte when getRegSer is also positive,
                // and to RydeRenta otherwise. Zero or less opens ActIniReg.
                if(nCatCli > 0) {
                    if (nRegSer > 0){
                        intent.setClass(ActSplash.this, ActPedirTransporte.class);
                    }else{
                        intent.setClass(ActSplash.this, RydeRenta.class);
                    }
                }
                else
                    intent.setClass(ActSplash.this, ActIniReg.class);

                startActivity(intent);
                // Finishing keeps the splash out of the back stack.
                finish();

            }
        }, nMilSeg);
    }

}
