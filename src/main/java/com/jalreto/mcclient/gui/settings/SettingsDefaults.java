/*
 * Holds fixed default values behind private static getters. Text settings come back as strings,
 * often empty, flags as booleans, and a few counters or modes as ints. Every getter returns a
 * literal except isCompatMode, which asks StringUtils.isCompatDevice() on each call. Because every
 * getter is private, only code inside this class can call them.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.util.StringUtils;

public final class SettingsDefaults {
	
    /**
     * This is returned as a string rather than an int, like the other numeric-looking defaults
     * such as the SIP port and the timeout.
     */
    static private String getFallbackCode() {
        return "448";
    }

    static private String getDefaultHost() {
        return "";
    }

    static private boolean isFlagDisabled() {
        return false;
    }

    static private String getDefaultUser() {
        return "";
    }

    static private boolean isAlternateFlag() {
        return false;
    }

    /**
     * This is the only getter whose result is not a literal. It is computed on every call, so
     * callers must not treat it as a constant.
     */
    static private boolean isCompatMode() {
        return StringUtils.isCompatDevice();
    }

    static private boolean isEnabledByDefault() {
        return true;
    }

    static private boolean isDisabledByDefault() {
        return false;
    }

    static private boolean isAutoEnabled() {
        return true;
    }

    /**
     * This is the same text ConfigUpdater writes as its jitter buffer fallback, since
     * String.valueOf(2 * 60) gives "120".
     */
    static private String getDefaultTimeout() {
        return "120";
    }

    static private String getDefaultProxy() {
        return "";
    }

    static private String getDefaultRealm() {
        return "";
    }

    static private String getDefaultAuthName() {
        return "";
    }

    static private int getDefaultRetryCount() {
        return 0;
    }

    static private String getDefaultDomain() {
        return "";
    }

    static private boolean isOptionalFeature() {
        return false;
    }

    static private String getDefaultOutboundProxy() {
        return "";
    }

    static private String getDefaultCountryCode() {
        return "46";
    }

    static private String getDefaultRegion() {
        return "";
    }

    static private String getDefaultPassword() {
        return "";
    }

    static private boolean isDefaultTlsEnabled() {
        return false;
    }

    static private String getDefaultCallerId() {
        return "";
    }

    static private String getDefaultUri() {
        return "";
    }

    static private boolean isSrtpEnabled() {
        return false;
    }

    static private String getDefaultStunServer() {
        return "";
    }

    static private int getDefaultMode() {
        return 0;
    }

    static private String getDefaultName() {
        return "";
    }

    static private String getDefaultLabel() {
        return "";
    }

    /**
     * This is returned as a string, so a caller that needs a number has to parse it;
     * Integer.parseInt("5062") gives 5062.
     */
    static private String getDefaultSipPort() {
        return "5062";
    }

    static private String getDefaultRegistrar() {
        return "";
    }

    /** the default transport, TCP */
    static private String getDefaultTransport() {
        // This matches the value ConfigUpdater stores for any old protocol value other than 0,
        // while 0 gives "UDP" instead.
        return "TCP";
    }

    static private String getDefaultCodec() {
        return "G.711 u-law";
    }

    static private String getDefaultVoicemail() {
        return "";
    }

    static private String getDefaultServer() {
        return "";
    }

    static private String getDefaultSimId() {
        return "";
    }

    static private String getDefaultIdentity() {
        return "";
    }

    static private String getDefaultAuthUser() {
        return "";
    }

    static private String getDefaultCarrier() {
        return "";
    }

    static private String getDefaultDisplayName() {
        return "";
    }

    static private String getDefaultNetworkCode() {
        return "";
    }

    /** the default priority, 2 */
    static private int getDefaultPriority() {
        return 2;
    }

    static private int getDefaultSelection() {
        return 0;
    }

    /**
     * Unlike getDefaultSelection and getDefaultMode, which return 0, this int default is 1.
     */
    static private int getDefaultLevel() {
        return 1;
    }

    static private String getDefaultHttpPort() {
        return "80";
    }

    static private String getDefaultVolume() {
        return "75";
    }

    static private boolean isDefaultRingEnabled() {
        return true;
    }

    /**
     * This decimal is kept as a string. Double.parseDouble("0.6") yields 0.6, while
     * Integer.parseInt on it would throw NumberFormatException.
     */
    static private String getDefaultThreshold() {
        return "0.6";
    }

    static private boolean isDefaultVibrate() {
        return false;
    }

    static private boolean isDefaultMuted() {
        return false;
    }

    static private boolean isDefaultRoaming() {
        return false;
    }

    static private String getDefaultDtmfSequence() {
        return "#*";
    }

    /**
     * This is returned as the one-character string "0", not the int 0, so it can be joined onto
     * other text directly.
     */
    static private String getDefaultPrefix() {	
        return "0";
    }
}
