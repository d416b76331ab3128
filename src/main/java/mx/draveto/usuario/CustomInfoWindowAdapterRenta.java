/*
 * Draws the info window for vehicle markers on a rental map, in the same way as
 * CustomInfoWindowAdapter but with the rental layout and no arrival time label. Each call inflates
 * the layout, reads the vehicle from the table given through setaLstVeh by marker id, fills the
 * text views and starts Picasso loads for the driver and vehicle images. When an image arrives
 * later, its callback hides and re-shows the window so that the map redraws its static picture.
 * The table must be set, and must hold every shown marker, before a window opens.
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

public class CustomInfoWindowAdapterRenta implements GoogleMap.InfoWindowAdapter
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
	/**
	 * Takes the other adapter's class name, so log lines from both adapters appear under the same
	 * tag.
	 */
	private String TAG = CustomInfoWindowAdapter.class.getName();
	private Hashtable<String, ClsVehDis> aLstVeh;
	// True while getInfoWindow loads the images: one served from the cache arrives at once,
	// already in the window being drawn, and re-showing for it would draw the window endlessly.
	private boolean bPintando;

	/**
	 * Holds the marker whose window must be redrawn once its image download completes.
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
			// Skips the re-show while getInfoWindow is still running, because a cached image lands
			// in the view that is being drawn at that moment.
			if (marker != null && marker.isInfoWindowShown() && !bPintando) {
				Log.i(TAG, "descargada");
				marker.hideInfoWindow();
				marker.showInfoWindow();
				
			}
		}
	}
	    
	public CustomInfoWindowAdapterRenta(Activity oAct)
	{
		this.oAct 	= oAct;
		inflater	= this.oAct.getLayoutInflater();
	}
	    
	/**
	 * Null here defers to getInfoWindow, which returns the complete view.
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
	    
		v 	= inflater.inflate(R.layout.custom_info_window_renta, null);
		
		transAnimation	= new TranslateAnimation(100, 0, 0, 0);
		transAnimation.setDuration(1000);
		
		if (marker != null && marker.getId() != null) {
			
			// A marker with no entry in the table leaves oVehDis null, which the text fills below
			// need to be set.
			oVehDis   = aLstVeh.get(marker.getId());
			
	    	txvChofer   	 		= (TextView)  		v.findViewById(R.id.txvChofer);
	    	txvAuto   				= (TextView)  		v.findViewById(R.id.txvAuto);
			txvEstrellas 			= (TextView)	 	v.findViewById(R.id.txvEstrellas);
			txvImpVehDis 			= (TextView)	 	v.findViewById(R.id.txvImpVehDis);
			imgChofer 				= (ImageView) 		v.findViewById(R.id.imgChofer);
			imgVeh 					= (ImageView) 		v.findViewById(R.id.imgVeh);

			//Datos vehiculo
	    	txvChofer.setText(oVehDis.getsNomCho());
			// The name, model and colour are joined with single spaces, for example "Sedan 2019
			// Rojo".
			sDatVeh  = oVehDis.getsNomVeh()+" ";
			sDatVeh  += oVehDis.getsModVeh()+" ";
			sDatVeh  += oVehDis.getsColVeh();
	    	txvAuto.setText(sDatVeh);
	    	//Estrellas;
			txvEstrellas.setText(oVehDis.getsEstCho());

			//Importe
			NumberFormat oNumFor = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
			// Formats with the es-MX currency format, so 120 appears as "$120.00".
			txvImpVehDis.setText(oNumFor.format(oVehDis.getdImpVehDis()));
			
			// Guards the synchronous, cached case while the two load requests are issued.
			bPintando = true;
			Picasso.with(oAct)
					.load(oAct.getString(R.string.svr) + "ryders/" + oVehDis.getsImgCho())
					.placeholder(R.mipmap.ic_launcher)
					.into(imgChofer, new MarkerCallback(marker));
			
			Picasso.with(oAct)
					.load(oAct.getString(R.string.svr) + "autos/" + oVehDis.getsImgVeh())
					.placeholder(R.mipmap.ic_launcher)
					.into(imgVeh, new MarkerCallback(marker));
			// From here on, completed downloads re-show the window through MarkerCallback.
			bPintando = false;
		}
	    
		return v;
	}

	public void setaLstVeh(Hashtable<String, ClsVehDis> aLstVeh) {
		this.aLstVeh = aLstVeh;
	}
}
