/*
 * Checks which screen the splash opens, based on the customer and service numbers saved
 * beforehand. rutaTrasSplash saves both values, builds ActSplash and moves the simulated clock. It
 * first confirms that nothing starts before the delay ActSplash.nMilSeg, then returns the intent
 * started after it.
 */
package mx.draveto.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActSplashTest {

    private Intent rutaTrasSplash(int nCli, int nSer) {
        ClsValidacion oVal = new ClsValidacion(null, RuntimeEnvironment.getApplication());
        oVal.savCatCli(nCli);
        oVal.setRegSer(nSer);
        Activity oAct = Robolectric.buildActivity(ActSplash.class).setup().get();
        // Stopping 100 ms short of the delay proves the next screen is not opened early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg - 100));
        assertNull(shadowOf(oAct).getNextStartedActivity());
        // This 200 ms step ends 100 ms past the delay, so the delayed start has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(oAct).getNextStartedActivity();
    }

    @Test
    public void enrutaSegunClienteYServicioGuardados() {
        assertEquals(ActIniReg.class.getName(), rutaTrasSplash(0, 0).getComponent().getClassName());
        assertEquals(RydeRenta.class.getName(), rutaTrasSplash(7, 0).getComponent().getClassName());
        assertEquals(ActPedirTransporte.class.getName(), rutaTrasSplash(7, 3).getComponent().getClassName());
        // A negative customer number goes to registration even with a service saved, just like 0.
        assertEquals(ActIniReg.class.getName(), rutaTrasSplash(-2, 3).getComponent().getClassName());
    }
}
