/*
 * Builds a configuration download URL, fetches configuration text over HTTPS or plain HTTP, and
 * parses its "Key: value" entries into string fields. The constructor picks the URL from the
 * client name, an explicit query string, or host, port and credentials, then clears every field
 * through resetFields. downloadConfig checks connectivity, fetches the text and hands it to
 * parseConfig, which fills each value field and raises its matching boolean flag when that key
 * appears. The status of the latest download is kept in the static lastResult, which every
 * instance shares. URLs and raw entries pass through hideSecrets before they are logged.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds one parsed configuration. Each setting has a string value field and a boolean ...Set flag,
 * so a caller can tell a key that never appeared from one that was sent with an empty value.
 */
final class OtaConfig implements PreferenceKeys2
{
    /**
     * Placeholders are host, port, user name and the MD5 hex of the password, in that order. This
     * format is used only when the client name matches none of the special cases and no query
     * string is given.
     */
    private static final String CONFIG_URL_FORMAT =
            "https://%s:%s/cc.cgi?a=get_config&u=%s&pw=%s";
    /**
     * The device id from StringUtils.getDeviceId() fills the placeholder. The plain http scheme
     * sends the download through the line-reading branch of downloadConfig, not through
     * HttpsRequest.
     */
    private static final String OPERATOR_URL_FORMAT =
            "http://provisioning.mobile-operator.example/fmc/fmc.php?imei=%s";
    /**
     * Filled the same way as OPERATOR_URL_FORMAT. It is chosen only for the first client name
     * tested in the constructor.
     */
    private static final String NEUTRAL_URL_FORMAT =
            "http://provisioning.neutral-operator.example/fmc/fmc.php?imei=%s";

    /**
     * Fixed once by the constructor. downloadConfig chooses the transport by whether this string
     * starts with "https:" or "http:".
     */
    String queryUrl;

    /**
     * Static, so one value is shared by all instances. It is set only by downloadConfig: the
     * HttpsRequest result, 200 after a plain HTTP read, -2 after any exception, and -3 when no
     * connection is available. It keeps its old value when the URL has neither scheme.
     */
    public static ConfigResult lastResult;
    String logTag = "OtaSettingsActivity";

    /**
     * Value fields hold the raw text after ": " from the matching entry. They stay null until
     * parseConfig sees their key.
     */
    String operatorSupported2;
    String featureAccessNumber2;
    String callingNumber2;
    String deskPhoneNumber2;
    String lcrEnabled2;
    String customizedFeature2;
    String lcrServerHost2;
    String lcrServerPort2;
    String lcrDownloadInterval2;
    String takeNumber;
    String alarmNumber;
    String fastForwardNumber2;
    String maxGsmNumberLength2;
    String connectThreshold2;
    String disconnectThreshold2;
    String autoHandover;
    String premiumServiceNumbers2;
    String configSms;
    String configSms1;
    String license;
    String jitterBuffer2;
    String serverRecommendedHandoffEnabled2;
    String transport2;
    String codec2;
    String imHost2;
    String imEnabled2;
    String mocNumber2;
    String mtcNumber2;
    String simSwitchNumber2;
    String registrarHost2;
    String registrarPort2;
    String sipUsername2;
    String sipPassword2;
    String httpsPort2;
    String voicemailNumber2;
    String dualMode2;
    String dualModeNetwork2;
    String autoStart2;
    String debugLog2;
    String callPreference2;
    String plusSubstitutionTarget2;
    String activationCode2;
    String gracePeriodDays2;
    String imsWlanToCellularNumber2;
    String otaUrl2;
    /**
     * Flags become true when parseConfig meets the matching key. resetFields sets them back to
     * false.
     */
    boolean activationCodeSet;
    boolean gracePeriodDaysSet;
    boolean imsWlanToCellularNumberSet;
    boolean otaUrlSet;
    boolean operatorSupportedSet;
    boolean featureAccessNumberSet;
    boolean callingNumberSet;
    boolean deskPhoneNumberSet;
    boolean lcrEnabledSet;
    boolean customizedFeatureSet;
    boolean lcrServerHostSet;
    boolean lcrServerPortSet;
    boolean lcrDownloadIntervalSet;
    boolean takeNumberSet;
    boolean alarmNumberSet;
    boolean fastForwardNumberSet;
    boolean maxGsmNumberLengthSet;
    boolean connectThresholdSet;
    boolean disconnectThresholdSet;
    boolean autoHandoverSet;
    boolean premiumServiceNumbersSet;
    boolean configSmsSet;
    boolean configSms1Set;
    boolean licenseSet;
    boolean jitterBufferSet;
    boolean serverRecommendedHandoffEnabledSet;
    /**
     * More value fields, filled the same way by parseConfig and cleared by resetFields.
     */
    String prefixAnonymous2;
    String callreverseNumber2;
    String callreverseEnabled2;
    String alpha2;
    String lcrUrl2;
    String featureUrl2;
    String dscpRtp2;
    String energySaving2;
    String audioSeparation2;
    String voipMicVolume2;
    String corporatePhonebookEnabled2;
    /**
     * Flags for the value fields above, with the same rules as the first group.
     */
    boolean mocNumberSet;
    boolean mtcNumberSet;
    boolean simSwitchNumberSet;
    boolean registrarHostSet;
    boolean registrarPortSet;
    boolean sipUsernameSet;
    boolean sipPasswordSet;
    boolean httpsPortSet;
    boolean voicemailNumberSet;
    boolean dualModeSet;
    boolean dualModeNetworkSet;
    boolean autoStartSet;
    boolean debugLogSet;
    boolean callPreferenceSet;
    boolean plusSubstitutionTargetSet;
    boolean transportSet;
    boolean codecSet;
    boolean imHostSet;
    boolean imEnabledSet;
    boolean prefixAnonymousSet;
    boolean callreverseNumberSet;
    boolean callreverseEnabledSet;
    boolean alphaSet;
    boolean lcrUrlSet;
    boolean featureUrlSet;
    boolean dscpRtpSet;
    boolean energySavingSet;
    boolean audioSeparationSet;
    boolean voipMicVolumeSet;
    boolean corporatePhonebookSet = false;


    /**
     * The client name is tested before queryString, so for the three named clients an explicit
     * query string, host and credentials are all ignored.
     */
    public OtaConfig(String queryString, String host, String port, String userName, String pw)
    {
        if("nfonNeutral".equalsIgnoreCase(MCClient.clientName) )
        {
            queryUrl = String.format(NEUTRAL_URL_FORMAT, StringUtils.getDeviceId());
        }
        else if("nfonMobile".equalsIgnoreCase(MCClient.clientName) || "nfonGlobal".equalsIgnoreCase(MCClient.clientName) )
        {
            queryUrl = String.format(OPERATOR_URL_FORMAT, StringUtils.getDeviceId());
        }
        else if (StringUtils.isEmpty(queryString))
        {
            // An empty port falls back to 448. For example, host "h" with port "" yields a URL on
            // h:448.
            if (StringUtils.isEmpty(port)) port = "448";
            // Only the MD5 hex of the password goes into the URL; the user name is inserted as
            // given. A null pw makes md5Hex throw NullPointerException out of this constructor.
            queryUrl = String.format(CONFIG_URL_FORMAT, host, port, userName, md5Hex(pw));
        }
        else
        {
            // Trimmed so that stray whitespace does not break the scheme check in downloadConfig
            // or URL parsing.
            queryUrl = queryString.trim();
        }
        StringUtils.log(logTag, "mQueryString: " + hideSecrets(queryUrl), LogLevel.DEBUG);
        // Starts every flag at false, so parseConfig can mark exactly the keys it finds.
        resetFields();
    }

    /**
     * Hashes the bytes of message in the platform default charset and returns 32 lowercase hex
     * digits.
     */
    private static String md5Hex(String message)
    {
        String ret = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
            // the loop pads back to 32 digits. For example, a digest starting with bytes 00 3f
            // prints 30 digits beginning "3f", and two zeros are prepended.
            ret = new BigInteger(1,digest.digest()).toString(16);
            while (ret.length() < 32) ret = "0" + ret;
        }
        catch (NoSuchAlgorithmException e)
        {
            // Returns this error text instead of a hash, and the constructor places it into the
            // URL as the pw value.
            ret = "NoMD5Algorighm\n" + e.toString();
        }
        return ret;
    }

    // Masks the password hash of a query URL and SIP password values before logging.
    private static String hideSecrets(String text)
    {
        // Null passes through, so callers can log possibly missing bodies without a check.
        if (text == null)
        {
            return null;
        }
        // The first pattern replaces a case-insensitive "pw=" value up to the next &, # or
        // whitespace, so "u=a&pw=5f4d&x=1" becomes "u=a&pw=***&x=1". The second masks a
        // Sip-Password value only up to # or line end, so in "Sip-Password: s##Codec: x" the Codec
        // entry stays readable.
        return text.replaceAll("(?i)(pw=)[^&#\\s]*", "$1***")
                .replaceAll("(?i)(Sip-Password\\s*:\\s*)[^#\\r\\n]*", "$1***");
    }

    /**
     * Fetches the configuration, parses it and records the status in lastResult. It proceeds when
     * Wi-Fi is connected, cellular is not switched off in Settings2, or data is connected;
     * otherwise it records -3.
     */
    private void downloadConfig()
    {
        if (StringUtils.isWifiConnected() || !Settings2.isCellularOff() || StringUtils.isDataConnected())
        {
            BufferedReader bufferedReader = null;
            try
            {
                // A malformed queryUrl throws here, is caught below and is recorded as -2.
                URL url = new URL(queryUrl);
                StringUtils.log(logTag, "mQueryString: " + hideSecrets(queryUrl), LogLevel.DEBUG);
                if (queryUrl.startsWith("https:"))
                {
                    // HttpsRequest performs the whole request. Its body is parsed only when the
                    // returned result reports success; a failure leaves the fields untouched.
                    HttpsRequest httpsRequest = new HttpsRequest(queryUrl);
                    lastResult = httpsRequest.execute();
                    if (lastResult.isSuccess())
                    {
                        StringUtils.log(logTag, hideSecrets(httpsRequest.responseBody), LogLevel.DEBUG);
                        parseConfig(httpsRequest.responseBody);
                    }
                    else
                    {
                        StringUtils.log(logTag, "OTA config download failed", LogLevel.DEBUG);
                    }
                    // Returning here skips the status log after the finally block, though finally
                    // still runs.
                    return;
                }
                else if (queryUrl.startsWith("http:"))
                {
                    String entry;
                    String configFileFromWeb = "";
                    StringUtils.log(logTag, "Sending http request: " + hideSecrets(queryUrl), LogLevel.INFO);
                    // The reader exists only in this branch, which is why finally checks it for
                    // null.
                    bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));

                    while ((entry = bufferedReader.readLine()) != null)
                    {
                        // Lines are joined with "##", the separator parseConfig splits on. For
                        // example, lines "A: 1" and "B: 2" become "A: 1##B: 2##". The trailing
                        // separator means even a one-line body passes the "##" check in
                        // parseConfig.
                        configFileFromWeb += entry + "##";
                        StringUtils.log(logTag, "entry: " + hideSecrets(entry), LogLevel.INFO);
                    }
                    parseConfig(configFileFromWeb);
                    // 200 is recorded only after reading and parsing finish. Any exception before
                    // that lands in the catch as -2.
                    lastResult = new ConfigResult(HttpURLConnection.HTTP_OK);
                    return;
                }
            }
            catch (Exception ex)
            {
                // -2 covers every exception from URL creation, the HTTPS request, the stream read
                // or parsing.
                lastResult = new ConfigResult(-2);
                StringUtils.logException(logTag, ex);
            }
            finally
            {
                // Closing happens on every path out of the try, including the early returns, so
                // the stream is released after a successful read as well.
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (IOException ex1)
                    {
                        StringUtils.log(logTag, "downloadLCR2File(): Exception while closing BufferedReader: " + ex1.toString(), LogLevel.ERROR);
                    }
                }
            }
            // Reached only when the try did not return: after an exception, or when queryUrl has
            // neither scheme. It prints "false" if lastResult is still null.
            FileLogger.logError(logTag, "ota.return_status_code: Download succeeded: " +
                    (lastResult != null ? lastResult.isSuccess() : "false"));
        }
        else
        {
            // no connection available for the download
            lastResult = new ConfigResult(-3);
        }
    }

    /**
     * parseConfig never clears earlier values, so calling this before reusing an instance is what
     * stops stale values and true flags from a previous parse from mixing with new ones.
     */
    public final void resetFields()
    {

        // Value fields are cleared first; the flag block below must cover the same set of settings
        // so that each flag matches its value.
        mocNumber2 = null;
        mtcNumber2 = null;
        simSwitchNumber2 = null;
        registrarHost2 = null;
        registrarPort2 = null;
        sipUsername2 = null;
        sipPassword2 = null;
        httpsPort2 = null;
        voicemailNumber2 = null;
        dualMode2 = null;
        dualModeNetwork2 = null;
        autoStart2 = null;
        debugLog2 = null;
        callPreference2 = null;
        plusSubstitutionTarget2 = null;
        activationCode2 = null;
        gracePeriodDays2 = null;
        imsWlanToCellularNumber2 = null;
        otaUrl2 = null;
        lcrUrl2 = null;
        featureUrl2 = null;
        operatorSupported2 = null;
        featureAccessNumber2 = null;
        callingNumber2 = null;
        lcrEnabled2 = null;
        customizedFeature2 = null;
        lcrServerHost2 = null;
        lcrServerPort2 = null;
        lcrDownloadInterval2 = null;
        deskPhoneNumber2 = null;
        takeNumber = null;
        alarmNumber = null;
        fastForwardNumber2 = null;
        maxGsmNumberLength2 = null;
        connectThreshold2 = null;
        disconnectThreshold2 = null;
        autoHandover = null;
        premiumServiceNumbers2 = null;
        license = null;
        configSms = null;
        configSms1 = null;
        jitterBuffer2 = null;
        serverRecommendedHandoffEnabled2 = null;
        transport2 = null;
        codec2 = null;
        imHost2 = null;
        imEnabled2 = null;
        prefixAnonymous2 = null;
        callreverseNumber2 = null;
        callreverseEnabled2 = null;
        alpha2 = null;
        dscpRtp2 = null;
        energySaving2 = null;
        audioSeparation2 = null;
        voipMicVolume2 = null;
        corporatePhonebookEnabled2 = null;

        // Every flag returns to false, so after the next parse a true flag means the key came from
        // that parse.
        mocNumberSet = false;
        mtcNumberSet = false;
        simSwitchNumberSet = false;
        registrarHostSet = false;
        registrarPortSet = false;
        sipUsernameSet = false;
        sipPasswordSet = false;
        httpsPortSet = false;
        voicemailNumberSet = false;
        dualModeSet = false;
        dualModeNetworkSet = false;
        autoStartSet = false;
        debugLogSet = false;
        callPreferenceSet = false;
        plusSubstitutionTargetSet = false;
        activationCodeSet = false;
        gracePeriodDaysSet = false;
        imsWlanToCellularNumberSet = false;
        otaUrlSet = false;
        featureUrlSet = false;
        lcrUrlSet = false;
        operatorSupportedSet = false;
        featureAccessNumberSet = false;
        callingNumberSet = false;
        lcrEnabledSet = false;
        customizedFeatureSet = false;
        lcrServerHostSet = false;
        lcrServerPortSet = false;
        lcrDownloadIntervalSet = false;
        deskPhoneNumberSet = false;
        fastForwardNumberSet = false;
        takeNumberSet = false;
        alarmNumberSet = false;
        maxGsmNumberLengthSet = false;
        connectThresholdSet = false;
        disconnectThresholdSet = false;
        autoHandoverSet = false;
        premiumServiceNumbersSet = false;
        licenseSet = false;
        configSmsSet = false;
        configSms1Set = false;
        jitterBufferSet = false;
        serverRecommendedHandoffEnabledSet = false;
        transportSet = false;
        codecSet = false;
        imHostSet = false;
        imEnabledSet = false;
        prefixAnonymousSet = false;
        callreverseNumberSet = false;
        callreverseEnabledSet = false;
        alphaSet = false;
        dscpRtpSet = false;
        energySavingSet = false;
        audioSeparationSet = false;
        voipMicVolumeSet = false;
        corporatePhonebookSet = false;
    }

    /**
     * Splits the text on "##" and stores each recognised "Key: value" entry in its field. Entries
     * that match no key are ignored. A key seen twice keeps the later value.
     */
    public final void parseConfig(String retrievedOTA)
    {
        // Empty text, or a body made only of one separator, shows the empty-configuration message
        // and returns with all fields unchanged.
        if (StringUtils.isEmpty(retrievedOTA) || "##".equalsIgnoreCase(retrievedOTA))
        {
            StringUtils.showMessage(com.ralvinix.amcplus.gui.R.string.ota_empty);
            return;
        }
        String[] parameterValueArray = null;
        // Text without any "##" is rejected below even if it holds one valid entry, such as
        // "Codec: x". Callers must join entries with the separator.
        if (retrievedOTA.contains("##"))
        {
            parameterValueArray = retrievedOTA.split("##");
        }
        if (parameterValueArray == null)
        {
            StringUtils.log(logTag, "parse(): no valid data found in ota content.", LogLevel.ERROR);
            StringUtils.showMessage(com.ralvinix.amcplus.gui.R.string.ota_empty);
            return;
        }

        // Each entry is upper-cased and tested against the keys in the order below, and the first
        // key contained anywhere in the entry wins. Because matching is by substring, a longer key
        // must come before any key it contains, and a key word inside a value can also trigger a
        // branch.
        for (String item : parameterValueArray)
        {

            // Logged before matching, with the password masked; some branches below log their own
            // values as well.
            StringUtils.log(logTag, "line: " + hideSecrets(item), LogLevel.INFO);
            if (item.toUpperCase().contains("Ralvinix-License".toUpperCase()))
            {
                // The stored value is the text after ": ", so an entry written without a space
                // after the colon does not yield the bare value.
                license = StringUtils.substringAfter(item, ": ");
                licenseSet = true;
                StringUtils.log(logTag, "VendorLicense :" + license, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Ralvinix-Config-SMS1".toUpperCase()))
            {
                configSms1 = StringUtils.substringAfter(item, ": ");
                configSms1Set = true;
                StringUtils.log(logTag, "VendorConfigSMS1 :" + configSms1, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Ralvinix-Config-SMS".toUpperCase()))
            {
                configSms = StringUtils.substringAfter(item, ": ");
                configSmsSet = true;
                StringUtils.log(logTag, "VendorConfigSMS :" + configSms, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Moc-Number".toUpperCase()))
            {
                mocNumber2 = StringUtils.substringAfter(item, ": ");
                mocNumberSet = true;
                StringUtils.log(logTag, "SupplierMocNumber :" + mocNumber2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Mtc-Number".toUpperCase()))
            {
                mtcNumber2 = StringUtils.substringAfter(item, ": ");
                mtcNumberSet = true;
            }
            else if (item.toUpperCase().contains("Sim-Switch-Number".toUpperCase()))
            {
                simSwitchNumber2 = StringUtils.substringAfter(item, ": ");
                simSwitchNumberSet = true;
            }
            else if (item.toUpperCase().contains("Callreverse-Number".toUpperCase()))
            {
                callreverseNumber2 = StringUtils.substringAfter(item, ": ");
                callreverseNumberSet = true;
            }
            else if (item.toUpperCase().contains("Registrar-Host".toUpperCase()))
            {
                registrarHost2 = StringUtils.substringAfter(item, ": ");
                registrarHostSet = true;
            }
            else if (item.toUpperCase().contains("Registrar-Port".toUpperCase()))
            {
                registrarPort2 = StringUtils.substringAfter(item, ": ");
                registrarPortSet = true;
            }
            else if (item.toUpperCase().contains("Sip-Username".toUpperCase()))
            {
                sipUsername2 = StringUtils.substringAfter(item, ": ");
                sipUsernameSet = true;
                StringUtils.log(logTag, "SupplierSipUsername :" + sipUsername2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Sip-Password".toUpperCase()))
            {
                sipPassword2 = StringUtils.substringAfter(item, ": ");
                sipPasswordSet = true;
            }
            else if (item.toUpperCase().contains("Https-Port".toUpperCase()))
            {
                httpsPort2 = StringUtils.substringAfter(item, ": ");
                httpsPortSet = true;
            }
            else if (item.toUpperCase().contains("Voicemail-Number".toUpperCase()))
            {
                voicemailNumber2 = StringUtils.substringAfter(item, ": ");
                voicemailNumberSet = true;
            }
            else if (item.toUpperCase().contains("Dual-Mode-Network".toUpperCase()))
            {
                dualModeNetwork2 = StringUtils.substringAfter(item, ": ");
                dualModeNetworkSet = true;
            }
            else if (item.toUpperCase().contains("Dual-Mode".toUpperCase()))
            {
                dualMode2 = StringUtils.substringAfter(item, ": ");
                dualModeSet = true;
            }
            else if (item.toUpperCase().contains("Auto-Start".toUpperCase()))
            {
                autoStart2 = StringUtils.substringAfter(item, ": ");
                autoStartSet = true;
            }
            else if (item.toUpperCase().contains("Debug-Log".toUpperCase()))
            {
                debugLog2 = StringUtils.substringAfter(item, ": ");
                debugLogSet = true;
            }
            else if (item.toUpperCase().contains("Ims-Wlan-To-Cellular-Number".toUpperCase()))
            {
                imsWlanToCellularNumber2 = StringUtils.substringAfter(item, ": ");
                imsWlanToCellularNumberSet = true;
            }
            else if (item.toUpperCase().contains("Call-Preference".toUpperCase()))
            {
                callPreference2 = StringUtils.substringAfter(item, ": ");
                callPreferenceSet = true;
            }
            else if (item.toUpperCase().contains("Plus-Substitution-Target".toUpperCase()))
            {
                plusSubstitutionTarget2 = StringUtils.substringAfter(item, ": ");
                plusSubstitutionTargetSet = true;
            }
            else if (item.toUpperCase().contains("Activation-Code".toUpperCase()))
            {
                activationCode2 = StringUtils.substringAfter(item, ": ");
                activationCodeSet = true;
            }
            else if (item.toUpperCase().contains("Grace-Period-Days".toUpperCase()))
            {
                gracePeriodDays2 = StringUtils.substringAfter(item, ": ");
                gracePeriodDaysSet = true;
            }
            else if (item.toUpperCase().contains("Ota-Url".toUpperCase()))
            {
                otaUrl2 = StringUtils.substringAfter(item, ": ");
                otaUrlSet = true;
                StringUtils.log(logTag, "SupplierOtaUrl :" + otaUrl2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Lcr-Url".toUpperCase()))
            {
                lcrUrl2 = StringUtils.substringAfter(item, ": ");
                lcrUrlSet = true;
                StringUtils.log(logTag, "SupplierLCRUrl :" + lcrUrl2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Feature-Url".toUpperCase()))
            {
                featureUrl2 = StringUtils.substringAfter(item, ": ");
                featureUrlSet = true;
                StringUtils.log(logTag, "SupplierFeatureUrl :" + featureUrl2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("OperatorSupported".toUpperCase()))
            {
                operatorSupported2 = StringUtils.substringAfter(item, ": ");
                operatorSupportedSet = true;
                StringUtils.log(logTag, "OperatorSupported :" + operatorSupported2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Max-GSM-NumberLength".toUpperCase()))
            {
                maxGsmNumberLength2 = StringUtils.substringAfter(item, ": ");
                maxGsmNumberLengthSet = true;
            }
            else if (item.toUpperCase().contains("Feature-Access-Number".toUpperCase()))
            {
                featureAccessNumber2 = StringUtils.substringAfter(item, ": ");
                featureAccessNumberSet = true;
                StringUtils.log(logTag, "FeatureAccessNumber :" + featureAccessNumber2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Fast-Forward-Number".toUpperCase()))
            {
                fastForwardNumber2 = StringUtils.substringAfter(item, ": ");
                fastForwardNumberSet = true;
                StringUtils.log(logTag, "VendorFastForwardNumber :" + fastForwardNumber2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("DeskPhone-Number".toUpperCase()))
            {
                deskPhoneNumber2 = StringUtils.substringAfter(item, ": ");
                deskPhoneNumberSet = true;
                StringUtils.log(logTag, "SupplierDeskPhoneNumber :" + deskPhoneNumber2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Customized-Feature".toUpperCase()))
            {
                customizedFeature2 = StringUtils.substringAfter(item, ": ");
                customizedFeatureSet = true;
                StringUtils.log(logTag, "SupplierFeatureFileDownload :" + customizedFeature2, LogLevel.INFO);
            }
            else if (item.toUpperCase().contains("Calling-Number".toUpperCase()))
            {
                callingNumber2 = StringUtils.substringAfter(item, ": ");
                callingNumberSet = true;
            }
            else if (item.toUpperCase().contains("Lcr-Enabled".toUpperCase()))
            {
                lcrEnabled2 = StringUtils.substringAfter(item, ": ");
                lcrEnabledSet = true;
            }
            else if (item.toUpperCase().contains("LCR-ServerHost".toUpperCase()))
            {
                lcrServerHost2 = StringUtils.substringAfter(item, ": ");
                lcrServerHostSet = true;
            }
            else if (item.toUpperCase().contains("LCR-ServerPort".toUpperCase()))
            {
                lcrServerPort2 = StringUtils.substringAfter(item, ": ");
                lcrServerPortSet = true;
            }
            else if (item.toUpperCase().contains("LCR-DownloadInterval".toUpperCase()))
            {
                lcrDownloadInterval2 = StringUtils.substringAfter(item, ": ");
                lcrDownloadIntervalSet = true;
            }
            else if (item.toUpperCase().contains("Debug-Log".toUpperCase()))
            {
                debugLog2 = StringUtils.substringAfter(item, ": ");
                debugLogSet = true;
            }
            else if (item.toUpperCase().contains("ConnectThreshold".toUpperCase()) && !item.toUpperCase().contains("DisconnectThreshold".toUpperCase()))
            {
                connectThreshold2 = StringUtils.substringAfter(item, ": ");
                connectThresholdSet = true;
            }
            else if (item.toUpperCase().contains("DisconnectThreshold".toUpperCase()))
            {
                disconnectThreshold2 = StringUtils.substringAfter(item, ": ");
                StringUtils.log(logTag, "DisconnectThreshold :" + disconnectThreshold2, LogLevel.INFO);
                disconnectThresholdSet = true;
            }
            else if (item.toUpperCase().contains("Ralvinix-Take-Number".toUpperCase()))
            {
                takeNumber = StringUtils.substringAfter(item, ": ");
                takeNumberSet = true;
            }
            else if (item.toUpperCase().contains("Ralvinix-Alarm-Number".toUpperCase()))
            {
                alarmNumber = StringUtils.substringAfter(item, ": ");
                alarmNumberSet = true;
            }
            else if (item.toUpperCase().contains("Auto-Handover".toUpperCase()))
            {
                autoHandover = StringUtils.substringAfter(item, ": ");
                autoHandoverSet = true;
            }
            else if (item.toUpperCase().contains("Premium-Service-Numbers".toUpperCase()))
            {
                premiumServiceNumbers2 = StringUtils.substringAfter(item, ": ");
                premiumServiceNumbersSet = true;
            }
            else if (item.toUpperCase().contains("Jitter-Buffer".toUpperCase()))
            {
                jitterBuffer2 = StringUtils.substringAfter(item, ": ");
                jitterBufferSet = true;
            }
            else if (item.toUpperCase().contains("Server-Recommended-Handoff-Enabled".toUpperCase()))
            {
                serverRecommendedHandoffEnabled2 = StringUtils.substringAfter(item, ": ");
                serverRecommendedHandoffEnabledSet = true;
            }
            else if (item.toUpperCase().contains("Transport".toUpperCase()))
            {
                transport2 = StringUtils.substringAfter(item, ": ");
                transportSet = true;
            }
            else if (item.toUpperCase().contains("Codec".toUpperCase()))
            {
                codec2 = StringUtils.substringAfter(item, ": ");
                codecSet = true;
            }
            else if (item.toUpperCase().contains("IM-Host".toUpperCase()))
            {
                imHost2 = StringUtils.substringAfter(item, ": ");
                imHostSet = true;
            }
            else if (item.toUpperCase().contains("IM-Enabled".toUpperCase()))
            {
                imEnabled2 = StringUtils.substringAfter(item, ": ");
                imEnabledSet = true;
            }
            else if (item.toUpperCase().contains("Prefix-Anonymous".toUpperCase()))
            {
                prefixAnonymous2 = StringUtils.substringAfter(item, ": ");
                prefixAnonymousSet = true;
            }
            else if (item.toUpperCase().contains("Callreverse-Enabled".toUpperCase()))
            {
                callreverseEnabled2 = StringUtils.substringAfter(item, ": ");
                callreverseEnabledSet = true;
            }
            else if (item.toUpperCase().contains("Alpha".toUpperCase()))
            {
                alpha2 = StringUtils.substringAfter(item, ": ");
                alphaSet = true;
            }
            else if (item.toUpperCase().contains("Dscp-Rtp".toUpperCase()))
            {
                dscpRtp2 = StringUtils.substringAfter(item, ": ");
                dscpRtpSet = true;
            }
            else if (item.toUpperCase().contains("Energy-Saving".toUpperCase()))
            {
                energySaving2 = StringUtils.substringAfter(item, ": ");
                energySavingSet = true;
            }
            else if (item.toUpperCase().contains("Audio-Separation".toUpperCase()))
            {
                audioSeparation2 = StringUtils.substringAfter(item, ": ");
                audioSeparationSet = true;
            }
            else if (item.toUpperCase().contains("VoIP-Mic-Volume".toUpperCase()))
            {
                voipMicVolume2 = StringUtils.substringAfter(item, ": ");
                voipMicVolumeSet = true;
            }
            else if (item.toUpperCase().contains("Corporate-Phonebook-Enabled".toUpperCase()))
            {
                // The flag for this value is corporatePhonebookSet, without "Enabled" in its name,
                // so callers must use that name when checking presence.
                corporatePhonebookEnabled2 = StringUtils.substringAfter(item, ": ");
                corporatePhonebookSet = true;
            }
        }
    }
}
