/*
 * Draws the whole info window for a vehicle marker on a GoogleMap. Each call inflates a new
 * layout, looks the vehicle up by marker id in the table given through setaLstVeh, fills the text
 * views and starts two Picasso image loads. A map info window is drawn once as a static picture,
 * so when an image finishes loading later its callback hides and re-shows the window to repaint
 * it. setaLstVeh must be called before any marker window opens, and every marker shown must have
 * an entry in the table.
 */
package mx.draveto.usuario;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{

	private Activity oAct;
	LayoutInflater inflater=null;
	private TextView txvChofer;
	private TextView txvAuto;
	private TextView txvEstrellas;
	private TextView txvImpVehDis;
	private ImageView imgChofer;
	private ImageView imgVeh;
	private TranslateAnimation transAnimation;
	private String sDatVeh;
	private String TAG = CustomInfoWindowAdapter.class.getName();
	private TextView lblTiempoLlegada;
	private Hashtable<String, ClsVehDis> aLstVeh;
	// True while getInfoWindow loads the images: one served from the cache arrives at once,
	// already in the window being drawn, and re-showing for it would draw the window endlessly.
	private boolean bPintando;

	/**
	 * Tied to one marker so that a finished download re-shows only that marker's window.
	 */
	public class MarkerCallback implements Callback
	{
		Marker	 marker = null;
		  
		MarkerCallback(Marker marker) { 
			this.marker = marker;
		}
		  
		@Override
		public void onError() {
			Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
		}
		  
		@Override
		public void onSuccess()
		{
			// Re-shows only when the window is still open and the load did not finish inside
			// getInfoWindow itself.
			if (marker != null && marker.isInfoWindowShown() && !bPintando) {
				Log.i(TAG, "descargada");
				marker.hideInfoWindow();
				marker.showInfoWindow();
				
			}
		}
	}
	    
	public CustomInfoWindowAdapter(Activity oAct)
	{
		this.oAct 	= oAct;
		inflater	= this.oAct.getLayoutInflater();
	}
	    
	/**
	 * Returning null here is allowed because getInfoWindow supplies the whole window, including
	 * its frame.
	 */
	@Override
	public View getInfoContents(Marker marker) {

	    return null;
	}
	    
	@Override    
	public View getInfoWindow(Marker marker)
	{
	    View 			v;
	    ClsVehDis		oVehDis;
	    
		v 	= inflater.inflate(R.layout.custom_info_window, null);
		
		transAnimation	= new TranslateAnimation(100, 0, 0, 0);
		transAnimation.setDuration(1000);
		
		if (marker != null && marker.getId() != null) {
			
			// The table is keyed by the map's marker id, so entries must be put under the id of
			// the marker that was added.
			oVehDis   = aLstVeh.get(marker.getId());
			
	    	txvChofer   	 		= (TextView)  		v.findViewById(R.id.txvChofer);
	    	txvAuto   				= (TextView)  		v.findViewById(R.id.txvAuto);
			txvEstrellas 			= (TextView)	 	v.findViewById(R.id.txvEstrellas);
			txvImpVehDis 			= (TextView)	 	v.findViewById(R.id.txvImpVehDis);
			imgChofer 				= (ImageView) 		v.findViewById(R.id.imgChofer);
			imgVeh 					= (ImageView) 		v.findViewById(R.id.imgVeh);
			lblTiempoLlegada		= (TextView)	 	v.findViewById(R.id.lblTiempoLlegada);

			//Datos vehiculo
	    	txvChofer.setText(oVehDis.getsNomCho());
			// Null parts print as "null"; for example "Sedan", "2019" and "Rojo" give "Sedan 2019
			// Rojo".
			sDatVeh  = oVehDis.getsNomVeh()+" ";
			sDatVeh  += oVehDis.getsModVeh()+" ";
			sDatVeh  += oVehDis.getsColVeh();
	    	txvAuto.setText(sDatVeh);
	    	//Estrellas;
			txvEstrellas.setText(oVehDis.getsEstCho());
			
			//Importe
			NumberFormat oNumFor = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
			// Uses Mexican peso formatting, so 85.5 is shown as "$85.50".
			txvImpVehDis.setText(oNumFor.format(oVehDis.getdImpVehDis()));
			
			// Set before the loads start, so a cached image delivered straight away does not
			// trigger a re-show.
			bPintando = true;
			Picasso.with(oAct)
					.load(oAct.getString(R.string.svr) + "ryders/" + oVehDis.getsImgCho())
					.placeholder(R.mipmap.ic_launcher)
					.into(imgChofer, new MarkerCallback(marker));
			
			Picasso.with(oAct)
					.load(oAct.getString(R.string.svr) + "autos/" + oVehDis.getsImgVeh())
					.placeholder(R.mipmap.ic_launcher)
					.into(imgVeh, new MarkerCallback(marker));
			// Cleared after both loads are queued, so images that arrive later from the network do
			// re-show the window.
			bPintando = false;

			lblTiempoLlegada.setText(oVehDis.getTiempo_llegada());
		}
	    
		return v;
	}

	public void setaLstVeh(Hashtable<String, ClsVehDis> aLstVeh) {
		this.aLstVeh = aLstVeh;
	}
}
