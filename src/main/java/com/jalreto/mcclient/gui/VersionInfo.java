package com.jalreto.mcclient.gui;

/**
 * Class providing version information for the GUI. <br/>
 * Instead of differentiating the version name in the code all over the place
 * getVersionLabel() should be used. <br/>
 *
 */
public final class VersionInfo {

    /**
     * The component version. A version containing "@" marks a manual build.
     */
    public static final String VERSION = "3.1.2";

    /**
     * Default MC Client label
     */
    public static final String GENERIC_LABEL = "Example Vendor MC Client #" + VERSION;

    /**
     * AMC client label
     */
    public static final String AMC_LABEL = "AMC Client #" + VERSION;

    /**
     * AMC+ client label
     */
    public static final String AMC_PLUS_LABEL = "AMC+ Client #" + VERSION;

    /**
     * bMC client label
     */
    public static final String BMC_LABEL = "Partner A bMC Client #" + VERSION;

    /**
     * MobileLink client label
     */
    public static final String MOBILELINK_LABEL = "MobileLink #" + VERSION;

    /**
     * Partner B client label
     */
    public static final String PARTNER_B_LABEL = "Partner B Client #" + VERSION;

    /**
     * Partner B neutral client label
     */
    public static final String PARTNER_B_NEUTRAL_LABEL = "Partner B Neutral Client #" + VERSION;

    /**
     * Partner C client label
     */
    public static final String PARTNER_C_LABEL = "Partner C UC #" + VERSION;


    /**
     * Partner D client label
     */
    public static final String PARTNER_D_LABEL = "Partner D BMC #" + VERSION;

    /**
     * Partner E client label
     */
    public static final String PARTNER_E_LABEL = "Partner E #" + VERSION;

    /**
     * Partner F client label
     */
    public static final String PARTNER_F_LABEL = "Partner F #" + VERSION;

    /**
     * Partner B global client label
     */
    public static final String PARTNER_B_GLOBAL_LABEL = "Partner B Global #" + VERSION;

    /**
     * Partner G client label
     */
    public static final String PARTNER_G_LABEL = "Partner G #" + VERSION;

    /**
     * The manual build marker.
     */
    public static final String MANUAL_BUILD_SUFFIX = " Manual Build";

    /**
     * Platform to build this component on.
     */
    public static final String PLATFORM = "android";

    /**
     * The component version code which identifies every build.
     */
    public static final String VERSION_CODE = "3102";

    /**
     * The component build date.
     */
    public static final String BUILD_DATE = "08/09/2012 02:17";

    /**
     * Method returns the version label of the client depending on which
     * client is running
     * @return String The version label
     */
    public static String getVersionLabel() {
        String label;
        // Order matters: the two StringUtils checks run first and win over any clientName match
        // below. "bMC Client" and "MC Client" are compared case-sensitively; the rest ignore case.
        if (com.jalreto.util.StringUtils.isRalvinixProfile()) {
            label = AMC_LABEL;
        } else if (com.jalreto.util.StringUtils.isAmcPlus()) {
            label = AMC_PLUS_LABEL;
        } else if (MCClient.clientName.equals("bMC Client")) {
            label = BMC_LABEL;
        } else if (MCClient.clientName.equals("MC Client")) {
            label = GENERIC_LABEL;
        } else if (MCClient.clientName.equalsIgnoreCase("nfonMobile")) {
            label = PARTNER_B_LABEL;
        } else if (MCClient.clientName.equalsIgnoreCase("nfonNeutral")) {
            label = PARTNER_B_NEUTRAL_LABEL;
        } else if (MCClient.clientName.equalsIgnoreCase("teles")) {
            label = MOBILELINK_LABEL;
        } else if (MCClient.clientName.equalsIgnoreCase("allstream")) {
            label = PARTNER_C_LABEL;
        } else if ("fibernetics".equalsIgnoreCase(MCClient.clientName)) {
            label = PARTNER_D_LABEL;
        } else if ("gcm".equalsIgnoreCase(MCClient.clientName)) {
            label = PARTNER_E_LABEL;
        } else if ("anywhereMobile".equalsIgnoreCase(MCClient.clientName)) {
            label = PARTNER_F_LABEL;
        } else if ("nfonGlobal".equalsIgnoreCase(MCClient.clientName)) {
            label = PARTNER_B_GLOBAL_LABEL;
        } else if ("truccoSistemi".equalsIgnoreCase(MCClient.clientName)) {
            label = PARTNER_G_LABEL;
        } else {
            // Names without a match get fixed text that carries no version.
            label = "Unknown version";
        }
        // check if we have a manual build:
        // - append the manual build marker to the MC Client name
        if (label.contains("@")) {
            return MCClient.clientName + MANUAL_BUILD_SUFFIX;
        }
        return label;
    }

    /**
     * Get the version string.
     * Automatically returns the correct case, MANUAL or regular build.
     * @return the version string.
     */
    private static String getVersionString() {
        String result = VERSION;
        // check if we have a manual build:
        if (VERSION.contains("@")) {
            // A manual build returns only the suffix, including its leading space.
            result = MANUAL_BUILD_SUFFIX;
        }
        else { // regular build
            // With VERSION "3.1.2" and VERSION_CODE "3102" this returns "3.1.2 (3102)".
            return result + " (" + VERSION_CODE + ")";
        }
        return result;
    }

}
