package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * DialogInterface.OnClickListener for OTA download
 */
final class OtaDownloadListener
	implements DialogInterface.OnClickListener {

	final OtaSettings owner;
    /** The input Panel for editing the calling number */
    final EditText callingNumberInput;
    /** The input Panel for editing the phone number */
    final EditText phoneNumberInput;

	final Context  context;
	/** The calling number */
	String callingNumber;
	/** The phone number */
	String phoneNumber;
	/** The url */
	String url;
	/** The server host */
	String serverHost;


    /**
     * Creates an OtaDownloadListener
     * 
     * @param callingNumberInput the EditText for the calling number
     * @param phoneNumberInput the EditText for the phone number
     * @param context context used to create the OTA settings for the download
     */
    OtaDownloadListener(OtaSettings owner, EditText callingNumberInput, EditText phoneNumberInput, final Context context) {        
    	this.owner = owner;
        this.callingNumberInput = callingNumberInput;
        this.phoneNumberInput = phoneNumberInput;
        this.context = context;
        
    	// These fields start empty and are overwritten on every click. Only serverHost keeps the
    	// value set here: the PBX web server of the account (host and HTTPS port).
    	callingNumber = "";
    	phoneNumber = "";
    	url = "";
    	serverHost = Settings2.getRegistrarHost() + ":"
    			+ (StringUtils.isEmpty(Settings2.getHttpsPort()) ? "448" : Settings2.getHttpsPort());
    }
    
    /**
     * okay button pressed. Downloads the OTA file from the configured url, or else from a url built
     * from the entered numbers.
     * 
     * @param aDialog dialog that has been shown.
     * @param which button that has been pressed.
     */
    public final void onClick(DialogInterface aDialog, int which) {      
        // Both fields are read when OK is clicked, so the URL always reflects the text entered at
        // that moment.
        callingNumber = callingNumberInput.getText().toString();
        phoneNumber = phoneNumberInput.getText().toString();
        
        aDialog.cancel();
        FileLogger.logDebug("OtaDialog", "::::callingNumber::::" + callingNumber + "::::phoneNumber::::" + phoneNumber);
        
        
        StringBuffer aUrlString = new StringBuffer();
        aUrlString.append("https://");
        aUrlString.append(serverHost);
        aUrlString.append("/amc/config?");
        aUrlString.append("calling="); 
        aUrlString.append(StringUtils.urlEncode(callingNumber));
        
        // The phonenum parameter is left out entirely when the phone number is empty.
        if (!StringUtils.isEmpty(phoneNumber)){
        	aUrlString.append("&");
            aUrlString.append("phonenum=");
            aUrlString.append(StringUtils.urlEncode(phoneNumber));
        }
        
        url = aUrlString.toString();
        
        OtaSettings ota = new OtaSettings(context);
                
        String urlFromSetting = Settings2.getConfigUrl();
        FileLogger.logDebug("OtaDialog", "::::URL::::" + url + "; urlFromSetting: " + urlFromSetting);
 
        // A configured URL wins when it is non-empty and valid. The URL built above is used only
        // otherwise, although it is always built and logged.
        if (!StringUtils.isEmpty(urlFromSetting) && StringUtils.isUrl(urlFromSetting))
        	ota.downloadOtaFile(urlFromSetting);
        else {
        	FileLogger.logDebug("OtaDialog", "urlFromSetting is empty or invalid; download with calling number.");
            ota.downloadOtaFile(url);
        }	
    }
}
