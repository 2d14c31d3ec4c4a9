package com.jalreto.mcclient.gui.features;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.Feature;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles features menu navigation.
 * Features menu is a tree of Features; a feature either opens a sub menu
 * or is a leaf that is activated by sending its DTMF sequence.
 *
 * Each application context needs its own instance of this class, created for
 * the NavigatorType of the menu it navigates.
 */
public final class FeaturesNavigator {

    private FeaturesMenuHelper featureSource;
    private NavigatorType navigatorType;
    private Context context;
    private static final String LOG_TAG = "FeaturesNavigator";

    /**
     * Instantiate a new FeaturesNavigators for the type of
     * feature menu given as parameter.
     * @param appContext - the application main context, needed to locate resources
     * @param type - the menu this navigator is to navigate
     */
    public FeaturesNavigator(Context appContext, NavigatorType type) {
        this(appContext, type, false);
    }

    public FeaturesNavigator(Context appContext, NavigatorType type, boolean isNumberDialer) {

        this.context = appContext;
        this.navigatorType = type;

        featureSource = new FeaturesMenuHelper(type, isNumberDialer);
    }

    /**
     * Returns "" when the id maps to no string or the lookup throws; the failure is logged, not
     * passed on. The cast to int truncates the long id.
     */
    private String getLabel(long labelId) {
        String label = "";
        try {
            int labelResId = StringUtils.toResourceId((int) labelId);
            label = context.getString(labelResId);
        } catch (Exception e) {
            StringUtils.logException(LOG_TAG, e);
        }
        return label;
    }

    /**
     * Utility method to send DTMF sequence to SipService.
     * Calling this method does not activate a feature.
     * @param dtmfSeq - DTMF string
     * @param count - passed on to the service together with the sequence
     */
    public static void sendDtmf(String dtmfSeq, int count) {

        // A null or empty sequence is logged as an error and nothing reaches the service.
        if (StringUtils.isEmpty(dtmfSeq)) {
            StringUtils.log(LOG_TAG, "sendDTMF(): provided DTMF sequence" +
                    " is null or empty! Aborting...", LogLevel.ERROR);
            return;
        }
        try {
            FileLogger.logDebug(LOG_TAG, "Sending dtmf: '" + dtmfSeq + "'");
            // A RemoteException is logged and swallowed, so callers get no sign that sending
            // failed.
            SipServiceWrapper.getInstance().getService().unsubscribeWithTimeout(dtmfSeq, count);
        } catch (RemoteException e) {
            FileLogger.logException(e);
        }
    }
   /**
    * Open a dialtactsActivity class
    * @params boolean isDeskNumber
    *              true: set deskNumber type to UI
    *              false: don't set deskNumber type to UI
    */
    private static void openDialer(boolean isDeskNumber) {
        // Static field set before the activity starts; it keeps whatever the last caller passed.
        DialtactsActivity.initialized = isDeskNumber;//if use deskNumber type
        Intent intent = new Intent(SipService.getInstance(), DialtactsActivity.class);
        // Needed because the activity is started from the service's context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SipService.getInstance().startActivity(intent);
    }
    /**
     * Get the feature Id for the feature with the given shortcut
     * @param shortcut - the feature's shortcut
     * @return the feature ID
     */
    public static long getFeatureIdForCode(String shortcut) {
        // -1 means no feature has this shortcut.
        long ret = -1;

        Feature feat = FeatureManager.findFeature(shortcut);
        if (feat != null) {
            ret = feat.getId();
        }
        return ret;
    }

    private static void sendFeatureUpdate(Feature feature) {
        SipServiceWrapper.getInstance()
                .setFlag(feature.getDtmfSequence(), feature.isDeskNumber(), feature.getType());
    }
    private static void sendDtmfForFeature(Feature feature) {
        sendDtmf(feature.getDtmfSequence(), feature.getType());
    }

    /*================================
     *  FeatureNavigator Feature Retrieval Interface:
     *================================
     */

    private static String getFeatureVariable(Feature feature) {
        String featureVar = "";

        String dtmf = feature.getDtmfSequence();
        // Case-insensitive substring match. The specific names are tested before the plain
        // "NUMBER" because each of them also contains "NUMBER". Example: "**47DeskNumber" gives
        // "DESKNUMBER". An empty sequence, or one without "NUMBER", gives "".
        if (!StringUtils.isEmpty(dtmf) && (dtmf.toUpperCase().contains("NUMBER"))) {// detect number features here
            if(dtmf.toUpperCase().contains("FASTFORWARDNUMBER")){
                featureVar = "FASTFORWARDNUMBER";
            }
            else if(dtmf.toUpperCase().contains("DESKNUMBER")){
                featureVar = "DESKNUMBER";
            }
            else if(dtmf.toUpperCase().contains("TAKENUMBER")){
                featureVar = "TAKENUMBER";
            } else {
                featureVar = "NUMBER";
            }
        }

        return featureVar;
    }

    private static int getFirstFeatureId() {
        return FeaturesMenuHelper.getActiveCallsNum();
    }

    private static int getLastFeatureId() {
        return FeaturesMenuHelper.getParkedCallsNum();
    }

    private void showFeatureMenu(int i) {
        // The menu activity starts only if entering the sub menu succeeded.
        if (featureSource.enterSubMenu(i)) {
            Intent intent = new Intent("com.jalreto.mcclient.gui.features.FEATURES_MENU_ACTIVITY");
            intent.putExtra("com.jalreto.mcclient.gui.features.EXTRA_PARENT_FEATURE",
                    featureSource.getDisplayNameAt(i));
            context.startActivity(intent);
        }
    }

    private void openFeatureMenu(int i) {
        Intent intent = new Intent("com.jalreto.mcclient.gui.features.FEATURES_MENU_ACTIVITY");
        intent.putExtra("com.jalreto.mcclient.gui.features.EXTRA_PARENT_FEATURE",
                featureSource.getDisplayNameAt(i));
        context.startActivity(intent);
    }

    private void handleLeafFeature(int i) {
        FileLogger.logDebug("onLeafFeatureSelected@FeatureNavigator","isFeatureWithNumber");

        if (!featureSource.isInCallFeatureAt(i)) {
            dispatchFeature(i);
        }
    }
  
    private String getFeatureName(int i) {
        return featureSource.getFeatureNameAt(i);
    }

    private boolean checkFeatureFlag(int i) {
        return featureSource.isSubFeatureAt(i);
    }

    private static void linkFeatureToLast(int aFeatureId) {
        FeaturesMenuHelper.setCallCounts(aFeatureId, FeaturesMenuHelper.getParkedCallsNum());
    }

    private static void linkFirstFeatureTo(int aLastFeatureId) {
        FeaturesMenuHelper.setCallCounts(FeaturesMenuHelper.getActiveCallsNum(), aLastFeatureId);
    }

    
    /**
     * Falls back to the key itself when no feature matches, no string resource exists or the
     * string is empty.
     */
    public final String getDisplayName(String key) {
        String ret = null;

        Feature feature = FeatureManager.findFeature(key);

        if (feature != null) {
            long displayNameId = feature.getId();

            try {
                // The feature id is used as the source of the display-name resource id; the cast
                // to int truncates it.
                int resId = StringUtils.toResourceId((int) displayNameId);
                ret = context.getString(resId);
            } catch (Exception e) {
                // no resource found -- no problem
            }
        }

        if (StringUtils.isEmpty(ret)) {
            ret = key;
        }

        return ret;
    }

    /**
     * Start from main menu.
     */
    public final void clear() {
        // Guards against a navigator whose menu helper was never set.
        if (featureSource != null) {
            featureSource.resetMenuPath();
        }
    }

    /**
     * Send the update of the feature at the given index.
     *
     * @param index the index of the feature
     */
    final void selectFeature(int index) {
        sendFeatureUpdate(featureSource.getFeatureAt(index));
    }


    /**
     * process dtmf features
     */
    public final void processDtmfFeature(Feature feature) {
        try {
            // These flags are set before any branch runs, so they stay set even if a later step
            // throws.
            SipService.featureRequested = true;
            if(feature.getId() == FeatureManager.DIAL_FEATURE_ID) {
                SipService.feature103Requested = true;
            }
            FileLogger.logError(LOG_TAG, "getFeatureVariableFromDTMF(feature): " + getFeatureVariable(feature));
            FileLogger.logDebug(LOG_TAG, "getDtmfSeq is:" + feature.getDtmfSequence());
            // Only desk and fast-forward number features take this path. TAKENUMBER and plain
            // NUMBER features fall through to the else branch.
            if ("DESKNUMBER".equalsIgnoreCase(getFeatureVariable(feature)) || 
                    "FASTFORWARDNUMBER".equalsIgnoreCase(getFeatureVariable(feature))) {  //to process deskNumber activate or deactivate
                //if existing  replacedDtmfSeq not null, proceed the 47 sequence;
                //else show deskNumber dialogs
                String deskPhone = null;
                // A failed lookup is logged and treated like an unset desk number.
                try {
                    deskPhone = Settings2.getDeskPhoneNumber();
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
                // With no stored desk number, setFlag is called and "**41" is sent, in that order.
                // The dialer then opens in desk-number mode to collect a number.
                if (StringUtils.isEmpty(deskPhone)) {
                    SettingsConfig.setDeskPhone(context, "to set");
                    sendFeatureUpdate(feature);
                    SipService.getInstance().sendDtmf("**41", -1);
                    openDialer(true);
                } else {
                    FileLogger.logDebug(LOG_TAG, "deskphoneNumber is:" + deskPhone);
                    // With a stored number, the "**47NUMBER" template is filled with it and sent.
                    // The feature's own sequence is not used on this path.
                    String formattedDtmfSeq =
                            DtmfHelper.formatDialString("**47NUMBER", deskPhone, true);
                    SipServiceWrapper.getInstance().getService().unsubscribeWithTimeout(formattedDtmfSeq, -1);
                }

            } else {
                FeaturesMenuHelper feBiz = featureSource;

                // Only leaf features open the dialer; sub menus and menu items never ask for a
                // number.
                boolean isFeatureNeedNumber = (feature.isNumberInput() ||  feature.isDeskNumber()) &&
                        !feature.isSubMenu() && !feature.isMenuItem();

                if (isFeatureNeedNumber) {
                    // setFlag runs before the dialer opens, so the service has the feature's data
                    // when the number is entered.
                    sendFeatureUpdate(feature);
                    FileLogger.logDebug("FeatureNavigator","going to show number dialog......");
                    if(feature.isDeskNumber()) { // for deskNumber
                        SipService.getInstance().sendDtmf("**41", -1);
                        openDialer(true);
                    } else {
                        openDialer(false);
                    }
                } else {
                    sendDtmfForFeature(feature);
                }
            }
        } catch (Exception e) {
            // Any failure in the whole flow is logged and swallowed.
            FileLogger.logException(e);
        }
    }

    /**
     * Get a list of all features on this level.
     * @return a list of strings representing the names of the features on this level
     */
    public final List getFeatureList() {
        return featureSource.getFeatureNames();
    }

    /**
     * To this method you may pipe the onClick event of entries in the feature menu
     * the index value the parameter of the selection
     * Remember to implement a client side onClick listener for your features menu
     * @param index - the position of the selected feature in the menu
     */
    public final void onFeatureSelected(int index) {
        try {
            // Features with children open a sub menu. Leaves are dispatched unless they are
            // in-call features, which are ignored here.
            if (featureSource.hasChildFeatures(index)) {
                if (featureSource.enterSubMenu(index)) {
                    Intent intent = new Intent("com.jalreto.mcclient.gui.features.FEATURES_MENU_ACTIVITY");
                    intent.putExtra("com.jalreto.mcclient.gui.features.EXTRA_PARENT_FEATURE",
                            featureSource.getDisplayNameAt(index));
                    context.startActivity(intent);
                }
            } else {
                FileLogger.logDebug("onLeafFeatureSelected@FeatureNavigator","isFeatureWithNumber");

                if (!featureSource.isInCallFeatureAt(index)) {
                    dispatchFeature(index);
                }
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Get an array of Feature attribute references.
     * This method is useful when additional feature data must be loaded.
     * @return an array of Features
     */
    public final ArrayList getFeatures() {
        return featureSource.refreshFeatures();
    }


    /**
     * Activate the feature at the parameter index
     * @param index - the position of the feature to activate (starts with 0)
     */
    public final void dispatchFeature(int index) {
        // Sends the feature's DTMF directly; no number is asked for on this path.
        sendDtmfForFeature(featureSource.getFeatureAt(index));
    }


    /**
     * Get the number of features in the list.
     * @return an int value, representing the number of features in the list
     */
    public final int getFeatureCount() {
        return featureSource.getFeatureCount();
    }

    /**
     * Check if the specified feature points to a deeper
     * level of the features navigator's menu tree.
     * @param index - the position of the candidate feature
     * @return a boolean value indicating the state of the feature
     */
    public final boolean isMenuFeature (int index) {
        boolean res = false;
        try {
            // Any exception is logged and reported as false.
            res = featureSource.hasChildFeatures(index);
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        return res;
    }
    /**
     * Check if the specified feature is a Menu Item.
     * @param index - the position of the candidate feature
     * @return a boolean value indicating whether this feature is a Menu Item
     */
    public final boolean isFeatureAvailable (int index) {
        boolean res = false;
        try {
            // Any exception is logged and reported as false.
            res = featureSource.isMenuItemAt(index);
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        return res;
    }

    /**
     * Get the feature name.
     * @param index - the position of the candidate feature
     * @return a String representing the feature's (display) name
     */
    public final String getFeatureDisplayName(int index) {
        return getDisplayName(featureSource.getFeatureNameAt(index));
    }

    public final String getFeatureKey(int index) {
        return featureSource.getFeatureNameAt(index);
    }

    public final long getFeatureIdAt(int index) {
        return featureSource.getFeatureCodeAt(index);
    }

    public final Feature getFeature(int index) {
        return featureSource.getFeatureAt(index);
    }

    public final boolean isNumberFeature (int index) {
        return featureSource.isInCallFeatureAt(index);
    }

    /**
     * Tell whether the feature at the specified index is locked.
     * @param featureIndex - the index of the feature in the menu
     * @return true if the feature at the index is locked
     */
    public final boolean hasSubMenu (int featureIndex) {
        return featureSource.isLockedAt(featureIndex);
    }

    public final boolean isFeatureRoot (int index) {
        return featureSource.isRootFeatureAt(index);
    }

    public final boolean isLeafFeature (int index) {
        return featureSource.isEnabledAt(index);
    }

    /**
     * Tell whether the feature at the specified index should be displayed
     * in the menu or not.
     * @param featureIndex - the index of the feature in the menu
     * @return true if the feature should be displayed in the menu
     */
    public final boolean isFeatureSelectable(int featureIndex) {
        return featureSource.isVisibleAt(featureIndex);
    }

    public final boolean isFeatureLocked (int index) {
        return featureSource.isCallRelatedAt(index);
    }

}
