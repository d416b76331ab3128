/*
 * Gathers device checks that the app makes (Play services, network connection, GPS provider) and
 * reads and writes values in a private shared-preferences file. The registration id is stored
 * together with the current app version code, and getRegistrationId hands it back only while that
 * version still matches. The service number, client category and token-update flag go into the
 * file named by Constants.kTagPref, which has the same name as tagPref, so every value here ends
 * up in one file. Every instance method relies on the activity, context and tags that the
 * two-argument constructor sets.
 */
package mx.draveto.usuario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ClsValidacion {

	private String TAG = ClsValidacion.class.getName();
	private Activity oAct;
	private Context oCnt;
	private String tagRegId, tagAppVer, tagPref;
	private int PLAY_SERVICES_RESOLUTION_REQUEST;
	private Boolean  update_token;

	/**
	 * Sets no fields, so the context, activity and preference tags stay null and the instance
	 * methods cannot run on such an instance.
	 */
	public ClsValidacion() {
	}

	public ClsValidacion(Activity oAct, Context oCnt) {
		this.oAct 	= oAct;
		this.oCnt 	= oCnt;

		tagRegId = "regId";
		tagAppVer = "appver";
		tagPref = "prefAplicacion";
		// Request code passed with the Play services error dialog; the activity gets it back when
		// the user returns from the resolution screen.
		PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	}

	/**
	 * Returns true only when Play services reports SUCCESS; on a user-resolvable error it also
	 * shows the dialog but still returns false, and other errors just return false.
	 */
	public boolean checkPlayServices() {
		
		boolean bval  = true;
		
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(oAct);
		
		if (result != ConnectionResult.SUCCESS) {
			
			if(googleAPI.isUserResolvableError(result)) {
				
				googleAPI.getErrorDialog(oAct, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}

			bval = false;
		}
			
		return bval;
	}
	
    /**
     * Saves the id with the version code it was obtained under, so getRegistrationId can reject it
     * after an upgrade; commit writes synchronously before returning.
     */
    public void storeRegistrationId(Context context, String regId) {
    	
        final SharedPreferences prefs = context.getSharedPreferences(tagPref, Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editr = prefs.edit();
        editr.putString(tagRegId, regId);
        editr.putInt(tagAppVer, appVersion);
        editr.commit();
    }
    
    /**
     * Returns true at the first network that reports CONNECTED; a missing service, a null array or
     * no connected network all give false.
     */
    public boolean isConnectingToInternet() {
    	
    	boolean 				bval;
    	ConnectivityManager		oCon;
    	NetworkInfo 			oInfo[];
    	
    	bval  = false;
    	oCon  = (ConnectivityManager) oCnt.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (oCon != null) {
	    	
	        oInfo = oCon.getAllNetworkInfo();
	        if (oInfo != null)
	            for (int i = 0; i < oInfo.length; i++)
	                if (oInfo[i].getState() == NetworkInfo.State.CONNECTED)
	                    return true;
	    }

    	return bval;
    }
    
    /**
     * Returns "" when no id is stored or when it was saved under another version code, for example
     * stored under 12 while the app is now 13, which tells the caller to register again.
     */
    public String getRegistrationId(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences(tagPref, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(tagRegId, "");

        if (registrationId.isEmpty()) {
        	
            Log.i(TAG, "Registration not found.");
            return "";
        }
        
        // The MIN_VALUE default makes an id saved without a version count as outdated.
        int registeredVersion = prefs.getInt(tagAppVer, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
        	
            Log.i(TAG, "App version changed.");
            return "";
        }
        
        return registrationId;
    }
    
    /**
     * Reads this package's versionCode; since the package looked up is the app itself, a
     * NameNotFoundException is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager()
                    								 .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
            
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void setRegSer(int nSer) {
    	
        SharedPreferences prefs = oCnt.getSharedPreferences(
				        			Constants.kTagPref, Context.MODE_PRIVATE
				        		  );
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Constants.kRegSer, nSer);
		editor.commit();
		
		Log.i(TAG, "Saving nRegSer " + nSer);
    }
    
    /**
     * Returns 0 when nothing was saved; values of zero or below are only logged and still returned
     * as they are.
     */
    public int getRegSer() {
    	
        SharedPreferences prefs = oCnt.getSharedPreferences(
				        			Constants.kTagPref, Context.MODE_PRIVATE
				        		  );
    
        int nServicio = prefs.getInt(Constants.kRegSer, 0);
        if(nServicio <= 0) {
        	
        	Log.i(TAG, "Servicio no encontrado.");
        }
        
        return nServicio;
    }
    
    public void savCatCli(int nCat) {
    	
        SharedPreferences prefs = oCnt.getSharedPreferences(
				        			Constants.kTagPref, Context.MODE_PRIVATE
				        		  );
        SharedPreferences.Editor editor = prefs.edit();
        
		editor.putInt(Constants.kTagCli, nCat);
        editor.commit();
         
        Log.i(TAG, "Saving nCatCli "+nCat);
    }
    
    /**
     * Unlike getRegSer, any value of zero or below comes back as 0.
     */
    public int getCatCli() {
    	
        SharedPreferences prefs = oCnt.getSharedPreferences(
				        			Constants.kTagPref, Context.MODE_PRIVATE
				        		  );
    
        int nTipCli = prefs.getInt(Constants.kTagCli, 0);
        
        if(nTipCli <= 0) {
        	
        	Log.i(TAG, "Cliente no encontrado");
        	return 0;
        }
        
        Log.i(TAG, "Cliente encontrado "+nTipCli);

        return nTipCli;
    }
    
    /**
     * Reports whether the GPS provider is switched on, not whether a position fix is available.
     */
    public boolean isGpsEnabled() {
    	
    	boolean   bval;
		
        LocationManager loc = (LocationManager) oCnt.getSystemService(Context.LOCATION_SERVICE);
        bval = loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        return 	bval;
	}

	/**
	 * Reads the flag from preferences rather than from the field, and gives false when it was
	 * never saved.
	 */
	public Boolean getUpdate_token() {
		SharedPreferences prefs = oCnt.getSharedPreferences(
				Constants.kTagPref, Context.MODE_PRIVATE
		);

		Boolean bUpdateToken = prefs.getBoolean(Constants.kTagUpdateToken, false);

		return bUpdateToken;
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
	 */
	public void setUpdate_token(Boolean update_token) {
		SharedPreferences prefs = oCnt.getSharedPreferences(
				Constants.kTagPref, Context.MODE_PRIVATE
		);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(Constants.kTagUpdateToken, update_token);
		editor.commit();
	}

}
