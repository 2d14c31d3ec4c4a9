/*
 * Loads the feature list from a DTMF configuration file into the shared static features Vector and
 * answers lookups against it. initFeatures picks the customized, alternate or bundled default
 * file, keeps active features after a "# DTMFLIST" marker, applies PBX and hide-flag filtering in
 * multi-PBX mode, then appends built-in defaults; the lookup methods read features and need
 * initFeatures to have assigned it first. Downloads go through fetchFeatureFile, directly or on a
 * FeatureDownloadThread, and reach the main thread as a FeatureFileTask. Dial-string helpers pad
 * to eight characters and read hex fields for in-call state and duration limits.
 */
package com.jalreto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.FeatureProvider;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

public final class FeatureManager {

    public static String[][] dialCodes;

    public static final long         DIAL_FEATURE_ID        = 103;
    public static final long         VOICEMAIL_FEATURE_ID   = 118;
    public static final long         TAKE_NUMBER_FEATURE_ID = 106;
    public static final long         HANDOVER_FEATURE_ID    = 101;
    public static final long         STATUS_FEATURE_ID      = 102;

    public static final String        DIAL_FEATURE_NAME = "FDial:Dial";
    public static final String        VOICEMAIL_FEATURE_NAME = "Call Voice Mail";

    public static final String         VOICEMAIL_NUMBER_KEY = "VOICEMAILNUMBER";
    public static final String         SIM_SWITCH_NAME      = "Perform SIM Switch";
    public static final String         TAKE_NUMBER_KEY = "TAKENUMBER";

    /**
     * Feature objects in file order with the defaults last; null until initFeatures first gets
     * past file selection, and replaced by a new Vector on each parse, so a caller holding the old
     * reference keeps the old list.
     */
    public static Vector            features;

    public static int              mode = 0;


    public static boolean featuresLoaded = false;
    /**
     * Set by initFeatures to true only when the customized file was read; while true, multi-PBX
     * hide flags drop nothing.
     */
    public static boolean customizedFeatures = false;

    /**
     * Reset at the start of each parse and set when an active LCR feature passes the filters.
     */
    private static boolean hasActivePbxFeature = false;

    public static boolean featuresEnabled = true;
    public static boolean showDialogs     = true;
    private static String            LOG_TAG = "FmcFeatures";

    /**
     * Bound to the main Looper, so posted tasks run on the main thread whichever thread loads the
     * class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps 0, 1 and 2 to themselves and every other value, including the Integer.MAX_VALUE that
     * parseHex returns on bad input, to 0 (less-or-equal), so compare gets no invalid function
     * from parseFirstMode or parseSecondMode.
     */
    private static int parseMode(int mode) {
        int parsedMode = 0;
        switch (mode) {
            case 0:
                parsedMode = 0;
                break;
            case 1:
                parsedMode = 1;
                break;
            case 2:
                parsedMode = 2;
                break;
        }
        return parsedMode;
    }

    /**
     * Returns the DTMF sequence of the first feature with this id, or an empty string when none
     * matches.
     */
    public static String getFeatureValue(long featureID) {
        String value = "";
        Iterator iter = features.iterator();
        while (iter.hasNext()) {
            Feature feature = (Feature) iter.next();
            if (feature.getId() == featureID) {
                value = feature.getDtmfSequence();
                break;
            }
        }
        return value;
    }

    /**
     * Formats with the first DIAL_FEATURE_ID feature's DTMF sequence and dial mode via DtmfHelper;
     * when no such feature is loaded it returns an empty string, not the input number.
     */
    public static String formatDialNumber(String number) {
        String formattedNumber = "";

        Iterator iter = features.iterator();

        while (iter.hasNext()) {
            Feature feature = (Feature) iter.next();
            if (feature.getId() == DIAL_FEATURE_ID) {
                formattedNumber = com.jalreto.mcclient.gui.features.DtmfHelper.formatDialString(feature.getDtmfSequence(), number, feature.getDialMode());
                break;
            }
        }

        return formattedNumber;
    }

    /**
     * Runs after hide filtering, so these entries are never hidden. The Status line is added only
     * when IM is enabled and looking up id 109 yields id -1; the other lines are appended without
     * a presence check.
     */
    private static void addDefaultFeatures() {
        if (!StringUtils.isImDisabled() && Feature.findById(109, features)
            .getId() == -1) {
            features.addElement(Feature.fromLine("Status,4,109,1,0,-1,-,0,,,",
                                                           features));
        }
        // Multi-PBX mode adds a single SIM Switch line; otherwise a Handover line and a SIM Switch
        // line that differs from the multi-PBX one in a single field are added.
        if (StringUtils.isMultiPbxMode()) {
            features.addElement(Feature.fromLine("SIM Switch,03,03,1,0,0,-,0,Perform SIM Switch,",
                                                           features));
        } else {
            features.addElement(Feature.fromLine("Handover,01,01,1,11000001,0,-,0,FDial:Dial,",features));
            features.addElement(Feature.fromLine("SIM Switch,03,03,1,0,1,-,0,Perform SIM Switch,",features));
        }
    }

    /**
     * Rebuilds features from the chosen file in a fixed order: PBX index and settings, file
     * selection, marker-based parse with active and PBX filters, hide flags, defaults, then
     * featuresLoaded. Any exception is logged and ends the method with featuresLoaded unchanged;
     * if parsing had begun, features holds a partly built list.
     */
    @SuppressWarnings("unchecked")
    public static void initFeatures(Context context) {
        FileLogger.logDebug(LOG_TAG, "@ initFeatures for brand: " + MCClient.clientName);

        boolean customized;
        String dialPlan;
        String defaultPlan;
        String altDialPlan;
        String DTMFDest;
        File confFile;
        File altConfigFile;
        File fDTMFConf;
        FileInputStream in = null;
        InputStreamReader inStreamReader = null;
        FileOutputStream out;

        // Only multi-PBX mode uses pbxIdx; if reading the PBX version fails it becomes null, which
        // rejects every feature from the file and skips the defaults further down.
        String pbxIdx = "0";
        if (StringUtils.isMultiPbxMode())
        {
            try
            {
               pbxIdx = Settings2.getPbxVersion();
            } catch(Exception ex){
               ex.printStackTrace();
               StringUtils.logException(LOG_TAG, ex);
               pbxIdx = null;
            }
            StringUtils.log(LOG_TAG, "::::initing :::::  pbxIdx = " + pbxIdx, LogLevel.DEBUG);
        }
        try {
            // A failed settings read counts as not customized, so one of the other two files is
            // used.
            customized = Settings2.isCustomizedFeatureFileEnabled();
        }
        catch (Exception ex) {
            FileLogger.logException(ex);
            customized = false;
        }
        try {
            defaultPlan = SDCardHandler.getAppStoragePath() + "feature_c.txt";
            confFile = new File(defaultPlan);

            StringUtils.log(LOG_TAG, "Check for customized feature in this location: " + defaultPlan, LogLevel.DEBUG);

            // if the file is invalid (external storage is not available or the file
            // doesn't actually exist), check the internal storage as well
            if (!SDCardHandler.isAvailable()
                || !confFile.exists()) {
                StringUtils.log(LOG_TAG, "Customized feature file not found on external storage, trying internal storage instead",
                             LogLevel.DEBUG);
                defaultPlan =  context.getFilesDir().getAbsolutePath() + File.separator + "feature_c.txt";
                confFile = new File(defaultPlan);
                StringUtils.log(LOG_TAG, "Does the customized feature file exist in internal storage?: " + confFile.exists(), LogLevel.DEBUG);
            }

            // The alternate and default files both sit in this config directory, while confFile
            // keeps the customized path chosen above.
            dialPlan =  StringUtils.getConfigDirectory(context);

            String  configFileName  = context.getResources().getString(R.string.dtmf_config_file_name);
            String  altConfigFileName  = context.getResources().getString(R.string.alternative_dtmf_config_file_name);

            defaultPlan = dialPlan + configFileName;
            altDialPlan =  dialPlan + altConfigFileName;
            altConfigFile = new File(altDialPlan);
            StringUtils.log(LOG_TAG, "choose a feature file: customized? " + confFile.exists(), LogLevel.DEBUG);
            // The notice appears whenever the customized file exists but is empty, even when the
            // customized setting is off.
            if (confFile.exists() && confFile.length() == 0){
                Notifier notifier = new Notifier(SipService.getInstance());
                notifier.showErrorNotification("Customized feature file is empty, using the default file instead.");
            }
            // Priority: the customized file if enabled, present and non-empty; else the alternate
            // file; else the default file, created from the bundled raw resource when missing.
            if (customized && confFile.exists()
                && confFile.length() != 0) {
                customizedFeatures = true;
                StringUtils.log(LOG_TAG, "use the customized file", LogLevel.DEBUG);
                in = new FileInputStream(confFile);
            }
            else {
                if (altConfigFile.exists()) {
                    customizedFeatures = false;
                    StringUtils.log(LOG_TAG, "use the altConfigFile file", LogLevel.DEBUG);
                    in = new FileInputStream(altConfigFile);
                }
                else {
                    customizedFeatures = false;
                    StringUtils.log(LOG_TAG, "use the ConfigFile file", LogLevel.DEBUG);
                    DTMFDest = defaultPlan;
                    File fDTMFDest = new File(DTMFDest);
                    if (!fDTMFDest.exists()) {
                        try {
                            // mkdir creates one directory level; if the directory still does not
                            // exist, createNewFile below throws IOException, which ends
                            // initFeatures through the outer catch.
                            File fDTMFDir = new File(dialPlan);
                            fDTMFDir.mkdir();
                        }
                        catch (Exception ex) {
                            StringUtils.logException(LOG_TAG, ex);
                        }

                        // copy the bundled default configuration into place
                        fDTMFDest.createNewFile();
                        out = new FileOutputStream(fDTMFDest);

                        try {
                            InputStream fis = context.getResources().openRawResource(R.raw.dtmf_config);
                            try {
                                // Copies 1024-byte chunks until read returns -1; the nested
                                // finally blocks close both the resource stream and the new file
                                // even when a write fails.
                                byte[] buf = new byte[1024];
                                int len;
                                while ( (len = fis.read(buf)) >= 0) {
                                    out.write(buf, 0, len);
                                }
                            } finally {
                                fis.close();
                            }
                        } finally {
                            out.close();
                        }
                    }
                    fDTMFConf = new File(defaultPlan);
                    in = new FileInputStream(fDTMFConf);
                }
            }

            inStreamReader = new InputStreamReader(in, "UTF-8");
            // From here features is a fresh list, so an exception during parsing leaves it partly
            // filled while featuresLoaded keeps its earlier value.
            features = new Vector();
            hasActivePbxFeature = false;
            char c = '\n';
            String currLine = "";
            // Turns true at the first "# DTMFLIST" line; lines before it are skipped and a second
            // marker stops the loop, so only the block after the first marker, up to a second
            // marker or end of file, is parsed.
            boolean cBit = false;
            do {
                    // read() returns -1 at end of stream, which cast to char is 65535. A pending
                    // last line without a trailing newline is first handled as if terminated; then
                    // that value ends the loop.
                    c = (char) inStreamReader.read();
                    if (c == 65535 && currLine.length() > 0) {
                            c = '\n';
                    }
                    if (c != 65535) {
                            if (c != '\n') {
                                    // Characters are appended one at a time, so a carriage return
                                    // from CRLF endings stays in currLine; the marker tests trim
                                    // it away.
                                    currLine += c;
                            }
                            else {
                                    // trim lets the marker match despite surrounding spaces or a
                                    // trailing carriage return.
                                    if ("# DTMFLIST".compareTo(currLine.trim()) == 0 && cBit == true) {
                                            break;
                                    }
                                    if (cBit) {
                                            Feature feature;
                                            // Every line after the marker is parsed, including an
                                            // empty one; the list built so far is passed in, and
                                            // the checks below decide whether the result is kept.
                                            feature = Feature.fromLine(currLine, features);
                                            if (StringUtils.isMultiPbxMode())
                                            {
                                                // Keeps a feature only when its PBX index equals
                                                // pbxIdx ignoring case and it is active, so a null
                                                // pbxIdx keeps none. Each kept LCR feature
                                                // overwrites MCClient.keyLcrActive, so with several
                                                // the last in the file wins.
                                                if (pbxIdx != null && pbxIdx.equalsIgnoreCase(feature.getPbxIndex()) && feature.isActive())
                                                {
                                                    features.addElement(feature);
                                                    if ( StringUtils.isLcrFeature(feature.getId()) ) {
                                                       hasActivePbxFeature = true;
                                                           MCClient.keyLcrActive = feature.getId();
                                                    }
                                                }
                                                else
                                                {
                                                    StringUtils.log
                                                        (LOG_TAG, "Feature " + feature.getName() +
                                                         " is not active or doesn't belong " +
                                                         "to PBX index " + pbxIdx +
                                                         " => ignore", LogLevel.INFO);
                                                }
                                            }
                                            else
                                            {
                                                /**
                                                 * Add the feature to featuresVec only if the feature is
                                                 * in active state, else ignore it
                                                 */
                                                    if (feature.isActive()) {
                                                            // Outside multi-PBX mode only the active state
                                                            // decides; the feature's PBX index is not checked.
                                                            features.addElement(feature);
                                                            // We will check whether a LCR feature is active
                                                            if ( StringUtils.isLcrFeature(feature.getId()) ) {
                                                                    hasActivePbxFeature = true;
                                                                    MCClient.keyLcrActive = feature.getId();
                                                            }
                                                    } else {
                                                            StringUtils.log(LOG_TAG, "Feature " + feature.getName() + " is not active => ignore",
                                                                         LogLevel.INFO);
                                                    }
                                            }
                                    }
                                    // Tested after the parse step so the first marker line itself
                                    // is never passed to Feature.fromLine.
                                    if ("# DTMFLIST".compareTo(currLine.trim()) == 0 && cBit == false) {
                                            cBit = true;
                                    }
                                    currLine = "";
                            }
                    }
                    else {
                            break;
                    }
            } while (true);
            if(StringUtils.isMultiPbxMode())
            {
               StringUtils.log("initing", "Hiding filter is starting .......and featuresVec.size()= "+features.size() , LogLevel.INFO);
               // getHiddenFeatures returns null when the hide setting is empty or unreadable,
               // which leaves the list as parsed.
               int[] hideFlag = getHiddenFeatures();
               if (hideFlag != null)
               {
                 // remove the hided features from features vector
                 Vector oldVecFeatures = new Vector();
                 int i=0;

                 Iterator iterator = features.iterator();
                 while (iterator.hasNext())  // Generate the Vector<Feature>
                 {
                    Feature featureN = (Feature)iterator.next();
                    // Flags match by position in the already filtered list, not by feature id; i
                    // advances in both branches. Example: flags {0,1,0} over A, B, C, D keep A, C
                    // and D, since positions past the array's end are always kept; with
                    // customizedFeatures true nothing is dropped.
                    if ((i<hideFlag.length) && (hideFlag[i] == 1) && !customizedFeatures)
                    {
                       StringUtils.log("initing", "hided feature" + featureN.getName() + "hiding = " + hideFlag[i] , LogLevel.INFO);
                       i++;  // move to next feature flag
                    }
                    else
                    {
                        oldVecFeatures.addElement(featureN);
                        i++;
                    }
                 }
                 features = oldVecFeatures;
                 StringUtils.log("init", "i = "+i+" and featuresVec.size()= "+features.size() , LogLevel.INFO);
                }
            }

            if (StringUtils.isMultiPbxMode())
            {
                // Only if a pbxIdx is given:
                if (pbxIdx != null)
                    addDefaultFeatures();
            } else {
                // Single-PBX mode always receives the defaults.
                addDefaultFeatures();
                StringUtils.log(LOG_TAG, "Raw Features added", LogLevel.DEBUG);
            }
            // Reached only when every step above completed; no code in this class sets it back to
            // false.
            featuresLoaded = true;
        }
        catch (Exception ex) {
            StringUtils.logException(LOG_TAG, ex);
        }
        finally {
	    // Closing the reader also closes the file stream it wraps.
	    if (inStreamReader != null) {
		try {
		    inStreamReader.close();
		}
		catch (IOException e) {
		    StringUtils.log(LOG_TAG, "init(): Exception when closing stream: " + e.toString(), LogLevel.DEBUG);
		}
	    }
        }
    }

    /**
     * Downloads on the caller's thread with a null PBX index.
     */
    public static void fetchFeatures(Context c, boolean showOnDevice) {
        fetchFeatureFile(c, showOnDevice, null);
    }

    /**
     * Each call starts its own thread and returns at once; the result reaches the main thread
     * through fetchFeatureFile.
     */
    public static void downloadFeaturesAsync(Context context, boolean showOnDevice, String pbxIdx) {
        StringUtils.log(LOG_TAG, "downloadFeaturesAsync..... ", LogLevel.DEBUG);
        FeatureDownloadThread featuresDownloadThread = new FeatureDownloadThread(context, showOnDevice, pbxIdx);
        featuresDownloadThread.start();
    }

    /**
     * Tests value2 against the limit value1; in isInRange value2 is the measured duration. The
     * range check relies on the three constants being 0, 1 and 2 in that order; any other function
     * throws IllegalArgumentException.
     */
    private static boolean compare(int comparisonFunction, int value1, int value2) {
        // First check incoming arguments
        if (comparisonFunction < CMP_LESS_OR_EQUAL || comparisonFunction > CMP_EQUAL) {
            throw new IllegalArgumentException("Invalid comparison function: " + comparisonFunction);
        }

        boolean compareResult = true;
        switch (comparisonFunction) {
            case CMP_LESS_OR_EQUAL:
                compareResult = (value2 <= value1);
                break;
            case CMP_LESS_THAN:
                compareResult = (value2 < value1);
                break;
            case CMP_EQUAL:
                compareResult = (value2 == value1);
                break;
        }
        return compareResult;
    }

    /**
     * Checks the call duration values against the limits encoded in the dial string.
     */
    public static boolean isInRange(String diallStr, int negotiatedMaxCallDurating, int callDurating) {
        // Out-call strings return false, and isInCall throws IllegalStateException when the in/out
        // field is neither 0 nor 1. After padding, char 0 is the min mode, char 1 the max mode,
        // chars 2-3 the min limit and 4-5 the max limit, all hex. Example "11000001": both modes 1
        // (less-than), both limits 0, in-call, so the result is true only when callDurating < 0
        // and negotiatedMaxCallDurating < 0.
        boolean result = false;
        diallStr = padToEightChars(diallStr);
        if (isInCall(diallStr)) {
            int minMode = parseFirstMode(diallStr);
            int maxMode = parseSecondMode(diallStr);

            // Padded positions hold 'X', so a short string such as "1" gives mode 0 and limit
            // Integer.MAX_VALUE for both checks, which then pass for any duration.
            int min = parseHex(diallStr, 2, 4);
            int max = parseHex(diallStr, 4, 6);
            result = compare(minMode, min, callDurating) && compare(maxMode, max, negotiatedMaxCallDurating);
        }

        return result;
    }

    /**
     * Checks each requested id against the whole list; the first missing id returns false, and an
     * empty array returns true.
     */
    public static boolean hasAllFeatures(long[] dtmfFeatures) {
        boolean result = false;
        for (int i = 0; i < dtmfFeatures.length; i++) {
            boolean found = false;
            Iterator iter = features.iterator();
            while (iter.hasNext()) {
                Feature feature = (Feature) iter.next();
                if (feature.getId() == dtmfFeatures[i]) {
                    found = true;
                }
            }
            if (!found) {
                return result;
            }

        }
        result = true;
        return result;
    }

    /**
     * Parses chars from..to-1 as hex; invalid digits such as the pad 'X' give Integer.MAX_VALUE.
     * Only NumberFormatException is caught, so indexes past the string's end still throw; every
     * caller pads to eight characters first.
     */
    private static int parseHex(String diallString, int from, int to) {
        int parsed = Integer.MAX_VALUE;
        String s = diallString.substring(from, to);
        try {
            parsed = Integer.parseInt(s, 16);
        }
        catch (NumberFormatException ex) {
            //Ignore it just return MAX-INT
        }
        return parsed;
    }

    /**
     * Returns the name of the first feature with this id, or an empty string when none matches.
     */
    public static String getFeatureName(long featureId) {
        String name = "";
        Iterator iter = features.iterator();
        while (iter.hasNext()) {
            Feature feature = (Feature) iter.next();
            if (feature.getId() == featureId) {
                name = feature.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Background counterpart of fetchFeatures, also with a null PBX index.
     */
    public static void downloadFeatures(Context c, boolean showOnDevice) {
        downloadFeaturesAsync(c, showOnDevice, null);
    }

    /**
     * Checks that a dial string of one character is not "1" and that a longer dial string
     * has no '1' in its last or second-to-last character.
     *
     * @param dialString
     * @return true if valid string
     */
    public static boolean isValidDialString(String dialString) {
        // && binds tighter than ||, so the two length cases are separate. An empty string returns
        // false without indexing the array. Example: "12" is invalid because its second-to-last
        // char is '1', while "23" is valid.
        char[] dialStringArray = dialString.toCharArray();
        return (dialString.length() == 1) && !(dialString.equals("1")) || (dialString.length() > 1)
            && !((dialStringArray[ (dialStringArray.length) - 1] == '1')
                 || (dialStringArray[ (dialStringArray.length) - 2] == '1'));
    }



    /**
     * Reads the hide setting as a decimal long and passes it to StringUtils.toBitFlags for the int
     * array initFeatures uses; a value that fails to parse is passed on as -1, and an empty or
     * unreadable setting returns null.
     */
    private static int[] getHiddenFeatures() {
        String hideFeaturesStr = null;
        int[] hideFeatures = null;
        try {
            StringUtils.log(LOG_TAG, "Start getting hideFeaturesStr...........hideFeaturesStr = "+hideFeaturesStr, LogLevel.DEBUG);
            hideFeaturesStr = Settings2.getHideFeatures();
        } catch (Exception ex) {
            StringUtils.logException(LOG_TAG, ex);
            hideFeaturesStr = null;
        }
        StringUtils.log(LOG_TAG, "dealing with hideFeaturesStr...........hideFeaturesStr = "+hideFeaturesStr, LogLevel.DEBUG);
        if ( !StringUtils.isEmpty(hideFeaturesStr) )
        {
            long hideFeatInt = -1;
            try {
                hideFeatInt = Long.parseLong(hideFeaturesStr);
            } catch (Exception ex) {
                StringUtils.log(LOG_TAG, ex.toString()+" ----trying to parse " + hideFeaturesStr
                                                                    + " into Integer but failed",
                                             LogLevel.DEBUG);
                hideFeatInt = -1;
            }
            hideFeatures = StringUtils.toBitFlags(Long.valueOf(hideFeatInt));
        }
        return hideFeatures;
    }

    /**
     * @param featureNumber
     *            The numeric value of the feature
     * @return The feature looked up by the given feature number.
     */
    public static Feature getFeature(long featureNumber) {
        return Feature.findById(featureNumber, features);
    }

    private static Vector getFeatures() {
        return features;
    }

    /**
     * @param pbxIdx
     *            The PBX index to download features for.
     */
    private static void downloadFeaturesFor(Context context, boolean showOnDevice, String pbxIdx) {
        // Runs fetchFeatureFile synchronously on the caller's thread for the given PBX index.
        fetchFeatureFile(context, showOnDevice, pbxIdx);
    }


    /**
     * Checks the in-call/out-call flag encoded in the dial string.
     *
     * @param diallString
     * @return boolean true if in-call;false otherwise
     */
    public static boolean isInCall(String diallString) {
        // Reads the in/out field from the last two chars of the padded string, or only the last
        // one when char 6 is padding. Example: "1" becomes "XXXXXXX1", field 1, true; "0102"
        // becomes "XXXX0102", field 0x02, IllegalStateException, as for any unparsable field
        // (Integer.MAX_VALUE).
        boolean result = false;
        diallString = padToEightChars(diallString);
        int inCallVsOutCallInt;
        if (diallString.charAt(6) == PAD_CHAR) {
            inCallVsOutCallInt = parseHex(diallString, 7, 8);
        }
        else {
            inCallVsOutCallInt = parseHex(diallString, 6, 8);
        }
        switch (inCallVsOutCallInt) {
            case 1:
                result = true;
                break;
            case 0:
                result = false;
                break;
            default:
                throw new IllegalStateException("inCallVsOutCallInt: not 0 or 1");
        }
        return result;
    }

    /**
     * @param featureName
     *            The name of the feature
     * @return The feature looked up by the given name.
     */
    public static Feature findFeature(String featureName) {
        return Feature.findByName(featureName, features);
    }

    static void fetchFeatureFile(Context context,
                                        boolean showOnDevice,
                                        String pbxIdx) {

        // Downloads for pbxIdx (null when no index is given) and posts the result to the main
        // thread as a FeatureFileTask, while the desk phone setting is stored right away on this
        // thread, possibly before that task runs. A null result does nothing, and exceptions are
        // only logged, so callers get no failure signal.
        ConfigResult featureResult = null;
        try {
            FeatureProvider provider = new FeatureProvider();
            featureResult = provider.download(pbxIdx);
            if (featureResult != null) {
                mainHandler.post(new FeatureFileTask(showOnDevice, context, featureResult));
                SettingsConfig.setDeskPhone(SipService.getContext(), featureResult.getDeskPhone());
            }
        } catch (Exception ex) {
            StringUtils.logException(LOG_TAG, "Exception while downloading features: ", ex);
        }
    }

    /**
     * Checks to see if a feature is active which is an Least Cost Routing (LCR) feature.
     *
     * @return Returns true if an Least Cost Routing (LCR) feature is active.
     */
    private static boolean hasActivePbxFeature() {
        return hasActivePbxFeature;
    }

    /**
     * Returns only the first mode
     */
    private static int parseFirstMode(String diallString) {
        return parseMode(parseHex(diallString, 0, 1));
    }

    /**
     * Returns only the second mode
     */
    private static int parseSecondMode(String diallString) {
        return parseMode(parseHex(diallString, 1, 2));
    }

    /**
     * Left-pads the dial string with PAD_CHAR to eight characters.
     */
    private static String padToEightChars(String dialString) {
        // Strings of eight or more characters come back unchanged, so longer strings are not cut
        // and fields are read from their first eight characters. Example: "101" becomes
        // "XXXXX101".
        String result = dialString;
        if (dialString.length() < 8) {
            StringBuffer sb = new StringBuffer();
            int leadingCharsCount = 8 - dialString.length();
            for (int i = 0; i < (leadingCharsCount); i++) {
                sb.append(PAD_CHAR);
            }
            result = sb.toString() + dialString;
        }
        return result;
    }


    /**
     * 'X' is not a hex digit, so every padded position fails parseHex and yields
     * Integer.MAX_VALUE.
     */
    private static final char PAD_CHAR = 'X';
    private static final int CMP_LESS_OR_EQUAL = 0;
    private static final int CMP_LESS_THAN = 1;
    private static final int CMP_EQUAL = 2;
}
