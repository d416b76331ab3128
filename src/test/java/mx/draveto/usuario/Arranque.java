/*
 * Finds the launcher activity through the package manager rather than naming it, so the test
 * follows whatever the manifest declares. After the splash delay it builds the screen the splash
 * started, using that same intent. It then alternates main-looper idling with real sleeps so
 * replies from the stub server can reach the UI. Finally it collects the visible text by a
 * recursive walk of the window's view tree and prints it.
 */
package mx.draveto.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * El arranque de la app (README): levanta el servidor de stubs/, abre la actividad que el manifiesto
 * declara MAIN/LAUNCHER, pasa la bienvenida e imprime la pantalla en que cae y sus textos.
 * Solo corre cuando se pide con -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        servidor.ServidorStub.iniciar();
        // Registers the provider under this authority before any activity is built, so startup
        // code that needs it can find it.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "mx.draveto.usuario.FacebookInitProvider");
        Intent oLanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo oInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(oLanzador, 0);
        Class<? extends Activity> cInicio = Class.forName(oInfo.activityInfo.name).asSubclass(Activity.class);
        // Passing oLanzador gives the first activity the same MAIN/LAUNCHER intent a real launch
        // would deliver.
        Activity oAct = Robolectric.buildActivity(cInicio, oLanzador).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg));
        Intent oSig = shadowOf(oAct).getNextStartedActivity();
        // Building the destination from oSig means it receives whatever extras the splash put into
        // its intent.
        Activity oDestino = Robolectric.buildActivity(Class.forName(oSig.getComponent().getClassName())
                .asSubclass(Activity.class), oSig).setup().get();
        // idle only runs work already queued; the 50 ms real sleep lets background network threads
        // post their replies. Twenty rounds give about one second in total.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        StringBuilder sTxt = new StringBuilder();
        textos(oDestino.getWindow().getDecorView(), sTxt);
        System.out.println("La app arranca en " + cInicio.getSimpleName() + " y llega a "
                + oDestino.getClass().getSimpleName() + ":" + sTxt);
    }

    private static void textos(View oVis, StringBuilder sTxt) {
        // The early return skips an invisible view together with all of its children, because it
        // comes before the ViewGroup walk.
        if (oVis.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews as well, so their labels are included. Empty texts add nothing,
        // and each non-empty text starts on its own indented line.
        if (oVis instanceof TextView && ((TextView) oVis).getText().length() > 0) {
            sTxt.append("\n  ").append(((TextView) oVis).getText());
        }
        if (oVis instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) oVis).getChildCount(); i++) {
                textos(((ViewGroup) oVis).getChildAt(i), sTxt);
            }
        }
    }
}
