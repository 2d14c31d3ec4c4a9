/*
 * Main tabbed activity of the client: it binds the SIP service, runs the licence and activation
 * checks, shows the SIM switch prompt, keeps a map of feature flags for the features tab and shuts
 * the service down on exit. onCreate stops early if more than one known client package is
 * installed; otherwise it stores the static instance and application context, seeds featureStates,
 * creates the SipServiceWrapper, restores any retained activation dialog and builds the tabs. Once
 * the wrapper has bound the service it calls onConnected, which does the licence, OTA, SIM switch
 * and feature work. Other classes reach the activity and the service through the static
 * getInstance, getSipService and getAppContext, which depend on onCreate having got past the
 * duplicate check. Exit goes through closeApplication2, which either calls stopSipService2 at once
 * or registers an exit callback and calls register on the service.
 */
package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.ContactsFragment;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.contacts.HistoryFragment;
import com.jalreto.mcclient.contacts.TwelveKeyDialerFragment;
import com.jalreto.mcclient.gui.ralvinix.RalvinixConfigClient;
import com.jalreto.mcclient.gui.ralvinix.RalvinixSettingsScreen;
import com.jalreto.mcclient.gui.ralvinix.FactoryResetDialog;
import com.jalreto.mcclient.gui.ralvinix.SettingsReceivedDialog;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.gui.features.FeaturesMenuFragment;
import com.jalreto.mcclient.gui.presence.RecentMessagesFragment;
import com.jalreto.mcclient.gui.settings.ContactCard;
import com.jalreto.mcclient.gui.settings.FMCNumberSettings;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.gui.settings.SettingsScreen;
import com.jalreto.mcclient.service.CallTimer;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.CallIntents;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main activity of the mobile client. It hosts the tabs of the application,
 * shows the activation and SIM switch dialogs and starts and stops the
 * {@link SipService}.
 */
public class MCClient extends FragmentActivity implements
		SipServiceListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result carrying this code opens the
     * ContactCard activity.
     */
    private static final int contactCardRequestCode = 1002;

    /** Feature state key for the voicemail number flag */
    public static long keyLcrActive = 122L;
    
    /** Feature state key for the travel sim flag */
    public static long keyTravelSimEnabled = 3L;
    
    /** Feature state key for the registered-with-number flag */
    public static long keyFeatureWithNumber = 1L;
    
    /**
     * If set, the SIM switch dialog is not shown on start
     */
    public static boolean noSimSwitchDialogOnStart = false;
    
    /**
     * Set in onCreate only after the duplicate-client check passes, and cleared in onDestroy;
     * getInstance throws while it is null and getSipService fails with a NullPointerException.
     */
    private static MCClient instance = null;
    
    /**
     * Application context, assigned in onCreate after the duplicate check and set back to null by
     * stopSipService2, so it is null before start-up and after the service has been stopped.
     */
    private static Context appContext = null;
    
    /**
     * Created in onCreate with sipServiceListener and this activity as the connection listener; it
     * stays null when onCreate returns early for duplicate clients, which is why onDestroy and
     * onResume check it.
     */
    SipServiceWrapper serviceHelper;
    
    /**
     * Raw map from boxed Long keys to Boolean flags, handed to the features fragment; keys must be
     * Long values such as keyLcrActive, because an Integer 122 would not match the Long key 122.
     */
    Map featureStates;
    
    /**
     * If set, the pending Ralvinix SMS is processed when the service is bound
     */
    public static boolean pendingRalvinixSms = false;
    
    /** flag to suppress automatic registration in onResume */
    public static boolean suppressAutoRegister = false;
    
    public static boolean otaPending = false;

    public static boolean unusedFlagT = false;
    
    public static boolean unusedFlagU = false;
    
    /**
     * Set when more than one known client package is installed; onResume and onStart then skip all
     * their work, and nothing in this class resets it.
     */
    public static boolean duplicateClientDetected = false;
    
    public static String brandName = "";
    
    /**
     * Compared with "AMC" to choose the settings screen and the menu entries, and passed to the
     * brand checks in onConnected; this class never assigns it beyond the empty default.
     */
    public static String clientName = "";

    /**
     * In-memory travel SIM flag, changed at once by the Ralvinix settings
     * screen alongside the stored value.
     */
    public static boolean isSimTravelEnabled = false;
    
    /**
     * Gates the debug log written at the start of onConnected.
     */
    public static boolean verboseLogging = true;

    
    /**
     * ViewPager that shows the tab fragments; it is passed with tabHost to TabPagerAdapter, which
     * keeps the two in step.
     */
    private ViewPager pager;
    
    
    /**
     * Id passed to showDialog in onCreate; onCreateDialog turns it into the non-cancelable
     * duplicate-client alert.
     */
    public static final int moreClientsDialogId = 0;
    
    private TabHost tabHost;
    
    /**
     * Owns the mapping from tab tags to fragments; refreshFeatures asks it for the features
     * fragment's tag, and updatePresenceTab adds and removes the presence tab through it.
     */
    private TabPagerAdapter tabPagerAdapter;

    /**
     * Callback registered with the service while the client is closing; it is unregistered before
     * being replaced and again in stopSipService2, so this class has at most one registered at a
     * time.
     */
    private ServiceCallback exitListener;
    
    /**
     * Used to load the intended tab when the activity is launched
     */
    public static final String extraTabNameKey = "com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME";

    public static final String tabDial = "dial";

    public static final String tabContacts = "contacts";

    public static final String tabHistory = "history";

    public static final String tabFeatures = "features";

    public static final String tabPresence = "presence";

    /**
     * Records whether the presence tab is currently present, so updatePresenceTab adds or removes
     * it only on a real change of the IM setting.
     */
    private boolean presenceTabAdded = false;

    private static final String logTag = "MCClient";

    public static final String featureWithNumber = "FeatureWithNumber";

    public static final String simSwitch = "SIM Switch";

    public static final String handover = "Handover";

    public static final String voicemail = "Voicemail";

    public static final String voiceMailRemove = "VoiceMailRemove";

    /**
     * Connect and factory reset are mutually exclusive by client name, while settings and exit are
     * always added; all four ids are handled in onOptionsItemSelected.
     */
    private static final int menuConnectId = 8;    
    private static final int menuFactoryResetId = 6;
    /** Menu IDs */
    private static final int menuSettingsId = 2;
    private static final int menuExitId = 3;
    
    /**
     * Non-null while an activation dialog is in progress; onActivationFinished clears it, and
     * onRetainCustomNonConfigurationInstance snapshots it across recreation.
     */
    ActivationDialog activationDialog = null;

    /**
     * This is the base listener for the the activation
     */
    private ActivationListener defaultActivationListener = new RegistrationResultListener(this);

    /**
     * This is the secondary listener for the activation
     */
    ActivationListener secondaryActivationListener = new NotifyListener(this);
    
    /**
     * Restored only when the retained snapshot is at the ACTIVATE_NOW_OR_LATER step, whatever its
     * secondary-flow flag says.
     */
    private ActivationListener tertiaryActivationListener = new ResetListener(this);

    /**
     * This handler does the Message handling in the GUI thread
     */
    Handler messageHandler = new MessageHandler(this);

    /**
     * Receives service events and is handed to the SipServiceWrapper in onCreate.
     */
    private ServiceCallback sipServiceListener = new ServiceEventForwarder(this);
    

    /**
     * Shows the activation dialog with the given listener.
     */
    final void startActivation(ActivationListener listener) {
        // Replaces any existing dialog reference; getService must already return the bound
        // service, so this is called from onConnected rather than before binding.
        activationDialog = new ActivationDialog(this, serviceHelper.getService(), listener);
        // Opens the dialog at its licence-expired step.
        activationDialog.showLicenseExpired();
    }


    static void logStateChanged(int state) {
        StringUtils.log(logTag, "onStateChanged(): state = " + state,
                LogLevel.DEBUG);
    }
    
    /**
     * Called by the activation listeners when the activation dialog is done,
     * so that a later licence expiry can open a new one.
     */
    static void onActivationFinished(MCClient client) {
        client.activationDialog = null;
    }

    public static ISipService getSipService(){
    	// Reads the field directly, so before onCreate or after onDestroy this throws a plain
    	// NullPointerException instead of the descriptive one from getInstance.
    	return instance.serviceHelper.getService();
    }
    
	public static Context getAppContext() {
		return appContext;
	}


	public static MCClient getInstance() {
    	 if (instance == null) {
	    		// Fails loudly instead of handing callers a null activity.
	    		throw new NullPointerException("MCClient activity is not created yet or already has been destroyed");
	    	}
		return instance;
	}

    /**
     * Restores the activation dialog if it was visible before the activity was
     * recreated.
     */
    private void restoreActivationState() {
        ActivationSnapshot state = null;
        try {
            // Returns whatever onRetainCustomNonConfigurationInstance produced before recreation,
            // or null; the cast sits inside the try so that an unexpected object type is logged
            // instead of crashing.
            state = (ActivationSnapshot) getLastCustomNonConfigurationInstance();
        } catch (Exception e) {
            StringUtils.logException(logTag, e);
        }

        if (state != null) {
            ISipService service = getSipService();
            ActivationListener listener;
            // ACTIVATE_NOW_OR_LATER always uses the reset listener; every other step uses the
            // secondary or default listener according to the flag stored when the snapshot was
            // taken.
            switch(state.getStep()) {
                case ACTIVATE_NOW_OR_LATER:
                    listener = this.tertiaryActivationListener;
                    break;
                default:
                    listener = state.isSecondaryFlow() ? this.secondaryActivationListener : this.defaultActivationListener;
                    break;
            }
            activationDialog = new ActivationDialog(this, service, listener);
            activationDialog.restoreState(state);
        }
    }
    
    @Override
    public final void onConnected() {
        
    	if(verboseLogging) FileLogger.logDebug(logTag,"MCClient on Bind called......");

        // An activation dialog restored in onCreate was built before the service was bound.
        if (activationDialog != null) {
            // Only a dialog that already exists is updated here; when none exists, no dialog is
            // created at this point.
            activationDialog.setLicenseInfo(serviceHelper.getService());
        }
    	
        // presence tab and WiFi sleep policy check are skipped in travel SIM mode
    	if(!StringUtils.isTravelSimMode()){
	        updatePresenceTab();
	        try {
	            // getInt throws SettingNotFoundException on devices without this setting, which is
	            // caught below; any policy other than NEVER brings up the yes/no dialog.
	            if (Settings.System.getInt(getContentResolver(),
	                    Settings.System.WIFI_SLEEP_POLICY) != Settings.System.WIFI_SLEEP_POLICY_NEVER) {
	        
	        // put a dialog up to ask the user what to do
	                AlertDialog alertDialog = new AlertDialog.Builder(this)
	                        .create();
	                alertDialog
	                        .setTitle(getString(R.string.wifi_dialog_title));
	                alertDialog.setMessage(getString(R.string.wifi_dialog_content));
	                // setButton and setButton2 are the older AlertDialog calls for the positive
	                // and negative buttons.
	                alertDialog.setButton(getString(R.string.wifi_dialog_yes),
	                        new WifiSleepPolicyListener(this));
	                alertDialog.setButton2(getString(R.string.wifi_dialog_no),
	                        new NoOpClickListener(this));
	                alertDialog.show();
	            }
	        } catch (Settings.SettingNotFoundException e) {
	            StringUtils
	                    .log(
	                            logTag,
	                            "Device does not support the WIFI_SLEEP_POLICY system setting, cannot check if it is set to WIFI_SLEEP_POLICY_NEVER",
	                            LogLevel.WARNING);
	        }
    	
    	}

        try {
            // The licence checks run only for brands that are not excluded and only when
            // server_based_licensing is false, which is also the default when the setting is
            // missing.
            if (!StringUtils.isBrandExcluded(clientName)
                    && SettingsConfig.getBooleanValue(SipService.getContext(), "LicensingSettings", "server_based_licensing", false) == false) {
                
                String licenseStatus = serviceHelper.getService().getStatusText();
                boolean secure = serviceHelper.getService().isSecure();
                if (!secure && licenseStatus != null) {
                    licenseStatus.equals("");
                }
                // A secure service either starts the OTA download, when licensing is active, or
                // opens the activation dialog; the OTA request flag is cleared once the download
                // has been triggered.
                if (secure) {
                    if(StringUtils.isLicensingActive()){
                        // OTA activation requested
                        StringUtils.triggerDownload(getInstance(), true);
                        SipService.otaDownloadRequested = false;
                    } else if(SettingsConfig.getBooleanValue(SipService.getContext(), "LicensingSettings", "server_based_licensing", false) == false) {
                        startActivation(defaultActivationListener);	
                    }
                } else if(StringUtils.isLicensingActive()){
                    try {
                        // On an insecure service the download starts only when one was requested
                        // and no calling number is stored yet, for example on a first start with
                        // an empty number.
                        if(SipService.otaDownloadRequested && StringUtils.isEmpty(Settings2.getCallingNumber())){
                            StringUtils.triggerDownload(getInstance(), true);
                            SipService.otaDownloadRequested = false;
                        }
                    } catch(Exception e){
                        StringUtils.logException(logTag, e);
                    }
                }
            }

            try{
                // Wrapped in its own try so that a failure to start still lets the SIM switch
                // check below run.
                startSipServiceIfIdle();
            } catch(Exception e){
                StringUtils.logException(logTag, e);
            }
        	
        	// SIM-Traveling
            if (serviceHelper.getService().isIdle()) {

            	// In travel SIM mode the pop up is only shown if travel SIM is
            	// enabled and a callback server is configured
            	
            	if(StringUtils.isTravelSimMode() && (StringUtils.isEmpty(Settings2.getCbServerHost()) || !Settings2.isTravelSimEnabled())){
            		FileLogger.logInfo(logTag, 
                			"do not pop up a window because: " +
                			"brand:" + clientName + " " +
                			"TravelSim is off: " + Settings2.isTravelSimEnabled() + " " + 
                			"Call back server is null:" + StringUtils.isEmpty(Settings2.getCbServerHost()));
            	} else if(noSimSwitchDialogOnStart){
            		FileLogger.logInfo(logTag, 
                			"do not pop up a window because: " +
                			"noSimSwitchDialogOnStart");
            	} else {
            		FileLogger.logInfo(logTag,"pop up Sim Traveling Dialog: MCClient.BRAND" 
	            			+ clientName 
	            			+ "LCR HOST: " + Settings2.getCbServerHost());
            		new SimSwitchedDialog(this, serviceHelper.getService()).show();	
            	}
                
            }
            else {
                FileLogger.logInfo(logTag, "SIM not switched");
            }

            // The voicemail flag is true exactly when a voicemail number is stored; an empty or
            // missing number gives false.
            featureStates
                    .put(
                            keyLcrActive,
                            StringUtils.isEmpty(
                                    Settings2.getVoiceMailNumber()) ? false
                                    : true);
            
            updateTravelSimState();
            
        } catch (RemoteException ex) {
            // A RemoteException skips the rest of this block, including updateTravelSimState, but
            // the pending SMS, travel SIM and feature refresh steps below still run.
            FileLogger.logException(ex);
        }
        
        if(pendingRalvinixSms){
        	// The pending settings SMS is processed once after binding, and the flag is cleared
        	// whether processing succeeded or not.
        	FileLogger.logInfo(logTag,"RalvinixSMSProcessor is successful? " + (new RalvinixConfigClient(this,getSipService())).processPendingSms());
        	pendingRalvinixSms = false;
        }
        
        if(StringUtils.isTravelSimMode()){
        	try {
        		FileLogger.logDebug(logTag, "on bind...isSimTravelEnabled: " + Settings2.isTravelSimEnabled());
        		// Sets the travel SIM flag from the stored value even when the block above stopped
        		// early on a RemoteException.
        		featureStates.put(keyTravelSimEnabled, Settings2.isTravelSimEnabled());
        	} catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        try {
            // Pushes the flags gathered above to the features tab, or marks a refresh as pending
            // if that tab does not exist yet.
            refreshFeatures();
        } catch (Exception e) {
            StringUtils.logException(logTag, e);
        }
        
        // perform a pending OTA download when the client is bound
     	if(SipService.otaDownloadRequested && 
     			(!StringUtils.isBrandSupported(clientName) || StringUtils.isBrandSpecial(clientName))){
     				// A requested OTA download also starts on bind for brands that are unsupported
     				// or special, which the brand-restricted block above may not cover.
     				FileLogger.logError(logTag, "OTA Download on MCCLIENT onBind " );
     				StringUtils.triggerDownload(getInstance(), true);
     				SipService.otaDownloadRequested = false;
     	  }
    }


	/**
     * Updates the feature states and passes them to the features tab.
     */
    final void refreshFeatures() {
        try {
            // The flag is true only when the client is registered and an IMS WLAN number is set;
            // registered with an empty number gives false.
            boolean isRegistered = serviceHelper.isRegistered();

            String number = Settings2.getImsWlanNumber();
            featureStates.put(keyFeatureWithNumber, isRegistered
                    && (number != null && number.length() > 0));

            updateTravelSimState();
            
            featureStates
                    .put(
                            keyLcrActive,
                            StringUtils.isEmpty(
                                    Settings2.getVoiceMailNumber()) ? false
                                    : true);

        } catch (Exception e) {
            // A failure leaves the flags set so far in the map, and the fragment below is still
            // updated.
            FileLogger.logException(e);
        }

        // set the modified conditions to the View
        FeaturesMenuFragment features = (FeaturesMenuFragment)getSupportFragmentManager().findFragmentByTag(
                tabPagerAdapter.getFragmentTag(tabFeatures));

        // When the features fragment has not been created yet, the static pending flag records
        // that a refresh is still owed.
        if (features != null) {
            features.refreshFeatures(this.featureStates);
            FeaturesMenuFragment.setRefreshPending(false);
        } else {
            FeaturesMenuFragment.setRefreshPending(true);
        }
    }



    /**
     * This method moves the file created by older versions of the application
     * and were not cleaned up.
     */
    private void cleanupInternalMemory2() {
        String targetPath = getFilesDir().getAbsolutePath()
                + File.separator;
        String sourcePath = getFilesDir().getAbsolutePath() + File.pathSeparator;
        String[] fileNames = { "feature_c.txt", "config.xml", "lcr.dat",
                "AutostartFile" };
        // For each of the four known file names: if the old copy exists it is deleted when the new
        // location already has one, and moved there otherwise.
        for (int i = 0; i < fileNames.length; i++) {
            File oldLocation = new File(sourcePath + fileNames[i]);
            if (oldLocation.exists()) {
                File newLocation = new File(targetPath + fileNames[i]);
                if (newLocation.exists()) {
                    StringUtils
                            .log(
                                    logTag,
                                    "cleanupInternalMemory(): file already exists in new location, delete "
                                            + oldLocation.getPath(),
                                    LogLevel.DEBUG);
                    // Deleting rather than overwriting keeps the copy already in the new location.
                    oldLocation.delete();
                } else {
                    StringUtils.log(logTag,
                            "cleanupInternalMemory(): move "
                                    + oldLocation.getPath() + " to "
                                    + newLocation.getPath(), LogLevel.DEBUG);
                    // The result of renameTo is ignored; a failed move leaves the old file in
                    // place, and it is tried again on the next onCreate.
                    oldLocation.renameTo(newLocation);
                }
            }
        }
    }

    private void updatePresenceTab() {
        // Adds the tab when IM is enabled and the tab is missing, removes it when IM is disabled
        // and the tab is present, and does nothing otherwise.
        if (Settings2.isImEnabled() && !presenceTabAdded) {
            presenceTabAdded = true;

            tabPagerAdapter.addTab(
                    tabHost.newTabSpec(tabPresence).setIndicator(
                            getResources().getString(R.string.chat),
                            getResources().getDrawable(
                                    R.drawable.ic_tab_presence)),
                    RecentMessagesFragment.class);

            // Contacts are reloaded after each add or remove of the tab.
            ContactsHandler.reloadContacts2();

        } else if (!Settings2.isImEnabled() && presenceTabAdded) {
            presenceTabAdded = false;

            tabPagerAdapter.removeTab(tabPresence);

            ContactsHandler.reloadContacts2();
        }
    }

    final void updateTravelSimState() {
    	
    	// In travel SIM mode the flag mirrors the stored travel SIM setting; otherwise it is true
    	// exactly when a SIM switch number is stored.
    	if(StringUtils.isTravelSimMode()){
    		
    		try {
    			featureStates.put(
                        keyTravelSimEnabled,
                        Settings2.isTravelSimEnabled());
    			
    		} catch (Exception e) {
                e.printStackTrace();
            } 
    		
    	} else {
    		
    		try {
	    		featureStates
	                    .put(
	                            keyTravelSimEnabled,
	                            StringUtils.isEmpty(Settings2.getSimSwitchNumber()) ? false
	                                    : true);
			} catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }

    /**
     * Starts the SIP service if it is not registered yet.
     */
    final void startSipServiceIfIdle() {
        try {
            // Starts the service only when it is not already registered; only RemoteException is
            // caught here, so a service that is not bound yet makes the call throw to the caller,
            // which onConnected wraps.
            if (!serviceHelper.getService().isRegistered()) {
                serviceHelper.getService().start();
            }
        } catch (RemoteException ex) {
            FileLogger.logException(ex);
        }
    }

    /**
     * Opens the settings screen matching the client name.
     */
    private void openSettings() {

        Intent intent = new Intent();
        try {
        	FileLogger.logDebug(logTag, "Client name dected ::" + clientName);
        	// Exact, case-sensitive match on "AMC" opens the Ralvinix settings screen; every other
        	// name opens the generic SettingsScreen.
        	if(clientName.equals("AMC")){
        		intent.setClass(this, RalvinixSettingsScreen.class);
            } else {
        		intent.setClass(this, SettingsScreen.class); 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    private void showExitDialog() {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setMessage(R.string.menu_exit_dialog);
        // The positive button goes to RetryDialogListener and the negative one to
        // CancelDialogListener.
        alert_confirm.setPositiveButton(R.string.dialog_ok,
                new RetryDialogListener(this));
        alert_confirm.setNegativeButton(R.string.dialog_cancel,
                new CancelDialogListener(this));
        alert_confirm.create().show();
    }
    
    private void runRalvinixFactoryReset(){
    	new FactoryResetDialog(this).show();
    }

    private void connectAndRegister() {
        FileLogger.logError(logTag, "Try to register from the connect button... ");
        // The menu's connect entry just asks the wrapper to refresh its service connection.
        serviceHelper.refresh();
    }

    final void stopSipService2() {
        try {
            if (serviceHelper.getService() != null) {
                // The exit callback is unregistered before stop so that it is not notified of this
                // shutdown.
                if (exitListener != null) {
                    serviceHelper.getService().unregisterCallback(
                            exitListener);
                }
                serviceHelper.getService().stop();
            }

        } catch (RemoteException ex) {
            Log.e(logTag, "RemoteException catched: ",
                    ex);
        } finally {
            // Cleared in finally so that a stale callback is not kept even when the remote calls
            // fail.
            exitListener = null;
        }

        // These steps run after the try, so the service is stopped and unbound and the activity
        // finishes even after a RemoteException.
        serviceHelper.stopService();
        serviceHelper.unbind();
        appContext = null;
        Log.i(logTag, "stopSipService(), going to finish");
        finish();

    }

    private int countClientInstances() {
        ArrayList knownClients = StringUtils.getKnownPackageNames();
        List<PackageInfo> packs = getPackageManager()
                .getInstalledPackages(0);
        int count = 0;

        // Counts installed packages that have a non-null versionName and appear in the known
        // client list; for example, two known packages installed gives 2 and triggers the
        // duplicate dialog in onCreate.
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((p.versionName == null)) {
                continue;
            }
            if (knownClients.contains(p.packageName)) {
                count++;
            }
        }
        return count;
    }
    
    public final void closeApplication2() {
    	Log.i(logTag, "closeApplication()");

        // Resets the static feature manager flags before shutdown begins.
        FeatureManager.featuresEnabled = true;
        FeatureManager.showDialogs = true;

        try {

            // stop SDCard backup
            SDCardHandler.stopPeriodicBackup();

            Log
                    .i(logTag, "mExitListener == null?"
                            + (exitListener == null));

            // If the SIP stack is not registered, stop the service directly
            if (serviceHelper.getService() == null || serviceHelper.getService().getState() == 0) {
                Log
                        .d(logTag,
                                "sipservice already unregistered, stopService called");
                stopSipService2();
            } else {
                // Any earlier exit callback is removed first, so a repeated exit does not leave
                // two callbacks registered.
                if (exitListener != null) {
                    serviceHelper.getService().unregisterCallback(
                            exitListener);
                    exitListener = null;
                }

                exitListener = new UnregisteredStateListener(this);
                Log.i(logTag, "register mExitListener");
                serviceHelper.getService()
                        .registerCallback(
                                exitListener);

                // Called after the callback is registered, so no state change caused by this call
                // is missed.
                serviceHelper.getService().register();

            }

        } catch (RemoteException ex) {
            Log.e(logTag, "RemoteException catched: ",
                    ex);
        }
    }

    public final Map getFeatureStates() {
        // Returns the live map, so callers see and share every later update.
        return featureStates;
    }

    public final void exitApplication() {
        closeApplication2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and among those only contactCardRequestCode.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case contactCardRequestCode:
                startActivity(new Intent(this,
                        ContactCard.class));
                break;
            }
        }
    }
    
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client name decides the brand branches (version label, settings, menu, licensing).
        StringUtils.readAppName(this);

        String deviceInfo = "MCClient onCreate called... Brand: "
                + Build.BRAND + ", Model: " + Build.MODEL + ", Device: "
                + Build.DEVICE + ", Product: " + Build.PRODUCT;
        StringUtils.log(logTag, deviceInfo, LogLevel.INFO);

        StringUtils.log(logTag, "Client version: "
                + VersionInfo.getVersionLabel(), LogLevel.INFO);

        // check whether we have more than one client installed on the device
        if (countClientInstances() > 1) {
            duplicateClientDetected = true;
            showDialog(moreClientsDialogId);
            return;
        }

        appContext = getApplicationContext();
        // store this instance for closing
        instance = this;

        // check if very old config file exists and move it to new location
        cleanupInternalMemory2();

        StringUtils.applyTheme(this);
        // setTheme must come before setContentView, or the views inflated from the layout do not
        // use the brand theme.
        setTheme(StringUtils.getThemeResource());
        setContentView(R.layout.main);

        // optional background
        if (StringUtils.isEdTheme()) {
            View v = findViewById(android.R.id.tabhost);
            v.setBackgroundResource(R.drawable.background_ed);
        }

        // Three keys are seeded below, so the map has a value for each flag before the service
        // binds.
        featureStates = new HashMap(5);

        // -----------------------------
        // Prepare the feature-flag.
        // -----------------------------
        featureStates.put(keyFeatureWithNumber, false);
        featureStates
                .put(
                        keyLcrActive,
                        StringUtils.isEmpty(
                                Settings2.getVoiceMailNumber()) ? false
                                : true);

        featureStates.put(keyTravelSimEnabled, false);

        // check if enterprise numbers have to be collected
        if (getIntent().getBooleanExtra(
                        "com.jalreto.mcclient.service.ENTERPRISE_NUMBER_SETTINGS ",
                        false)) {
            // enterprise enabled so that get the phone numbers
            startActivity(new Intent(this, FMCNumberSettings.class));
        }

        // Creating the wrapper starts the bind; onConnected runs later, once the service is
        // available.
        serviceHelper = new SipServiceWrapper(this, sipServiceListener,
                this);

        CallTimer.ensureHandler();

        // add a new exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        FileLogger.logDebug(logTag,
                "In MCClient.. going to check the condition");
        
        // When settings arrived by SMS their dialog is shown and restoring a retained activation
        // dialog is skipped.
        if (getIntent().getBooleanExtra("com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS",false)) {
        
        FileLogger.logDebug(logTag, "Ralvinix Settings received....Launch Ralvinix Dialog.....");
        new SettingsReceivedDialog(this,getSipService()).handleReceivedSettings();
        
        } else {
        	
        	 FileLogger.logError(logTag,"No SMS received launch the Activation dialog");
     	    // See if we were killed by the system while activation was visible
             ActivationSnapshot state = null;
     		try {
             	// Recovers the snapshot from onRetainCustomNonConfigurationInstance; the service
             	// may not be bound yet, so getSipService can still return null here.
             	state = (ActivationSnapshot) getLastCustomNonConfigurationInstance();
     		} 
     		catch (Exception e) {
     			StringUtils.logException(logTag, e);
     		}
     		
             if (state != null) {
                 ISipService service = getSipService();
                 ActivationListener listener;
                 switch(state.getStep()) {
                	 case ACTIVATE_NOW_OR_LATER:
                		 listener = this.tertiaryActivationListener;
                		 break;
                	 default:
                		 listener = state.isSecondaryFlow() ? this.secondaryActivationListener : this.defaultActivationListener;
                		 break;
                 }
                 activationDialog = new ActivationDialog(this, service, listener);
                 activationDialog.restoreState(state);
                 // Shows the restored step again; onConnected hands it the bound service.
                 activationDialog.reapplyState();
             }
        }
        
        

        // we have to specify the content explicitly for every tab
        try {

            // All tab setup sits in one try; a failure is logged and the activity continues with
            // the tabs added so far.
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();

            this.pager = (ViewPager) findViewById(R.id.pager);
            this.pager.setPageMargin(10);
            this.tabPagerAdapter = new TabPagerAdapter(this, tabHost, pager);
            
            // Tab order is dial, contacts, history, features, then presence when IM is enabled.
            this.tabPagerAdapter.addTab(tabHost.newTabSpec(tabDial).setIndicator(
                    getResources().getString(R.string.tab_dialer),
                    getResources().getDrawable(R.drawable.ic_tab_dial)),
                    TwelveKeyDialerFragment.class);

            this.tabPagerAdapter.addTab(tabHost.newTabSpec(tabContacts).setIndicator(
                    getResources().getString(R.string.tab_contacts),
                    getResources().getDrawable(R.drawable.ic_tab_contacts)),
                            ContactsFragment.class);
                            
            this.tabPagerAdapter.addTab(tabHost.newTabSpec(tabHistory).setIndicator(
                    getResources().getString(R.string.tab_history),
                    getResources().getDrawable(R.drawable.ic_tab_history)),
                            HistoryFragment.class);

            this.tabPagerAdapter.addTab(tabHost.newTabSpec(tabFeatures).setIndicator(
                    getResources().getString(R.string.tab_features),
                    getResources().getDrawable(R.drawable.ic_tab_features)),
                            FeaturesMenuFragment.class);

            if (Settings2.isImEnabled()) {
                this.tabPagerAdapter.addTab(tabHost.newTabSpec(tabPresence)
                        .setIndicator(
                                getResources().getString(R.string.chat),
                                getResources().getDrawable(
                                        R.drawable.ic_tab_presence)),
                                RecentMessagesFragment.class);
                // Marked so that updatePresenceTab in onResume does not add the tab a second time.
                presenceTabAdded = true;
            }

            String tabName = getIntent().getStringExtra(extraTabNameKey);
            FileLogger.logDebug(logTag, "EXTRA_TAB_NAME: " + tabName);

            // The tab named in the extra is selected, with the dial tab as the fallback when none
            // is given.
            if (!StringUtils.isEmpty(tabName)) {
                tabHost.setCurrentTabByTag(tabName);
            } else {
                tabHost.setCurrentTabByTag(tabDial);
            }
            
        } catch (Exception e) {
           StringUtils.logException(logTag, e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
		switch (id) {
		case moreClientsDialogId:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.more_clients_alert_msg)
					.setCancelable(false)
					.setNeutralButton(R.string.dialog_ok,
							new ExitDialogListener(this));
			dialog = builder.create();
			break;
		}
		// Unknown ids return null, so no dialog is shown.
		return dialog;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Case-insensitive test: AMC builds get factory reset, all others get connect; the order
        // values put settings (2) before factory reset (3), connect (5) and exit (7).
        if (!clientName.equalsIgnoreCase("AMC")) {
        menu.add(2, menuConnectId, 5,
                R.string.menu_connect);
        menu.findItem(menuConnectId).setIcon(
                android.R.drawable.ic_menu_add);
        } else {

            menu.add(2, menuFactoryResetId, 3,
                    "        " + getResources().getString(R.string.menu_factory_reset) + "        " ); 
            menu.findItem(menuFactoryResetId).setIcon(android.R.drawable.ic_menu_revert);
            
        }

        menu.add(3, menuSettingsId, 2,
                R.string.menu_settings);
        menu.findItem(menuSettingsId).setIcon(
                android.R.drawable.ic_menu_preferences);

        menu
                .add(3, menuExitId, 7, R.string.menu_exit);
        menu.findItem(menuExitId).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }
    
    @Override
    public void onDestroy() {
    	
    	// Null when onCreate stopped at the duplicate check, so there is no binding to release.
    	if(serviceHelper!=null){
    		serviceHelper.unbind();
    	}
    	
    	// Clears the static reference so that getInstance no longer hands out a destroyed
    	// activity.
    	MCClient.instance = null;
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Makes getIntent return this new intent instead of the one that first launched the
        // activity.
        setIntent(intent);

        FileLogger.logDebug(logTag,"MCClient onNewIntent called......");

        // check if a tab was requested
        String tabName = intent
                .getStringExtra(extraTabNameKey);

        if (!StringUtils.isEmpty(tabName)) {
            FileLogger.logDebug(logTag, "Switch to tab: " + tabName);
            tabHost.setCurrentTabByTag(tabName);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case (menuSettingsId): {
            openSettings();
            return true;
        }
        case (menuExitId): {
            showExitDialog();
            return true;
        }
        case (menuFactoryResetId): {
            runRalvinixFactoryReset();
            return true;
        }
        case (menuConnectId): {
            connectAndRegister();
            return true;
        }
        default:
            // Unhandled items return false so that the framework can pass them on.
            return false;
        }
    }
    
    @Override
    protected void onResume() {
        FileLogger.logDebug(logTag,"MCClient on Resume called......");
        super.onResume();

        // A duplicate-client start has no tabs, map or service wrapper, so nothing below may run.
        if (duplicateClientDetected) {
            return;
        }

        updatePresenceTab();

        Intent i = new Intent(getApplicationContext(),
                WidgetStatusService.class);
        // Asks WidgetStatusService to send a status update to the widget.
        i.putExtra("sendUpdate", true);
        startService(i);

        try {
            FileLogger.logDebug(logTag,"MCClient on Resume called......" 
                    + "SipService.getInstance().isInCall():" + SipService.getInstance().isInCall()
                    + " SipService.isDirectCall: " + SipService.isDirectCall + " CallCard.mCallCardPaused: " + CallCard.isPause 
                    + " CallCard.mCallCardDestroyedDuringCall: " + CallCard.isKeepCallAlive);
            // The call card is reopened only during a call that is not direct and whose card was
            // paused or destroyed while the call was still running.
            if (SipService.getInstance().isInCall()
                    && !SipService.isDirectCall
                    && (CallCard.isPause || CallCard.isKeepCallAlive)) {
                FileLogger.logDebug(logTag,"relaunching the call card...");
                // relaunching call card
                startActivity(CallIntents.buildCallCardIntent(this));
            }
        } catch (Exception ex) {
            // failures while relaunching the call card are ignored
        }

        if (!ContactsHandler.isInitialized()) {
            // Retries loading the address book when it is not loaded yet but the handler reports
            // ready.
            if (ContactsHandler.isReady()) {
                // retry loading the address book if ready
                ContactsHandler.reloadContacts2();
            }
        }

        if (serviceHelper != null && !serviceHelper.isFeatureEnabled()) {
            // Runs only when the wrapper reports the feature disabled and suppressAutoRegister is
            // not set.
            if (!suppressAutoRegister) {
                serviceHelper.setFlag("", false, -1);
            }
        }

        featureStates
                .put(
                        keyLcrActive,
                        StringUtils.isEmpty(
                                Settings2.getVoiceMailNumber()) ? false
                                : true);

        // Refreshes the map's travel SIM flag from the stored settings on every resume.
        updateTravelSimState();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (activationDialog == null) {
            // Returning null means onCreate finds no snapshot and restores no dialog.
            return null;
        }
        ActivationSnapshot snapshot = activationDialog.saveState();
        // Reference equality records whether the secondary listener was in use; the tertiary
        // listener saves false, which does not matter because its step restores the reset listener
        // by itself.
        snapshot.setSecondaryFlow(activationDialog.listener == secondaryActivationListener);
        return snapshot;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the current tab
        if (tabHost != null) {
            // Stores the tag of the visible tab under the key "tab".
            outState.putString("tab", tabHost.getCurrentTabTag());
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (!duplicateClientDetected) {
            // When launched from the widget the flag is cleared first, so the next launch opens
            // normally, and the activity finishes at once with RESULT_OK.
            if (WidgetStatusService.getLaunchingFromWidget()) {
                WidgetStatusService.setLaunchingFromWidget(false);
                // generate return code for Activity
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
