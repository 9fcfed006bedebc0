/*
 * Checks a license by combining a locally stored encrypted record with a check run through the
 * licensing library, and reports the outcome to the caller's Handler as a message with what 500
 * and arg1 set to 0, 1 or 2. checkLicense must come first: it reads the device id, classifies the
 * stored record through checkStatus, then answers from the record, starts a network check through
 * retryLicenseCheck, or saves a fresh record. Results of the network check arrive in
 * LicenseCallback, which saves the record and reports 2 in one case and reports 0 or 1 in the
 * others. The record is three encrypted preference strings that RecordReader reads back.
 */
package eu.valriza.health.enumbers.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.licensing.a_2;
import com.google.android.vending.licensing.d;
import com.google.android.vending.licensing.e;
import com.google.android.vending.licensing.l;

import java.util.Calendar;

import eu.valriza.health.enumbers.prefs.AppPreferences;

public class LicenseChecker {

	private Handler handler;
	private Context context;
    private Activity activity;
	private AppPreferences prefs;
    
    /**
     * In strictMode, checkLicense proceeds only on devices listed in AppUtils.isKnownTestDevice.
     * With licensing on, such a device reports 2 after saving a fresh record whenever the stored
     * one is missing or expired.
     */
    private boolean strictMode = false;
	/**
	 * Set by checkLicense before checkStatus runs, because checkStatus compares the stored record
	 * against this value.
	 */
	public String androidId = "";
	/**
	 * Holds the result of checkStatus (1, -1 or -2); method b reads it to choose which message to
	 * send.
	 */
	public int licenseStatus = 0;


    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0 };
    private e callback;
    /**
     * Both are created only when checkLicense finds a negative status, and retryLicenseCheck needs
     * them, so it must not run before checkLicense has taken that branch.
     */
    private d licenseChecker = null;

    private boolean licenseEnabled = true;
    
	public LicenseChecker(Context ctx, Activity activity, AppPreferences prefs, Handler handler, boolean licenseEnabled, boolean strictMode){
		this.context = ctx;
        this.activity = activity;
		this.handler = handler;
		this.prefs = prefs;
        this.licenseEnabled = licenseEnabled;
        this.strictMode = strictMode;
	}
	
	private class LicenseCallback implements e{  
    	  
		@Override  
        public void a(int response){

            // Results that arrive after the activity has started finishing are ignored.
            if (activity.isFinishing())
                return;

            // Reports 2 and then stores a fresh record, so checkStatus treats it as valid while no
            // more than one minute has elapsed.
            sendStatusMessage(500, 2);
            saveLicenseState();
		} 		   
  
		@Override  
        public void b(int arg0){

            if (activity.isFinishing())
                return;

			// With no usable record (-1), code 291 reports 1 and any other code reports 0. With an
			// expired record (-2), 291 sends nothing and other codes report 0.
			if(licenseStatus == -1){
				// 291: retry
				if(arg0 == 291){
                    sendStatusMessage(500, 1);
				} else {
                    sendStatusMessage(500, 0);
				}
			}

			if(licenseStatus == -2){
                if(arg0 != 291){
                    sendStatusMessage(500, 0);
                }
			}
		} 
  
		@Override  
        public void c(int arg0){

            // Reports 0 whatever the code, and, unlike a and b, does not check whether the
            // activity is finishing.
            sendStatusMessage(500, 0);
		}  		  
	}  
		  
	// 1: stored data valid, -2: stored data expired, -1: no valid stored data
	private int checkStatus(){

		// Minutes after saving that still count as valid; e.g. a record saved 2 minutes ago has
		// elapsedMinutes 2 > 1, giving -2.
		int gracePeriod = 1;
		int value = -1;

		RecordReader.Record obj = null;
		try{
			RecordReader reader = new RecordReader(prefs);
			obj = reader.readRecord();
		} catch (Exception e) { }

		if(obj != null){
			// All three decrypted values must be non-empty and the first must equal the current
			// device id. Otherwise value stays -1, e.g. a complete record saved on another device.
			if (!obj.firstValue.equals("") && !obj.secondValue.equals("") && !obj.timestamp.equals("") ){
				if(obj.firstValue.equals(androidId)){
					value = 1;
					if(obj.elapsedMinutes > gracePeriod)
						value = -2;
				}
			} else
				value = -1;
		} else
			value = -1;

		return value;

	}

    private void sendStatusMessage(int tHandler, int tValue){

		// Every status goes out with the given what, arg1 set to the value and arg2 set to 0.
		Message msg = handler.obtainMessage();
		msg.what = tHandler;
		msg.arg1 = tValue;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}

    /**
     * Writes the encrypted device id, the version code and the current time in whole minutes to
     * the three keys RecordReader decrypts. An exception while storing the first two skips the
     * timestamp update.
     */
    private void saveLicenseState(){

        String firstValue = "";
        try{
            firstValue = CryptoUtils.encrypt(CryptoUtils.getSecretKey(), androidId);
        } catch (Exception e) { }
        try{
            if(!firstValue.equals(""))
                prefs.putString(AppPreferences.downloadLanguage, firstValue);

            String packLong = AppUtils.getPackageInfoField(activity, 3);
            if(!packLong.equals("")){
                String secondValue = "";
                secondValue = CryptoUtils.encrypt(CryptoUtils.getSecretKey(), packLong);
                prefs.putString(AppPreferences.downloadVersion, secondValue);
            }
        } catch (Exception e) {
            return;
        }
        String timestamp = "";
        try{
            Calendar calendar = Calendar.getInstance();
            // Minutes since the epoch, e.g. 1,800,000,000,000 ms / 60000 = 30,000,000, the same
            // unit RecordReader subtracts from.
            timestamp = CryptoUtils.encrypt(CryptoUtils.getSecretKey(), AppUtils.longToString((long)(calendar.getTimeInMillis()/60000)));
            if(!timestamp.equals(""))
                prefs.putString(AppPreferences.downloadDetails, timestamp);
        } catch (Exception e) { }
    }

    /**
     * Empties the id and version entries but keeps the timestamp; with the id empty, checkStatus
     * reports -1 until a new record is saved.
     */
    private void clearLicenseState(){

        try{
            prefs.putString(AppPreferences.downloadLanguage, "");
            prefs.putString(AppPreferences.downloadVersion, "");
        } catch (Exception e) { }
    }

    /**
     * Starts the network check only when a network is connected or available. Otherwise, or if
     * starting throws, it reports 1 when tValue is -1 and sends nothing for other values.
     */
    public void retryLicenseCheck(int tValue){

        boolean result = false;
        try{
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(cm != null){
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if(netInfo != null){
                    if((netInfo.isConnected())
                            || (netInfo.isAvailable())){
                        licenseChecker.a(callback);
                        result = true;
                    }
                }
            }
        } catch (Exception e) { }

        if(!result)
            if(tValue == -1)
                sendStatusMessage(500, 1);

    }

	/**
	 * Returns true in every case except strictMode on an unlisted device, where it returns false
	 * before sending any message. Otherwise the outcome arrives only through the handler.
	 */
	public boolean checkLicense(String publicKey){

        boolean result = false;
        androidId = AppUtils.getAndroidId(context);
        licenseStatus = checkStatus();

        if(strictMode){
            if(AppUtils.isKnownTestDevice(androidId))
                result = true;
            else
                return false;
        }

        if(licenseEnabled){

            boolean isNetworkOnline = false;

            // A negative status means no usable record, so the licensing objects are built here
            // and result decides between a network check and an immediate 2.
            if(licenseStatus < 0){

                isNetworkOnline = AppUtils.isNetworkAvailable(context);

                callback = new LicenseCallback();
                licenseChecker = new d(context, new l(context,
                        new a_2(salt, context.getPackageName(), androidId)
                ), publicKey);

                result = false;
                // An expired record (-2) is checked again only while online; offline it reports 2
                // at once, whereas -1 always starts a check.
                if(isNetworkOnline && (licenseStatus == -2))
                    result = true;
                if(licenseStatus == -1)
                    result = true;

                if(strictMode){
                    saveLicenseState();
                    result = false;
                }

                if(result){
                    // Clearing first means that if no result ever arrives, the next checkStatus
                    // sees an empty id and returns -1.
                    clearLicenseState();
                    retryLicenseCheck(licenseStatus);
                } else
                    sendStatusMessage(500, 2);
            }

            // A valid record (1) skips the network entirely.
            if(licenseStatus == 1)
                sendStatusMessage(500, 2);

        } else {

            // With licensing disabled, strict runs report 0, while other runs save a fresh record
            // and report 2.
            if(strictMode){
                sendStatusMessage(500, 0);
            } else {
                saveLicenseState();
                sendStatusMessage(500, 2);
            }

        }

        return true;
    }
}
