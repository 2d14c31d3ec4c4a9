/*
 * Holds five integer mode settings and saves and loads them as XML elements that each carry a
 * value attribute. A GSM-only check from StringUtils masks two of them: getCount and getLimit
 * report 0, writeXml stores 0 for both, and readXml forces the network mode to 0 whatever the file
 * says. readXml takes one element per call and logs a bad number instead of throwing. The binder
 * from asBinder gives remote callers locked access to the same fields.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stores the mode preferences (GPRS, dial, network and log level modes).
 * The values are persisted as integers.
 */
public final class ModePreferences extends ElementWalker implements MiscDataService {

	/**
	 * Created per instance with this instance as owner; copies do not share it.
	 */
	private final ModePreferencesStub binder;
	/**
	 * Written by setSlot and read back through getCount.
	 */
	private int gprsMode; 
	
    public static final int MODE_OPTION_0 = 0;
    public static final int MODE_OPTION_1 = 1;
    public static final int MODE_OPTION_2 = 2;
    public static final int MODE_OPTION_3 = 3;
    public static final int MODE_OPTION_4 = 4;

    public static final int NETWORK_OPTION_0 = 0;
    public static final int NETWORK_OPTION_1 = 1;
    public static final int NETWORK_OPTION_2 = 2;
	/**
	 * dialMode is set by setLevel and read by getIndex; networkMode by setFlag and getLimit;
	 * logLevel by setPriority and getVersion.
	 */
	private int dialMode; 
	private int networkMode;
	private int logLevel;

    public static final int LOG_OPTION_0 = 0;
    public static final int LOG_OPTION_1 = 1;	
	/**
	 * Set by setMode and read by getStatus; resetToDefaults puts it at 0.
	 */
	private int operatorSupportDialing;
    
    //final key words used to map against the data set.
    public final String  dialModeTag = "DialMode"; // INT
    public final String  gprsModeTag = "GPRSMode"; // INT
    public final String  networkModeTag = "NetworkMode"; // INT
    public final String  logLevelTag = "LogLevel"; // int value  
    public final String  operatorSupportDialingTag =  "OperatorSupportDialing";
    public final String  valueTag = "value";
    /**
     * Used only as the log tag when readXml forces the network mode.
     */
    private final String modePreferencesDataTag = "ModePreferencesData";
    
    /**
     *  Default constructor.
     */
    public ModePreferences(){
    	// Fields start at 0 here, so gprsMode and logLevel differ from their defaults (3 and 1)
    	// until resetToDefaults runs.
    	binder = new ModePreferencesBinder(this);
           
    }
	
    public ModePreferences(final ModePreferences modePreferencesBckUp){
    	binder = new ModePreferencesBinder(this);
		gprsMode  	  = modePreferencesBckUp.gprsMode;
		dialMode 	  = modePreferencesBckUp.dialMode;
		networkMode   = modePreferencesBckUp.networkMode;
		logLevel  	  = modePreferencesBckUp.logLevel;
		operatorSupportDialing = modePreferencesBckUp.operatorSupportDialing;
    }
    
	@Override
	public void resetToDefaults() {
        gprsMode = MODE_OPTION_3;
        dialMode = MODE_OPTION_0;
        networkMode = NETWORK_OPTION_0;
        logLevel = LOG_OPTION_1;
        operatorSupportDialing = 0;
	}

	@Override
	public void writeXml(Document doc, Element root) {
		Element element = doc.createElement(gprsModeTag);
		// Written through getCount, so on a GSM-only device a stored gprsMode of 3 is saved as 0.
		element.setAttribute(valueTag, String.valueOf(getCount()));
		root.appendChild(element);

		element = doc.createElement(dialModeTag);
		element.setAttribute(valueTag, String.valueOf(getIndex()));
		root.appendChild(element);
				
		element = doc.createElement(operatorSupportDialingTag);
		element.setAttribute(valueTag, String.valueOf(getStatus()));
		root.appendChild(element);
		
		element = doc.createElement(networkModeTag);
	    			
		// Both branches give 0 on a GSM-only device, since getLimit also returns 0 there.
		if(StringUtils.isGsmOnly()){
		  element.setAttribute(valueTag, "0");
		}else{
		  element.setAttribute(valueTag, String.valueOf(getLimit()));
		}		
		root.appendChild(element);
		
		element = doc.createElement(logLevelTag);
		element.setAttribute(valueTag, String.valueOf(getVersion()));
		root.appendChild(element);
	}

	@Override
	public void readXml(Element element) {
		// Any exception, such as NumberFormatException from an empty or non-numeric value, is
		// logged and the field keeps its previous value; unknown tags are ignored.
		try{
			if (element.getNodeName().equals(gprsModeTag)) {
				gprsMode = Integer.parseInt(element.getAttribute(valueTag));
			} else if (element.getNodeName().equals(dialModeTag)) {
				dialMode = Integer.parseInt(element.getAttribute(valueTag));
			}else if (element.getNodeName().equals(networkModeTag)) {
				
				// The GSM-only check takes precedence over the file: a stored 2 is read as 0, and
				// an error is logged.
				if(StringUtils.isGsmOnly()){
					networkMode = 0;
					FileLogger.logError(modePreferencesDataTag, "We parse the file and set the network mode to 0 i.e. GSm");
				}else{
					networkMode = Integer.parseInt(element.getAttribute(valueTag));
				}			
				
			}else if (element.getNodeName().equals(logLevelTag)) {
				logLevel = Integer.parseInt(element.getAttribute(valueTag));
			}
			else if (element.getNodeName().equals(operatorSupportDialingTag)) {
				operatorSupportDialing = Integer.parseInt(element.getAttribute(valueTag));
			}
		}catch(Exception e){
			FileLogger.logException(e);
		}
	}
	
	@Override
	public void setSlot(int order){
		this.gprsMode = order;
	}
	
	@Override
	public void setLevel(int mode){
		this.dialMode = mode;
	}
	
	/**
	 * Masks only the reported value; the field itself keeps whatever setSlot or readXml put there.
	 */
	@Override
	public int getCount(){
	   if(StringUtils.isGsmOnly())return 0;
	   
	   return gprsMode;
	}
	
	@Override
	public void setMode(int isOperatorSupported){
		this.operatorSupportDialing = isOperatorSupported;
	}
	
	@Override
	public int getIndex(){
		return dialMode;
	}
	
	@Override
	public void setFlag(int flag){
		this.networkMode = flag;
	}
	
	@Override
	public int getStatus(){
		return operatorSupportDialing;
	}
	
	@Override
	public void setPriority(int flag){
		this.logLevel = flag;
	}
	
	@Override
	public int getLimit(){
		
	   if(StringUtils.isGsmOnly())return 0;
	   
	   return networkMode;
	}
	
	@Override
	public int getVersion(){
		return logLevel;
	}
	
	/**
	 * Prints the raw fields, not the masked getters, so on a GSM-only device it can show a
	 * GPRSMode of 3 while getCount returns 0.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ModePreferences:\n");
		
		sb.append(" => ");
		sb.append(gprsModeTag);
		sb.append(": ");
		sb.append(gprsMode);
		sb.append("\n");
		
		sb.append(" => ");
		sb.append(dialModeTag);
		sb.append(": ");
		sb.append(dialMode);
		sb.append("\n");
			
		sb.append(" => ");
		sb.append(networkModeTag);
		sb.append(": ");
		sb.append(networkMode);
		sb.append("\n");
		   
		sb.append(" => ");
		sb.append(logLevelTag);
		sb.append(": ");
		sb.append(logLevel);
		sb.append("\n");
		
		sb.append(" => ");
		sb.append("OperatorSuppDialing");
		sb.append(": ");
		sb.append(operatorSupportDialing);
		
		return sb.toString();
	}

	@Override
	public void release() {
		
	}

	@Override
	public IBinder asBinder() {
		return this.binder;
	}

}
