package mx.draveto.usuario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class PantallasTest extends PruebaBase {

    private static void abre(Class<? extends Activity> cAct, int nId, Intent oInt) {
        oInt.setClass(RuntimeEnvironment.getApplication(), cAct);
        Activity oAct = Robolectric.buildActivity(cAct, oInt).setup().get();
        if (nId == 0) {
            assertTrue(((ViewGroup) oAct.findViewById(android.R.id.content)).getChildCount() > 0);
        } else {
            assertNotNull(cAct.getSimpleName() + " sin su vista", oAct.findViewById(nId));
        }
    }

    @Test
    public void cadaPantallaDelManifiestoAbreConSuVista() {
        sesion(1);
        ClsUsuario oUsu = new ClsUsuario();
        oUsu.setsCel("5512345678");
        oUsu.setbVerificar(true);
        ClsDireccion oOri = new ClsDireccion("Zocalo", "1", 19.4326, -99.1332, "CDMX", "O");
        ClsDireccion oDes = new ClsDireccion("Reforma", "222", 19.4270, -99.1677, "CDMX", "D");
        ClsServicio oSer = new ClsServicio();
        oSer.setaTarifas(new ArrayList<ClsTarifa>());
        oSer.setsTipoServicio("N");
        oSer.setCostos_servicio(0.0);
        modRegRen oReg = new modRegRen();
        oReg.setCVETMPREN("1D");
        Location oPos = new Location("gps");
        oPos.setLatitude(19.4326);
        oPos.setLongitude(-99.1332);
        Intent oVia = new Intent().putExtra("oDirOri", oOri).putExtra("oDirDes", oDes).putExtra("oSer", oSer);

        abre(ActSplash.class, 0, new Intent());
        abre(ActIniReg.class, 0, new Intent());
        abre(ActRegistro.class, R.id.edtRegEmail, new Intent());
        abre(ActCodigoConfirmacion.class, R.id.edtCodigo, new Intent().putExtra("oUsu", oUsu));
        abre(ActRegTarjeta.class, R.id.numberText, new Intent().putExtra("oUsu", oUsu));
        abre(ActIniciaSesion.class, R.id.edtIniciaEmail, new Intent());
        abre(RydeRenta.class, R.id.imgFotPerMnu, new Intent());
        abre(ActPerfil.class, R.id.edtEmaCli, new Intent());
        abre(ActTarjetas.class, R.id.lstTarjetas, new Intent());
        abre(ActAddTarjeta.class, R.id.numberText, new Intent());
        abre(ActHistorial.class, R.id.lstHistorial, new Intent());
        abre(ActFavorito.class, R.id.listFavorito, new Intent());
        abre(ActCodigoPromocion.class, R.id.edtCodigoPromocion, new Intent());
        abre(ActGooglePlace.class, R.id.lstLugares, new Intent().putExtra("sTpo", "O").putExtra("mLastLocation", oPos));
        abre(ActConfirmaDireccion.class, R.id.txvCalleOrigen, new Intent(oVia));
        abre(ActPedirTransporte.class, R.id.mappedirtransporte, new Intent(oVia));
        abre(ActCalificacion.class, R.id.rtbCalificacion, new Intent());
        abre(ActRentarTransporte.class, R.id.mappedirtransporte, new Intent(oVia));
        abre(ActComentarioRenta.class, R.id.edtObsSer, new Intent().putExtra("nLlamada", 1));
        abre(ActFiltrosRenta.class, R.id.spnLocalidad, new Intent());
        abre(ActListaCochesRenta.class, R.id.RecyclerView_Lista_Coches, new Intent().putExtra("registro_renta", oReg));
        abre(ActConfirmacionRenta.class, R.id.txvAuto, new Intent().putExtra("registro_renta", oReg));
    }
}
